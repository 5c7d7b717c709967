/*
 * Action that promotes another app: it counts as done once that app's package is installed, and it
 * opens the app's own link or else its store page.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.ui.AppUtils;

public class NativeActionApp extends NativeAction {

    @SerializedName("o")
    OptionNativeActionApp option;

    @Override
    public boolean shouldDisplay() {
        // Direct-launch actions are never offered in the list.
        if (option.directLaunch) {
            return false;
        } else {
            return super.shouldDisplay();
        }
    }

    @Override
    public boolean isPending() {
        // Besides reporting, this marks the action completed when it was clicked and the package
        // is now installed; processActions calls it before tryTrigger for this reason.
        if (super.isPending() && AppUtils.isPackageInstalled(AppController.getInstance(), option.appPackage)) {
            markCompleted();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The app's own link when set, else its store page.
     */
    @Override
    protected String getTargetUrl() {
        if (option.url != null && !option.url.isEmpty()) {
            return option.url;
        }
        return "market://details?id=" + option.appPackage;
    }

    /**
     * Expects fromParcel to have already consumed tag 2; the option follows the shared fields.
     */
    public NativeActionApp(Parcel in) {
        super(in);
        type = 2;
        option = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2);
        super.writeToParcel(dest, flags);
        dest.writeParcelable(option, flags);
    }

}
