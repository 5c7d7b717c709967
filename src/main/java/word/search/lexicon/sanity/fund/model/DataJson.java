/*
 * Gson target for the bundled data file, mapping the short JSON keys l, p and e to lists of
 * locales, packs and levels.
 */
package word.search.lexicon.sanity.fund.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataJson {
    @SerializedName("l")
    private List<Locale> mLocales;
    @SerializedName("p")
    private List<Pack> mPacks;
    @SerializedName("e")
    private List<Level> mLevels;

    /**
     * Each clear method tolerates a list that Gson left null because its key was absent from the
     * JSON.
     */
    public void clearLocales() {
        if (mLocales != null) {
            mLocales.clear();
        }
    }

    public void clearPacks() {
        if (mPacks != null) {
            mPacks.clear();
        }
    }

    public void clearLevels() {
        if (mLevels != null) {
            mLevels.clear();
        }
    }

    public List<Locale> getLocales() {
        return mLocales;
    }

    public List<Pack> getPacks() {
        return mPacks;
    }

    public List<Level> getLevels() {
        return mLevels;
    }

    public void setCompleted() {
        // Needs the packs list to be present; it marks each pack completed.
        for (Pack pack : mPacks) {
            pack.setCompleted();
        }
    }
}
