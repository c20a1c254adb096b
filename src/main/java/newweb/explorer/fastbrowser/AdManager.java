/*
 * Holds the launch interstitials as static state shared across the process, built once by load and
 * read through the getters. Callers set the adPending flag, and the AppBrain listener clears it
 * when that interstitial is dismissed, so other code can tell whether an ad is still showing.
 */
package newweb.explorer.fastbrowser;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

	private static InterstitialAd adMobInterstitial;
	private static InterstitialBuilder appBrainInterstitial;
	private static boolean adPending;

	// Builds the launch interstitials once, as soon as the activity has set appContext.
	static void load() {
		// Returns early until the activity has set appContext, and on every call after the first
		// build, so repeated calls create nothing new.
		if (BrowserActivity.appContext == null || adMobInterstitial != null)
			return;
		adMobInterstitial = new InterstitialAd(BrowserActivity.appContext);
		appBrainInterstitial = InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).setListener(new InterstitialListener() {
			@Override
			public void onDismissed(boolean wasClicked) {
				// Dismissal ends the pending state whether or not the ad was clicked.
				adPending = false;
			}

			@Override
			public void onPresented() {
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(InterstitialError error) {
			}
		}).preload(BrowserActivity.appContext);
	}

	static InterstitialAd getAdMobInterstitial() {
		return adMobInterstitial;
	}

	static InterstitialBuilder getAppBrainInterstitial() {
		return appBrainInterstitial;
	}

	static void setAdPending(boolean pending) {
		adPending = pending;
	}

	static boolean isAdPending() {
		return adPending;
	}
}
