// Stands in for the AppBrain SDK's interstitial builder; ad services are not rebuilt and no ad network is reachable.
package com.appbrain;

import android.app.Activity;

public class d_2 {

	private InterstitialListener listener;

	public static d_2 a() {
		return new d_2();
	}

	public d_2 a(AdId adId) {
		return this;
	}

	public d_2 a(InterstitialListener listener) {
		this.listener = listener;
		return this;
	}

	// Prepares the ad: nothing can be fetched.
	public d_2 a(Activity activity) {
		return this;
	}

	// Shows the ad: none is ever ready, so it reports closed at once.
	public void b(Activity activity) {
		listener.a(false);
	}
}
