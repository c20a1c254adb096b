// Stands in for the Appnext SDK's interstitial settings; ad services are not rebuilt.
package com.appnext.ads.interstitial;

public class InterstitialConfig {

	public boolean backButtonCanClose;
}
