/*
 * Sets up process-wide state when the app starts. It opens five named preference files, each with
 * one editor, and stores them in static fields. It also reads the version info, and on low-memory
 * devices it flags animations off. It then loads the challenge config, registers the lifecycle and
 * screen listeners, creates the notification channel and activates the AppMetrica SDK. Other
 * classes reach this state through the static fields and getInstance(), so these are null until
 * onCreate has run. When the UI is hidden, onTrimMemory sends a local broadcast to in-process
 * receivers.
 */
package word.search.lexicon.sanity.fund;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.receiver.ScreenBroadcastReceiver;

public class AppController extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "AppController";

    /**
     * Assigned at the start of onCreate, so getInstance() returns null if called before the
     * application object is created.
     */
    private static AppController instance;

    /**
     * Static handles shared by the whole process; isAnimationDisabled and other classes read them
     * directly, so they must not be used before onCreate fills them.
     */
    public static SharedPreferences appPrefs, gamePrefs, playerPrefs, tagsPrefs, nativeActionPrefs;
    /**
     * One editor is kept per file and reused by every caller, so changes staged by one caller are
     * written by whichever caller next calls commit() or apply().
     */
    public static SharedPreferences.Editor appPrefsEditor, gamePrefsEditor, playerPrefsEditor, tagsPrefsEditor,
            nativeActionPrefsEditor;
    /**
     * Both version fields keep their defaults (null and 0) if the package lookup fails.
     */
    private String versionName;
    private int versionCode;

    @Override
    public void onCreate() {
        super.onCreate();
        AppController.instance = this;

        // Each handle is opened only while its static field is null, so a handle already assigned
        // is kept rather than replaced.
        if (appPrefs == null) {
            appPrefs = instance.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
        }
        if (appPrefsEditor == null) {
            appPrefsEditor = appPrefs.edit();
        }
        if (gamePrefs == null) {
            gamePrefs = instance.getSharedPreferences("gamePrefs", Context.MODE_PRIVATE);
        }
        if (gamePrefsEditor == null) {
            gamePrefsEditor = gamePrefs.edit();
        }
        if (playerPrefs == null) {
            playerPrefs = instance.getSharedPreferences("playerPrefs", Context.MODE_PRIVATE);
        }
        if (playerPrefsEditor == null) {
            playerPrefsEditor = playerPrefs.edit();
        }
        if (tagsPrefs == null) {
            tagsPrefs = instance.getSharedPreferences("tagsPrefs", Context.MODE_PRIVATE);
        }
        if (tagsPrefsEditor == null) {
            tagsPrefsEditor = tagsPrefs.edit();
        }
        if (nativeActionPrefs == null) {
            nativeActionPrefs = instance.getSharedPreferences("nativeActionPrefs", Context.MODE_PRIVATE);
        }
        if (nativeActionPrefsEditor == null) {
            nativeActionPrefsEditor = nativeActionPrefs.edit();
        }

        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);

            this.versionCode = info.versionCode;
            this.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String localyticsAppIdString = getString(R.string.app_id_localytics_prod);

        String indications = HintManager.getIndications() + "";

        // The threshold is 300 * 1024 * 1024 = 314,572,800 bytes. The check_memory flag is set
        // only when memory is below it, so devices with more memory repeat the check on every
        // launch. getTotalMemory returns -1 when /proc/meminfo can't be read, which also counts as
        // below the threshold.
        if (!appPrefs.getBoolean("check_memory", false) && getTotalMemory() < 300 * 1024 * 1024) {
            appPrefsEditor.putBoolean("animation_disable", true);
            // One commit writes both keys, because they were staged on the same shared editor;
            // commit is synchronous, so the flag is on disk before startup continues.
            appPrefsEditor.putBoolean("check_memory", true).commit();
        }

        ChallengeManager.Companion.getInstance().loadConfig();

        String adjustAppToken = getString(R.string.adjust_app_id);

        // Every lifecycle callback below is empty, so this registration has no effect beyond the
        // call itself.
        registerActivityLifecycleCallbacks(this);
        ScreenBroadcastReceiver.register(this);

        initOptional();
        createMainNotificationChannel();

        // Creating an extended library configuration.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);

    }

    /**
     * Notification channels exist only from Android O (API 26); on older versions the method
     * returns without doing anything.
     */
    private void createMainNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channel1Id = "main-channel";

        NotificationChannel channel1 = new NotificationChannel(channel1Id,
                "Channel", NotificationManager.IMPORTANCE_HIGH);

        channel1.setDescription("Notification channel");
        channel1.enableLights(true);
        channel1.enableVibration(true);
        notificationManager.createNotificationChannel(channel1);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private void initOptional() {
        //intentionally empty
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    /**
     * Reads only the first line of /proc/meminfo, the total-memory line given in kB, and converts
     * it to bytes.
     */
    private long getTotalMemory() {
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);

            String firstLine = in.readLine();
            // Splitting on runs of whitespace turns "MemTotal:   2048000 kB" into ["MemTotal:",
            // "2048000", "kB"], so fields[1] holds the number.
            String[] fields = firstLine.split("\\s+");
            // Multiplying by 1024L makes this long arithmetic: 2,048,000 kB gives 2,097,152,000
            // bytes, which is above the int maximum of 2,147,483,647 only for larger devices, but
            // the long keeps any size from overflowing.
            long totalMemorySize = Integer.valueOf(fields[1]).intValue() * 1024L;
            in.close();
            return totalMemorySize;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Returns the flag that onCreate sets on low-memory devices; false means animations stay on,
     * including when the flag was never written.
     */
    public static boolean isAnimationDisabled() {
        return appPrefs.getBoolean("animation_disable", false);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN is delivered when the app's UI is no longer visible; only this
        // level triggers the local broadcast, which reaches receivers inside this process only.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("custom.daily.bg"));
        }
    }

    // region ActvityLifecycleCallbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }


    // endregion ActvityLifecycleCallbacks
}
