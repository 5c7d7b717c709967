package com.ads.network;

import java.util.Arrays;
import java.util.List;

public final class AdNetworks {
    /**
     * Packages, cut to their first two segments with the trailing dot, of the ad services' own
     * activities; such an activity never becomes the current activity.
     */
    public static final List<String> ignoredPackages = Arrays.asList("com.google.");

    /**
     * Each name is the network id used in the ad config.
     */
    public enum AdNetwork {
        STUB("com.ads.network.StubAdNetwork");

        public final String className;

        AdNetwork(String className) {
            this.className = className;
        }
    }
}
