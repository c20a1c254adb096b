package newweb.explorer.fastbrowser;

import android.app.Activity;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.d_2;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

	private static InterstitialAd adMobInterstitial;
	private static d_2 appBrainInterstitial;
	private static boolean adPending;

	// Builds the launch interstitials once, as soon as the activity has set appContext.
	static void load() {
		if (BrowserActivity.appContext == null || adMobInterstitial != null)
			return;
		adMobInterstitial = new InterstitialAd(BrowserActivity.appContext);
		appBrainInterstitial = d_2.a().a(AdId.HOME_SCREEN).a(new InterstitialListener() {
			@Override
			public void a(boolean shown) {
				adPending = false;
			}

			@Override
			public void b() {
			}

			@Override
			public void c() {
			}

			@Override
			public void a() {
			}

			@Override
			public void a(InterstitialError error) {
			}
		}).a((Activity) BrowserActivity.appContext);
	}

	static InterstitialAd getAdMobInterstitial() {
		return adMobInterstitial;
	}

	static d_2 getAppBrainInterstitial() {
		return appBrainInterstitial;
	}

	static void setAdPending(boolean pending) {
		adPending = pending;
	}

	static boolean isAdPending() {
		return adPending;
	}
}
