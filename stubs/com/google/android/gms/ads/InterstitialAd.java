// Stands in for the AdMob SDK's interstitial; ad services are not rebuilt and no ad network is reachable.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	// Whether an ad is ready: never, since none can be fetched.
	public boolean a() {
		return false;
	}

	// Shows the ad: there is none to show.
	public void b() {
	}
}
