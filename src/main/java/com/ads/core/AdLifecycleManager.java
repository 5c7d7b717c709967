package com.ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ads.common.AdCallback;
import com.ads.common.ThreadPool;
import com.ads.config.AdConfigLoader;
import com.ads.core.manager.InterstitialManager;
import com.ads.core.manager.RewardManager;
import com.ads.helper.InterstitialStateListener;
import com.ads.helper.RewardedStateListener;
import com.ads.network.AdNetworks;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * This class handles the registration of listeners to the application's states.
 * */
public final class AdLifecycleManager implements Application.ActivityLifecycleCallbacks,
        Handler.Callback, AdCallbacks.GaidListener, AdCallback, RewardedStateListener {

    /**
     * Set by init and reset when handleMessage drops the instance.
     */
    private static boolean initialized = false; // check if the class is already initialized

    private static AdLifecycleManager instance = null; // make a single instance for this class

    // handler helps to service a request when receiving a message in a different thread
    private Handler handler;

    // token to detect operations in pending state
    private Object pendingToken = null;

    private WeakReference<Activity> currentActivity = null; // store a weak reference of the current activity

    private WeakReference<Application> applicationRef = null; // hold the reference of the application

    /**
     * Starts at 1 to count the activity passed to init, whose creation happens before the
     * callbacks are registered. Reaching 0 in onActivityDestroyed schedules the release.
     */
    private int activeActivities = 1; // keep track of active and inactive activities

    /**
     * When true, onLoaded starts loading a rewarded ad on the UI thread once the managers exist.
     */
    public boolean pendingRewardedLoad = false;

    private RewardedStateListener rewardListener = null;

    public InterstitialManager interstitialManager = null;

    public RewardManager rewardManager = null;

    // hold the gaid data
    private SharedPreferences prefs = null;
    /**
     * Stays empty until it is read from prefs or set by saveGaid from the background lookup.
     */
    public String gaid = "";

    /**
     * Returns null once the activity has been collected or cleared in handleMessage.
     */
    public Activity getActivity() {
        return currentActivity.get();
    }

    public static void setInterstitialListener(InterstitialStateListener listener) {
        InterstitialManager.setListener(listener);
    }

    public static void setRewardedListener(RewardedStateListener listener) {
        RewardManager.setListener(listener);
    }

    /**
     * A private constructor to ensure this class can't be instantiated manually.
     * */
    private AdLifecycleManager() {}

    /**
     * A private constructor to ensure this class can't be instantiated manually.
     * */
    private AdLifecycleManager(Activity activity) {
        // Handler(Callback) binds to the calling thread's looper, so init must run on a thread
        // that has a looper.
        this.handler = new Handler(this);
        // This is registered after the activity was created, so its own onActivityCreated is never
        // seen here.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        this.currentActivity = new WeakReference<>(activity);
        this.applicationRef = new WeakReference<>(activity.getApplication());
        initAdConfig();

        // Both the preferences file and its key are named "gaid".
        prefs = activity.getSharedPreferences("gaid", Context.MODE_PRIVATE);

        // The lookup runs only while nothing is stored. After that, the stored value is read
        // synchronously.
        if(!prefs.contains("gaid")) {
            // The application context, as the activity may be collected by the time the pool
            // thread runs.
            final Context appContext = activity.getApplicationContext();
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String id = UUID.randomUUID().toString();
                    try {
                        id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    } catch (IOException | GooglePlayServicesNotAvailableException
                            | GooglePlayServicesRepairableException e) {
                        // keep the random id when the advertising id is unavailable
                    }
                    // saveGaid runs on the pool thread, not the main thread.
                    saveGaid(id);
                }
            });
        } else {
            gaid = prefs.getString("gaid", "");
        }
    }

    /**
     * Getter for class instance.
     * */
    public static AdLifecycleManager getInstance() {
        // Only init sets up the handler, the references and the lifecycle callbacks. An instance
        // built here has none of them.
        if (instance == null) instance = new AdLifecycleManager();
        return instance;
    }

    /**
     * Initialize this class.
     * */
    public static void init(Activity activity) {
        // A repeated init keeps the existing instance and only cancels a pending release. The new
        // activity is not stored.
        if (instance != null && initialized) {
            instance.handler.removeCallbacksAndMessages(instance.pendingToken);
        } else {
            // After a release, instance is null and a fresh instance is built.
            initialized = true;
            instance = new AdLifecycleManager(activity);
        }
    }

    // initialize app ad configuration
    private void initAdConfig() {
        if(currentActivity.get() != null) AdConfigLoader.load(currentActivity.get().getBaseContext(), this);
    }

    /**
     * Fires when an activity is created.
     * */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counted before the ignored-package check, so ignored activities still count as active.
        activeActivities += 1;
        String className = activity.getLocalClassName();

        // activities from ignored packages never replace the current activity reference
        String packagePrefix = className.substring(0, className.contains(".") ?
                className.indexOf(".", className.indexOf(".") + 1) + 1 : 0);
        if(AdNetworks.ignoredPackages.contains(packagePrefix)) return;

        // Replaced by each new instance, also of the same class, e.g. when an activity is recreated.
        if(currentActivity.get() != activity)
            currentActivity =  new WeakReference<>(activity);
    }

    /**
     * Fires when an activity is resumed.
     * */
    @Override
    public void onActivityResumed(Activity activity) {
        // Matched by class name, not by instance.
        if (currentActivity.get() != null
                && currentActivity.get().getLocalClassName().equals(activity.getLocalClassName())) {
            if(interstitialManager != null) interstitialManager.onActivityResumed(activity);
            if(rewardManager != null) rewardManager.onActivityResumed(activity);
        }
    }

    /**
     * Fires when an activity is paused.
     * */
    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() != null
                && currentActivity.get().getLocalClassName().equals(activity.getLocalClassName())) {
            if(interstitialManager != null) interstitialManager.onActivityPaused(activity);
            if(rewardManager != null) rewardManager.onActivityPaused(activity);
        }
    }

    /**
     * Marks an unused app. When no activity is left, schedules a message that releases the
     * referenced activity and application after 10 seconds.
     * */
    @Override
    public void onActivityDestroyed(Activity activity) {
        activeActivities -= 1;
        // The release waits 10 s. An activity created in that window raises the count, and
        // handleMessage then skips the release.
        if (activeActivities == 0) {
            // Only one release message is pending at a time, and pendingToken identifies it so
            // init can cancel it.
            handler.removeCallbacksAndMessages(pendingToken);
            pendingToken = new Object();
            handler.sendMessageDelayed(handler.obtainMessage(1, pendingToken), 10000);
        }
    }

    /**
     * Handles the message returned.
     * */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Rechecked because an activity may have been created during the delay.
                if (activeActivities == 0 && applicationRef.get() != null ) {
                    applicationRef.get().unregisterActivityLifecycleCallbacks(this);
                    applicationRef.clear();
                    currentActivity.clear();
                    // Passing null also drops a pending config retry (what 2).
                    handler.removeCallbacksAndMessages(null);
                    // The next init builds a new instance.
                    instance = null;
                    initialized = false;
                }

                break;
            case 2:
                // Each failure calls onFailed, which schedules one more attempt, so retries
                // continue every 30 s without a limit.
                initAdConfig();
                break;
        }

        // Every message counts as handled, including unknown what values.
        return true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Retries loading the ad configuration after 30 seconds.
     * */
    @Override
    public void onFailed() {
        handler.sendMessageDelayed(handler.obtainMessage(2), 30000);
    }

    @Override
    public void onRewarded() {
        // forwards the rewarded event
        if(rewardListener != null) rewardListener.onRewarded();
    }

    @Override
    public void onRewardClosed() {
        // listens for a closed reward
        if(rewardListener != null) rewardListener.onRewardClosed();
    }

    @Override
    public void onRewardLoadError() {
        // listens for an error when loading a reward
        if(rewardListener != null) rewardListener.onRewardLoadError();
    }

    @Override
    public void onRewardLoaded() {
        // listens for a loaded reward
        if(rewardListener != null) rewardListener.onRewardLoaded();
    }

    @Override
    public void saveGaid(String gaid) {
        // prefs is assigned before the lookup task is submitted.
        if(prefs != null) {
            this.gaid = gaid;
            prefs.edit().putString("gaid", gaid).apply();
        }
    }

    @Override
    public void onLoaded() {
        // Both managers are rebuilt on every successful config load from the current activity.
        // With a null activity, AdStateManager loads no adapters.
        interstitialManager = new InterstitialManager(currentActivity.get());
        rewardManager = new RewardManager(currentActivity.get());

        // ShowAdRunnable only loads the rewarded ad; it does not show it.
        if(pendingRewardedLoad && getActivity() != null) getActivity().runOnUiThread(new ShowAdRunnable(this));
    }
}
