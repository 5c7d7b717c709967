/*
 * Interstitial ad config: the kept config's "interstitial" list, prefs "ads_interstitial".
 */
package com.ads.config;

import android.app.Activity;

public final class InterstitialConfig extends AdConfig {
    public InterstitialConfig(Activity activity) {
        super(activity, "interstitial");
    }
}
