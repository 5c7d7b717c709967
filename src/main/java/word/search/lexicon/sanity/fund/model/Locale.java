/*
 * Plain value object for a language entry, holding an id, an ISO code and a language name, filled
 * by Gson through the short serialized keys or by the three-argument constructor.
 */
package word.search.lexicon.sanity.fund.model;

import com.google.gson.annotations.SerializedName;

public class Locale {

    @SerializedName("i")
    private int mId;

    @SerializedName("c")
    private String mIso;

    @SerializedName("l")
    private String mLanguage;

    public Locale() {
    }

    public Locale(int id, String iso, String language) {
        mId = id;
        mIso = iso;
        mLanguage = language;
    }

    public int getId() {
        return mId;
    }

    public String getIso() {
        return mIso;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
