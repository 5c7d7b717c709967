/*
 * Rewarded ad config: the kept config's "reward" list, prefs "ads_reward".
 */
package com.ads.config;

import android.app.Activity;

public final class RewardConfig extends AdConfig {
    public RewardConfig(Activity activity) {
        super(activity, "reward");
    }
}
