package word.search.lexicon.sanity.fund.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import word.search.lexicon.sanity.fund.AppController;

public class Challenge {

    private int mId;
    private String mName;
    private String mDescription;
    private int mColor;
    private int mIconId;
    private List<String> mBonusWords = new ArrayList<>();
    private long mEndTime;

    /**
     * startTime and endTime are in milliseconds; startTime is not kept, nothing reads it.
     */
    public Challenge(ChallengeJson json, long startTime, long endTime) {
        Context context = AppController.getInstance();
        mId = json.getId();
        mName = json.getName();
        mDescription = json.getDescription();
        mColor = Color.parseColor(json.getColor());
        // 0 when the JSON names no icon or no drawable has that name.
        mIconId = json.getIcon() == null ? 0 : context.getResources().getIdentifier(json.getIcon(), "drawable", context.getPackageName());
        if (json.getBonusWords() != null) {
            // Typed words come from upper-case tiles and are compared exactly.
            for (String word : json.getBonusWords()) {
                mBonusWords.add(word.toUpperCase(Locale.ROOT));
            }
        }
        mEndTime = endTime;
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

    // ARGB
    public int getColor() {
        return mColor;
    }

    // Drawable id, 0 for none.
    public int getIconId() {
        return mIconId;
    }

    public List<String> getBonusWords() {
        return mBonusWords;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
