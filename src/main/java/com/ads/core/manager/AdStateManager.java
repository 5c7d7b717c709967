package com.ads.core.manager;

import android.app.Activity;

import com.ads.common.AdsUtils;
import com.ads.config.AdConfig;
import com.ads.config.AdParams;
import com.ads.network.AdLoadCallback;
import com.ads.network.AdNetworkAdapter;
import com.ads.network.AdNetworks.AdNetwork;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Loads one network adapter at a time and moves to the next on failure. It reports overall failure
 * only after every adapter has failed once.
 */
abstract class AdStateManager implements AdLoadCallback {

    boolean adLoadFailed = false;
    private AdConfig config;
    private ArrayList<AdNetworkAdapter> adapters = new ArrayList<>();
    /**
     * Index into adapters, not into networkNames.
     */
    private int currentIndex = 0; // current index to determine which ad to load and show
    /**
     * Failures left before adLoadFailed is set. It is reset to adapters.size() on success or after
     * a full failed round.
     */
    private int pendingLoads = 0;
    private boolean showOnLoad = false;

    AdStateManager(Activity activity, AdConfig config) {
        this.config = config;
        if(activity != null) loadAdapters(activity);
    }

    /**
     * Loads the available ad networks in the ads config.
     *
     * Depending on the ad network, certain parameters are passed.
     * */
    private void loadAdapters(Activity activity) {
        AdNetwork[] networks = AdNetwork.values();
        ClassLoader classLoader = activity.getClassLoader();

        // Adapters keep the order of networkNames. Unknown names and missing classes are skipped.
        for(String network : (config.networkNames != null? config.networkNames : new String[]{})) {
            for(AdNetwork net : networks) {
                if(net.name().equals(network) && AdsUtils.isClassAvailable(net.className)) {
                    try {
                        Constructor<?> networkConstructor = classLoader.loadClass(net.className)
                                .getConstructor(AdParams.class, AdLoadCallback.class);
                        AdParams params = new AdParams();

                        // Params are "#"-separated key=value pairs: "appId=abc#key=" gives
                        // appId→"abc" and key→"". "=x" is skipped, and "a=b=c" gives a→"".
                        String networkConfigString = getConfigForNetwork(network);
                        if(networkConfigString.length() > 0 && networkConfigString.contains("=")) {
                            for(String keyValuePair : networkConfigString.split("#")) {
                                String[] keyAndValue = keyValuePair.split("=");

                                if(keyAndValue[0].equals("")) continue;
                                params.values.put(keyAndValue[0], keyAndValue.length == 2 ? keyAndValue[1] : "");
                            }
                        }

                        AdNetworkAdapter adapter = (AdNetworkAdapter) networkConstructor
                                .newInstance(params, this);
                        // if this network is available, add it to the list, then set
                        // the currently selected ad if it exists in the adapters
                        if(adapter.isAvailable()) {
                            adapters.add(adapter);

                            // start from the network that was shown last
                            if(config.prefs.getString("show", config.networkNames != null ?
                                    config.networkNames[0] : "").equals(network)) {
                                // loadNext increments before loading, so the first load goes to
                                // the adapter after the last shown one.
                                currentIndex = adapters.size() - 1;
                            }
                        }
                    } catch (ClassNotFoundException | NoSuchMethodException |
                            IllegalAccessException | InstantiationException |
                            InvocationTargetException e) {

                    }
                }
            }
        }

        // initialize every available network adapter
        for(AdNetworkAdapter adapter : adapters) adapter.init();

        // every adapter may be tried once before the load counts as failed
        pendingLoads = adapters.size();
    }

    private String getConfigForNetwork(String network) {
        if (config.networkNames != null && config.networkParams != null) {
            for (int i = 0; i < config.networkNames.length; i++) {
                if (config.networkNames[i].equals(network)) {
                    // networkParams[i] belongs to networkNames[i], and the first matching name
                    // wins.
                    return config.networkParams[i];
                }
            }
        }

        return "";
    }

    /**
     * Loads a new ad
     *
     * @param show - whether to show the ad as soon as it has loaded
     * */
    private void loadNext(boolean show) {
        // Kept so retries from onLoadFailed keep the same show intent.
        showOnLoad = show;
        adLoadFailed = false;

        // report a failure when no adapter is available
        if(adapters.size() == 0) {
            // With no adapters, pendingLoads is 0, so this sets adLoadFailed and the subclass
            // listener is notified.
            onLoadFailed();
            return;
        }

        // An ad already loaded is reported through onLoaded instead of loading another, so
        // subclass listeners fire again.
        if(hasLoadedAd()) {
            onLoaded();
            return;
        }

        // sets the index to 0 if we reached the last element
        currentIndex += 1;
        // With 3 adapters, index 2 becomes 3 and wraps to 0.
        currentIndex = currentIndex < adapters.size() ? currentIndex : 0;
        adapters.get(currentIndex).load();
    }

    /**
     * Checks for loaded ads.
     *
     * @return whether at least one ad is available or not.
     * */
    public boolean hasLoadedAd() {
        for(AdNetworkAdapter adapter : adapters) {
            if(adapter.loaded) return true;
        }

        return false;
    }

    /**
     * Shows the loaded ad based on currently available index in {@link #currentIndex} or
     * the available index
     * */
    public void showAd() {
        // Prefers the adapter at currentIndex and otherwise falls back to the first loaded one.
        if(currentIndex >= 0 && currentIndex < adapters.size() && adapters.get(currentIndex).loaded) {
            config.saveShownNetwork(adapters.get(currentIndex).networkName);
            adapters.get(currentIndex).show();
            return;
        }

        // show the first available loaded ad
        for(int i = 0; i < adapters.size(); i++) {
            if(adapters.get(i).loaded) {
                config.saveShownNetwork(adapters.get(i).networkName);
                currentIndex = i;
                adapters.get(i).show();
                return;
            }
        }
    }

    /**
     * Triggered when an ad fails to load.
     * */
    @Override
    public void onLoadFailed() {
        pendingLoads--;

        // when all ads fail to load, flag the failure and reset the counter
        if(pendingLoads <= 0) {
            adLoadFailed = true;
            pendingLoads = adapters.size();
        } else loadNext(showOnLoad);
    }

    /**
     * Triggered when an ad successfully loads.
     * */
    @Override
    public void onLoaded() {
        // A success restores the full set of attempts for the next round.
        pendingLoads = adapters.size();
        if (showOnLoad) showAd();
    }

    /**
     * Handle resume event.
     * */
    public void onActivityResumed(Activity activity) {
        for(AdNetworkAdapter adapter : adapters) {
        }
    }

    /**
     * Handle pause event.
     * */
    public void onActivityPaused(Activity activity) {
        for(AdNetworkAdapter adapter : adapters) {
        }
    }

    /**
     * Loads next ad but does not present as soon as its done loading.
     * */
    public void loadAd() {
        loadNext(false);
    }

    /**
     * Loads next ad and automatically presents when available.
     * */
    public void loadAndShowAd() {
        loadNext(true);
    }
}
