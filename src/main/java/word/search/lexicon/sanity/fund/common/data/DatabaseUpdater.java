package word.search.lexicon.sanity.fund.common.data;

import com.ads.common.ThreadPool;
import com.ads.common.http.HttpCallback;
import com.ads.common.http.HttpTask;
import com.log.AppLog;

import java.nio.charset.StandardCharsets;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;

/**
 * Refreshes what the app keeps from its server: the native-action list, fetched from the URL of
 * the setting "native_actions_url" and kept in appPrefs.
 */
public class DatabaseUpdater {
    private static final String KEY_ACTION_SOURCE = "action_source";

    /**
     * Fetches off the main thread; a failed fetch keeps the list kept before.
     */
    public static void update() {
        String url = AppController.getInstance().getString(R.string.native_actions_url);
        ThreadPool.getExecutor().execute(new HttpTask(url, new HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                AppController.appPrefs.edit().putString(KEY_ACTION_SOURCE, new String(data, StandardCharsets.UTF_8)).apply();
            }

            @Override
            public void onError() {
                AppLog.d("[DATA] native actions not updated");
            }
        }));
    }

    /**
     * The kept native-action list, or null before the first successful fetch.
     */
    public static String getActionSourceJson() {
        return AppController.appPrefs.getString(KEY_ACTION_SOURCE, null);
    }
}
