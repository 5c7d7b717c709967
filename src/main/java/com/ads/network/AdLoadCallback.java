package com.ads.network;

/**
 * How a network adapter reports back to its manager; every call comes on the main thread.
 */
public interface AdLoadCallback {
    void onLoaded();

    void onLoadFailed();

    void onAdClosed();

    void onRewardEarned();
}
