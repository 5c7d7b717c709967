/*
 * Static helpers for package information, calendar-day checks, remaining-time text and dp-to-pixel
 * conversion. Package lookup failures are swallowed and turned into defaults: an empty version
 * name, a zero version code, or false from the installed check.
 */
package word.search.lexicon.sanity.fund.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import java.util.Calendar;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;

public class AppUtils {
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Looks up the application's own package name; the given context is used only for its
            // package manager.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isPackageInstalled(Context ctx, String pack) {
        PackageManager packageManager = ctx.getPackageManager();
        boolean status = true;
        try {
            // Any exception, not only a missing package, reports the package as not installed.
            packageManager.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Single clock source used by isToday.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Compares year and day-of-year in the default time zone, so it tests the calendar day rather
     * than a 24-hour window; e.g. 23:59 yesterday is not today.
     */
    public static boolean isToday(long timeMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMillis);
        int year = date.get(Calendar.YEAR);
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);

        // The same Calendar is reused for the current time.
        date.setTimeInMillis(AppUtils.currentTimeMillis());
        int currentYear = date.get(Calendar.YEAR);
        int currentDayOfYear = date.get(Calendar.DAY_OF_YEAR);

        return (currentYear == year && currentDayOfYear == dayOfYear);
    }

    public static String formatRemainingTime(Context context, long millis) {
        // Zero or negative time gives an empty string.
        if (millis <= 0L) {
            return "";
        }

        long seconds = millis / 1000;
        // Under an hour, whole minutes are shown, truncated; e.g. 59,999 ms gives 0 minutes.
        if (seconds < 60 * 60) {
            return context.getString(R.string.home_challenge_available_in_minutes, (seconds / 60));
        } else {
            // Minutes within the hour, padded to two digits; e.g. 3,725,000 ms is 3725 s, which
            // gives 1 hour and "02" minutes.
            String minutes = String.valueOf((seconds % (60 * 60)) / 60);

            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            return context.getString(R.string.home_challenge_available_in_hours, (seconds / 3600), minutes);
        }
    }

    public static int dpToPx(float dp) {
        // The int cast truncates toward zero instead of rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppController.getInstance().getResources().getDisplayMetrics());
    }
}
