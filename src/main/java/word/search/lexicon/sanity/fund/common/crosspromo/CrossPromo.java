package word.search.lexicon.sanity.fund.common.crosspromo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;

/**
 * A promoted app of ours. One is offered per session: forSession gives it once, endSession (the app
 * left the foreground) lets the next session offer it again.
 */
public class CrossPromo implements Parcelable {
    public static final Creator<CrossPromo> CREATOR = new Creator<CrossPromo>() {
        @Override
        public CrossPromo createFromParcel(Parcel in) {
            return new CrossPromo(in.readString());
        }

        @Override
        public CrossPromo[] newArray(int size) {
            return new CrossPromo[size];
        }
    };

    // true once this session's promo was given
    private static boolean sessionOffered;

    private final String appPackage;

    public CrossPromo(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * The app of the setting "crosspromo_app" (appPrefs, else the string shipped), once per
     * session; null when none is set or this session already had it.
     */
    public static CrossPromo forSession(Context context) {
        String app = AppController.appPrefs.getString("crosspromo_app", context.getString(R.string.crosspromo_app));
        if (sessionOffered || app.isEmpty()) {
            return null;
        }
        sessionOffered = true;
        return new CrossPromo(app);
    }

    public static void endSession() {
        sessionOffered = false;
    }

    /**
     * Opens the app's store page: the store app, or the web page when no app takes market links.
     */
    public void open(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appPackage);
    }
}
