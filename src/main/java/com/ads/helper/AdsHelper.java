/*
 * Gives the app static entry points for interstitial and rewarded ads plus AdMob banners.
 * initialize hands the main activity to AdLifecycleManager; every other ad call fetches its
 * instance and forwards to interstitialManager or rewardManager. The listener setters store the
 * app's callbacks through AdLifecycleManager's static setters. Banner requests bypass the managers
 * and load straight into an AdView found in a layout.
 */
package com.ads.helper;

import android.app.Activity;
import android.view.View;

import com.ads.common.AdsUtils;
import com.ads.core.AdLifecycleManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Static facade over AdLifecycleManager; each ad call does nothing, or returns false, while its
 * manager is null, except cacheRewarded, which leaves the load pending until the managers exist.
 */
public class AdsHelper {
	public static void initialize(Activity mainActivity) {
		AdLifecycleManager.init(mainActivity);
	}


	//Interstitial ads
	public static void cacheInterstitial() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		if (adManager.interstitialManager != null)
			adManager.interstitialManager.loadAd();
	}

	public static void loadAndShowInterstitial() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		if (adManager.interstitialManager != null)
			adManager.interstitialManager.loadAndShowAd();
	}

	public static void showInterstitial() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		if (adManager.interstitialManager != null)
			adManager.interstitialManager.showAd();
	}

	public static boolean isInterstitialAvailable() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		// Short-circuits to false while the manager is missing, so hasLoadedAd is only called on a
		// non-null manager.
		return adManager.interstitialManager != null && adManager.interstitialManager.hasLoadedAd();
	}

	public static void setInterstitialStateListener(InterstitialStateListener listener) {
		AdLifecycleManager.getInstance();
		AdLifecycleManager.setInterstitialListener(listener);
	}

	//Rewarded ads
	public static void cacheRewarded() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		if (adManager.rewardManager != null)
			adManager.rewardManager.loadAd();
		else adManager.pendingRewardedLoad = true;
	}

	public static void loadAndShowRewarded() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		// Unlike cacheRewarded, this call is not remembered when the manager is still missing.
		if (adManager.rewardManager != null)
			adManager.rewardManager.loadAndShowAd();
	}

	public static void showRewarded() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		if (adManager.rewardManager != null)
			adManager.rewardManager.showAd();
	}

	public static boolean isRewardedAvailable() {
		AdLifecycleManager adManager = AdLifecycleManager.getInstance();
		return adManager.rewardManager != null && adManager.rewardManager.hasLoadedAd();
	}

	public static void setRewardedStateListener(RewardedStateListener listener) {
		AdLifecycleManager.getInstance();
		AdLifecycleManager.setRewardedListener(listener);
	}

	//Admob banner
	public static void requestBannerAds(Activity activity, int viewId) {
		// Skips banners entirely when the Google Mobile Ads SDK class cannot be found at runtime.
		if (AdsUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
			try {
				// The found view is cast to AdView; a view of another type throws
				// ClassCastException, which the catch below swallows along with any load error.
				AdView adView = activity.findViewById(viewId);
				if (adView != null) {
					// A default request with no extras or targeting.
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			} catch (Exception ignore){
			}
		}
	}

	/**
	 * Same as the Activity overload but searches the given view's subtree for the banner.
	 */
	public static void requestBannerAds(View parent, int viewId) {
		if (AdsUtils.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
			try {
				AdView adView = parent.findViewById(viewId);
				if (adView != null) {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			} catch (Exception ignore){
			}
		}
	}
}
