package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdListener (the library is not served).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
