// Stands in for the AdMob SDK's interstitial; ad services are not rebuilt and no ad network is reachable.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	// Never, since none can be fetched.
	public boolean isLoaded() {
		return false;
	}

	// There is none to show.
	public void show() {
	}
}
