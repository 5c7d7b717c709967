/*
 * Callbacks for the interstitial ad's load result and its dismissal.
 */
package com.ads.helper;

public interface InterstitialStateListener {
	void onInterstitialClosed();
	void onInterstitialLoaded();
	void onInterstitialLoadError();
}
