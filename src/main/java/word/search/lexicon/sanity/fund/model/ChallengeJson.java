/*
 * Gson model of one served challenge, each field bound by its @SerializedName key; Challenge turns
 * it into the game model, parsing the colour, resolving the icon name to a drawable and
 * upper-casing the bonus words.
 */
package word.search.lexicon.sanity.fund.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChallengeJson {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    // Drawable name, e.g. "ic_challenge_1".
    @SerializedName("icon")
    private String mIcon;

    // "#RRGGBB" or "#AARRGGBB".
    @SerializedName("color")
    private String mColor;

    /**
     * Null when the key is absent; Challenge checks for that.
     */
    @SerializedName("bonusWords")
    private List<String> mBonusWords;

    // "yyyy-MM-dd HH:mm:ss", device time zone.
    @SerializedName("start")
    private String mStart;

    @SerializedName("end")
    private String mEnd;

    /**
     * Gson fills the private fields through this no-argument constructor; keys absent from the
     * JSON leave null or 0.
     */
    public ChallengeJson() {
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getColor() {
        return mColor;
    }

    public List<String> getBonusWords() {
        return mBonusWords;
    }

    public String getStart() {
        return mStart;
    }

    public String getEnd() {
        return mEnd;
    }
}
