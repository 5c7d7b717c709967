package com.ads.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ads.common.AdCallback;
import com.ads.common.AdsUtils;
import com.ads.common.ThreadPool;
import com.ads.common.http.HttpCallback;
import com.ads.common.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the ad config from the URL in the string resource "ads_config_url" and keeps it under
 * KEY in AdsUtils.getPreferences. The callback runs on the main thread.
 */
public final class AdConfigLoader {
    static final String KEY = "ads_config";

    // the application context, for configs built when the activity is gone
    static Context context;

    public static void load(Context context, final AdCallback callback) {
        AdConfigLoader.context = context.getApplicationContext();
        final SharedPreferences prefs = AdsUtils.getPreferences(context);
        // looked up by name: the app, not this library, holds the setting
        int urlId = context.getResources().getIdentifier("ads_config_url", "string", context.getPackageName());
        String url = urlId != 0 ? context.getString(urlId) : "";
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        ThreadPool.getExecutor().execute(new HttpTask(url, new HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                String json = new String(data, StandardCharsets.UTF_8);
                try {
                    new JSONObject(json);
                } catch (JSONException e) {
                    onError();
                    return;
                }
                prefs.edit().putString(KEY, json).apply();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }

            @Override
            public void onError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed();
                    }
                });
            }
        }));
    }
}
