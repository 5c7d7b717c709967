package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdRequest (the library is not served).
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
