package com.ads.core.manager;

import android.app.Activity;

import com.ads.config.RewardConfig;
import com.ads.helper.RewardedStateListener;

/**
 * This class inherits the properties of the abstract class AdStateManager.
 * */
public final class RewardManager extends AdStateManager {

    /**
     * Static, so it is shared by every instance and survives rebuilds.
     */
    private static RewardedStateListener listener = null;

    public static void setListener(RewardedStateListener listener) {
        RewardManager.listener = listener;
    }

    public RewardManager(Activity activity) {
        super(activity, new RewardConfig(activity));
    }

    @Override
    public void onAdClosed() {
        // notify that the rewarded ad was closed
        if(listener != null) listener.onRewardClosed();
    }

    @Override
    public void onRewardEarned() {
        // notify that the reward was earned
        if(listener != null) listener.onRewarded();
    }

    @Override
    public void onLoadFailed() {
        // The listener is told only after every adapter has failed.
        super.onLoadFailed();

        if(adLoadFailed) {
            if(listener != null) listener.onRewardLoadError();
        }
    }

    @Override
    public void onLoaded() {
        // Also fires when loadNext reuses an ad that is already loaded.
        super.onLoaded();

        if(listener != null) listener.onRewardLoaded();
    }
}
