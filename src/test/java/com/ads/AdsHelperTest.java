/*
 * Robolectric tests of AdsHelper's rewarded and interstitial flows against a local stub server
 * that serves the ad config. Each test builds an activity, initializes ads with it and drains the
 * main looper by hand, since the config loader and adapters report through that looper; events
 * records what the rewarded listener heard. The server is stopped after every test, and tests that
 * start none take the failing path of the config request. The last two tests check how
 * AdLifecycleManager tracks the current activity across recreation and release.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ads.core.AdLifecycleManager;
import com.ads.helper.AdsHelper;
import com.ads.helper.InterstitialStateListener;
import com.ads.helper.RewardedStateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {
    /**
     * Rewarded callbacks in arrival order; cleared mid-test to check only what a show produces.
     */
    final List<String> events = new ArrayList<>();

    final RewardedStateListener rewarded = new RewardedStateListener() {
        public void onRewarded() { events.add("rewarded"); }
        public void onRewardClosed() { events.add("rewardClosed"); }
        public void onRewardLoaded() { events.add("rewardLoaded"); }
        public void onRewardLoadError() { events.add("rewardLoadError"); }
    };

    @After
    public void stopServer() {
        // Runs after every test, so each test that starts the server gets its own.
        StubServer.stop();
    }

    /** Starts the app's ads from an activity, giving the config request time to end. */
    Activity initialize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsHelper.setRewardedStateListener(rewarded);
        AdsHelper.initialize(activity);
        // The config fetch runs on the thread pool and posts its result; 40 rounds of a 50 ms
        // sleep and a looper drain give it about 2 s to land and be delivered.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void rewardedVideoFromTheServedConfig() throws Exception {
        // The served config must name STUB for the reward type, as the last assertion checks.
        StubServer.start(StubServer.PORT, StubServer.FILES);
        Activity activity = initialize();
        AdsHelper.cacheRewarded();
        // The load reports through the main looper, so it is drained before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("rewardLoaded"));
        assertTrue(AdsHelper.isRewardedAvailable());

        // Cleared so the checks below cover only the show.
        events.clear();
        AdsHelper.showRewarded();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reward per show, followed by the close.
        assertEquals(1, events.stream().filter("rewarded"::equals).count());
        assertTrue(events.contains("rewardClosed"));
        // The shown network is saved under "show" in the reward type's own prefs file.
        assertEquals("STUB", activity.getSharedPreferences("ads_reward", Context.MODE_PRIVATE).getString("show", null));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        StubServer.start(StubServer.PORT, StubServer.FILES);
        initialize();
        final List<String> closed = new ArrayList<>();
        // Set after initialize; only the close callback is recorded.
        AdsHelper.setInterstitialStateListener(new InterstitialStateListener() {
            public void onInterstitialClosed() { closed.add("closed"); }
            public void onInterstitialLoaded() { }
            public void onInterstitialLoadError() { }
        });
        AdsHelper.cacheInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsHelper.isInterstitialAvailable());
        AdsHelper.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed.size());
    }

    @Test
    public void serverDownLeavesNoAdAndNothingThrows() throws Exception {
        // No server here, so the config request fails and no network can load; the calls below
        // must do nothing and not throw.
        initialize();
        assertFalse(AdsHelper.isRewardedAvailable());
        AdsHelper.cacheRewarded();
        AdsHelper.showRewarded();
        AdsHelper.cacheInterstitial();
        AdsHelper.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("rewarded"));
    }

    @Test
    public void noNetworkAbleToLoadReportsALoadError() throws Exception {
        // A one-entry reward config, STUB with params "fail=1", served from a temp directory in
        // place of the usual files.
        File dir = Files.createTempDirectory("ads").toFile();
        Files.writeString(new File(dir, "ads_config.json").toPath(),
                "{\"reward\":[{\"network\":\"STUB\",\"params\":\"fail=1\"}]}");
        StubServer.start(StubServer.PORT, dir.getPath());
        initialize();
        AdsHelper.cacheRewarded();
        // idleFor runs every task due within 31 s of looper time, so delayed work also runs before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(events.contains("rewardLoadError"));
        assertFalse(AdsHelper.isRewardedAvailable());
    }

    @Test
    public void aRecreatedActivityBecomesTheCurrentOne() throws Exception {
        // setup() takes the activity through create, start and resume before initialize sees it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AdsHelper.initialize(controller.get());
        // recreate destroys this activity and builds a new one; controller.get() then returns the
        // new instance, which must be the current one.
        controller.recreate();
        assertSame(controller.get(), AdLifecycleManager.getInstance().getActivity());
    }

    @Test
    public void afterTheReleaseALateConfigIsHarmlessAndTheNextActivityStartsAgain() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // No server: the config never arrives, and the rewarded cache is asked for before the
        // activity is destroyed.
        AdsHelper.initialize(first.get());
        // Kept so a late callback can reach the first activity's manager after its release.
        AdLifecycleManager released = AdLifecycleManager.getInstance();
        AdsHelper.cacheRewarded();
        first.destroy();
        // 11 s of looper time let delayed work left by the destroyed activity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Calls onLoaded on the released manager as a config arriving after release would; the
        // test passes only if nothing throws.
        released.onLoaded();

        AdsHelper.cacheRewarded();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity must again become the one getInstance reports as current.
        AdsHelper.initialize(second);
        assertSame(second, AdLifecycleManager.getInstance().getActivity());
    }
}
