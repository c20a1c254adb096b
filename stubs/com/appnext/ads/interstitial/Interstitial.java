// Stands in for the Appnext SDK's interstitial; ad services are not rebuilt and no ad network is reachable.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

	private OnAdClosed onAdClosed;

	public Interstitial(Context context, String placementId, InterstitialConfig config) {
	}

	public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
		this.onAdClosed = onAdClosed;
	}

	// Nothing can be fetched.
	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	// No ad is ever loaded, so it reports closed at once.
	public void showAd() {
		onAdClosed.onAdClosed();
	}
}
