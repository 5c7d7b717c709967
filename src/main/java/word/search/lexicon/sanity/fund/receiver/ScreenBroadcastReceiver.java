package word.search.lexicon.sanity.fund.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns the system's screen-on and user-present broadcasts into ACTION, sent within the app, so a
 * visible activity can count itself back in after a screen-off exit.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "word.search.lexicon.sanity.fund.SCREEN_ON";

    /**
     * The system delivers screen-on only to receivers registered at run time, so the app does this
     * at start.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new ScreenBroadcastReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()));
        }
    }
}
