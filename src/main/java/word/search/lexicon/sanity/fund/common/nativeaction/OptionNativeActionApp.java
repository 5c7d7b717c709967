/*
 * Details of an app action, read from JSON under short member names and carried through parcels
 * along with the enclosing action. Only appPackage, url and directLaunch are read by the action
 * code shown; the other fields are just stored and parcelled.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OptionNativeActionApp implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public OptionNativeActionApp createFromParcel(Parcel in) {
            return new OptionNativeActionApp(in);
        }

        @Override
        public OptionNativeActionApp[] newArray(int size) {
            return new OptionNativeActionApp[size];
        }
    };
    @SerializedName("s")
    String store;
    /**
     * This package name is checked for installation and also forms the store link.
     */
    @SerializedName("a")
    String appPackage;
    /**
     * When this link is non-empty it is opened instead of the store page.
     */
    @SerializedName("u")
    String url;
    @SerializedName("an")
    String appName;
    /**
     * When true, the action is left out of the offered list.
     */
    @SerializedName("d")
    boolean directLaunch;
    @SerializedName("h")
    boolean hidden;
    @SerializedName("han")
    String handlerName;
    @SerializedName("huai")
    String extra;
    @SerializedName("ht")
    String hint;

    /**
     * Used by CREATOR, which NativeActionApp reaches through readParcelable.
     */
    public OptionNativeActionApp(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order readFromParcel reads; each boolean goes as one byte, 1 for true and
        // 0 for false.
        dest.writeString(store);
        dest.writeString(appPackage);
        dest.writeString(url);
        dest.writeString(appName);
        dest.writeByte((byte) (directLaunch ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(handlerName);
        dest.writeString(extra);
        dest.writeString(hint);
    }

    public void readFromParcel(Parcel in) {
        store = in.readString();
        appPackage = in.readString();
        url = in.readString();
        appName = in.readString();
        directLaunch = in.readByte() != 0;
        hidden = in.readByte() != 0;
        handlerName = in.readString();
        extra = in.readString();
        hint = in.readString();
    }

}
