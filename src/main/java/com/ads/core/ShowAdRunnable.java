/*
 * Runnable that makes the given manager's reward manager load an ad, which must be non-null when
 * run.
 */
package com.ads.core;

final class ShowAdRunnable implements Runnable {

    private final AdLifecycleManager manager;

    ShowAdRunnable(AdLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.rewardManager.loadAd();
    }
}
