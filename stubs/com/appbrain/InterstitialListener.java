// Stands in for the AppBrain SDK's interstitial listener; ad services are not rebuilt.
package com.appbrain;

public interface InterstitialListener {

	// The ad was closed.
	void a(boolean shown);

	void b();

	void c();

	void a();

	void a(InterstitialError error);

	enum InterstitialError {
	}
}
