// Stands in for the AppBrain SDK's interstitial listener; ad services are not rebuilt.
package com.appbrain;

public interface InterstitialListener {

	void onDismissed(boolean wasClicked);

	void onPresented();

	void onClick();

	void onAdLoaded();

	void onAdFailedToLoad(InterstitialError error);

	enum InterstitialError {
	}
}
