/*
 * Base activity that keeps a process-wide count of visible app activities, to detect when the user
 * enters or leaves the app as a whole. onStart increments the count and onStop decrements it.
 * onPause also decrements when the screen is not interactive, so turning the screen off counts as
 * leaving. A ScreenBroadcastReceiver.ACTION broadcast received while resumed counts as entering
 * again when the count is zero. Reaching 1 runs the enter hook (start tracking, database update),
 * and a decrement to 0 runs the exit hook (ending the cross-promo session, releasing sounds).
 */
package word.search.lexicon.sanity.fund.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.log.AppLog;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.EventTracker;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.SoundManager;
import word.search.lexicon.sanity.fund.common.crosspromo.CrossPromo;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;
import word.search.lexicon.sanity.fund.common.data.DatabaseUpdater;
import word.search.lexicon.sanity.fund.receiver.ScreenBroadcastReceiver;

public abstract class ScreenAwareActivity extends FragmentActivity {
    // Number of visible activities of the app, shared by all subclasses
    private static int activeCount;

    @Override
    protected void onStart() {
        super.onStart();
        incrementActive();

        // Fires the enter hook only when this is the sole counted activity; a pause and resume
        // without a stop is no entry.
        onAppEnter();
    }

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while this activity is
     * resumed.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ScreenBroadcastReceiver.ACTION.equals(intent.getAction())) {
                onScreenOn();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(screenReceiver, new IntentFilter(ScreenBroadcastReceiver.ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();

        PowerManager pm = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 (KitKat Watch) and isScreenOn before that; either
        // returning false means the screen went off as this activity paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!pm.isInteractive()) {
                decrementActive();
            }
        } else if (!pm.isScreenOn()) {
            decrementActive();
        }

        try {
            // The catch covers a receiver that is not currently registered.
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        decrementActive();
    }

    public void onScreenOn() {
        // Enters again only when nothing is counted, e.g. after a screen-off pause dropped the
        // count to 0.
        if (activeCount == 0) {
            incrementActive();
            onAppEnter();
        }
    }

    private void incrementActive() {
        activeCount++;
    }

    private void decrementActive() {
        // The count never goes below zero, so the stop that follows a screen-off pause does not
        // decrement again. onAppExit runs on each actual decrement but acts only at zero.
        if (activeCount > 0) {
            activeCount--;
            onAppExit();
        }
    }

    protected boolean onAppEnter() {
        // Returns true only on the step to one visible activity; an activity starting while
        // another is visible gets false.
        if (activeCount == 1) {
            AppLog.v("[APP] ON ENTER APP");
            EventTracker.trackStart();

            DatabaseUpdater.update();
            return true;
        } else {
            return false;
        }
    }

    protected boolean onAppExit() {
        if (activeCount == 0) {
            AppLog.v("[APP] ON EXIT APP");
            CrossPromo.endSession();

            if (ClueStats.isIndicationsEnabled()) {
                String hint = AppController.getInstance().getString(R.string.localytics_indications_info);
                long hintCount = HintManager.getIndications();
            }
            SoundManager.getInstance().release();
            return true;
        }

        return false;
    }
}
