package com.ads.core.manager;

import android.app.Activity;

import com.ads.config.InterstitialConfig;
import com.ads.helper.InterstitialStateListener;

/**
 * This class inherits the properties of the abstract class AdStateManager.
 * */
public final class InterstitialManager extends AdStateManager {

    /**
     * Static, so it is shared by every instance and survives the rebuild after each config load.
     */
    private static InterstitialStateListener listener = null;

    public static void setListener(InterstitialStateListener listener) {
        InterstitialManager.listener = listener;
    }

    public InterstitialManager(Activity activity) {
        super(activity, new InterstitialConfig(activity));
    }

    /**
     * Checks for interstitial closed state.
     * <p/>
     * Triggers an interstitial closed from this call.
     */
    @Override
    public void onAdClosed() {
        // check for interstitial closed state
        if(listener != null) listener.onInterstitialClosed();
    }

    @Override
    public void onRewardEarned() {

    }

    /**
     * Check for an error loading the ad and if found,
     * then execute an interstitial listener event.
     */
    @Override
    public void onLoadFailed() {
        // super runs first so adLoadFailed reflects this failure. The listener hears only about a
        // full round of failures, not each one.
        super.onLoadFailed();

        if(adLoadFailed) {
            if(listener != null) listener.onInterstitialLoadError();
        }
    }

    /**
     * Triggers an interstitial loaded event.
     */
    @Override
    public void onLoaded() {
        // Also fires when loadNext finds an ad that is already loaded.
        super.onLoaded();

        // trigger a loaded interstitial
        if(listener != null) listener.onInterstitialLoaded();
    }
}
