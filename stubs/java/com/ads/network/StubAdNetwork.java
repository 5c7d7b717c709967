package com.ads.network;

import com.ads.config.AdParams;

/**
 * Stand-in for an ad network SDK and its adapter (no ad network is served here). It loads at once
 * and, on show(), reports the reward (when its params hold reward=1) and then the close. With
 * fail=1 every load fails. It is called on the main thread and reports on it.
 */
public class StubAdNetwork extends AdNetworkAdapter {
    public StubAdNetwork(AdParams params, AdLoadCallback callback) {
        super(AdNetworks.AdNetwork.STUB.name(), params, callback);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        if ("1".equals(params.values.get("fail"))) {
            callback.onLoadFailed();
            return;
        }
        loaded = true;
        callback.onLoaded();
    }

    @Override
    public void show() {
        loaded = false;
        if ("1".equals(params.values.get("reward"))) callback.onRewardEarned();
        callback.onAdClosed();
    }
}
