package com.ads.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One network's keys from the ad config, given to its adapter.
 */
public final class AdParams {
    public Map<String, String> values = new HashMap<>();
}
