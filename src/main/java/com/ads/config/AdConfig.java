package com.ads.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ads.common.AdsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad type's part of the config kept by AdConfigLoader: the ordered network names and, in the
 * same order, their "key=value#key=value" params. The last shown network is kept as "show" in the
 * type's own prefs file.
 */
public class AdConfig {
    public String[] networkNames;
    public String[] networkParams;
    public SharedPreferences prefs;

    AdConfig(Activity activity, String type) {
        // The activity is null when it is gone; the context kept by the loader serves then.
        Context context = activity != null ? activity : AdConfigLoader.context;
        if (context == null) return;
        prefs = context.getSharedPreferences("ads_" + type, Context.MODE_PRIVATE);

        try {
            JSONArray list = new JSONObject(AdsUtils.getPreferences(context)
                    .getString(AdConfigLoader.KEY, "{}")).optJSONArray(type);
            int count = list != null ? list.length() : 0;
            String[] names = new String[count];
            String[] params = new String[count];
            for (int i = 0; i < count; i++) {
                JSONObject entry = list.getJSONObject(i);
                names[i] = entry.getString("network");
                params[i] = entry.optString("params");
            }
            networkNames = names;
            networkParams = params;
        } catch (JSONException ignore) {
        }
    }

    public void saveShownNetwork(String network) {
        prefs.edit().putString("show", network).apply();
    }
}
