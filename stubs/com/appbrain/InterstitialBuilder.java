// Stands in for the AppBrain SDK's interstitial builder; ad services are not rebuilt and no ad network is reachable.
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

	private InterstitialListener listener;

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		return this;
	}

	public InterstitialBuilder setListener(InterstitialListener listener) {
		this.listener = listener;
		return this;
	}

	// Nothing can be fetched.
	public InterstitialBuilder preload(Context context) {
		return this;
	}

	// None is ever ready, so it reports closed at once.
	public void show(Context context) {
		listener.onDismissed(false);
	}
}
