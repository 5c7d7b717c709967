package com.ads.network;

import com.ads.config.AdParams;

/**
 * One ad network. A concrete adapter has a public (AdParams, AdLoadCallback) constructor and
 * reports on the main thread: load() ends in loaded = true and onLoaded(), or in onLoadFailed();
 * show() clears loaded, reports onRewardEarned() when a reward was earned, then onAdClosed().
 */
public abstract class AdNetworkAdapter {
    public boolean loaded = false;
    public String networkName;

    protected final AdParams params;
    protected final AdLoadCallback callback;

    protected AdNetworkAdapter(String networkName, AdParams params, AdLoadCallback callback) {
        this.networkName = networkName;
        this.params = params;
        this.callback = callback;
    }

    public abstract boolean isAvailable();

    public abstract void init();

    public abstract void load();

    public abstract void show();
}
