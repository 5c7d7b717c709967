/*
 * Holds the single link of a URL action, read from JSON member "u" and written to a parcel as one
 * string.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OptionNativeActionUrl implements Parcelable {
    /**
     * NativeActionUrl restores its option through this creator when calling readParcelable.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public OptionNativeActionUrl createFromParcel(Parcel in) {
            return new OptionNativeActionUrl(in);
        }

        @Override
        public OptionNativeActionUrl[] newArray(int size) {
            return new OptionNativeActionUrl[size];
        }
    };
    /**
     * NativeActionUrl.getTargetUrl returns this value unchanged.
     */
    @SerializedName("u")
    String url;

    public OptionNativeActionUrl(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public void readFromParcel(Parcel in) {
        url = in.readString();
    }
}
