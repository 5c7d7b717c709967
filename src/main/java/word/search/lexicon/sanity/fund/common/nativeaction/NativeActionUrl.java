/*
 * Action whose target is the link in its "o" option. Its completion is recorded only through an
 * outside call to markCompleted.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NativeActionUrl extends NativeAction {

    @SerializedName("o")
    OptionNativeActionUrl option;

    @Override
    protected String getTargetUrl() {
        return option.url;
    }

    /**
     * Expects fromParcel to have already consumed tag 1; the option follows the shared fields.
     */
    public NativeActionUrl(Parcel in) {
        super(in);
        type = 1;
        option = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(1);
        super.writeToParcel(dest, flags);
        dest.writeParcelable(option, flags);
    }
}
