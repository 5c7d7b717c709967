package com.log;

import android.util.Log;

/**
 * Debug logging of the app under one tag.
 */
public class AppLog {
    private static final String TAG = "WordSearch";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
