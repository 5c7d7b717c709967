/*
 * Holds the state of one level being played within a pack: which words have been found, how many
 * letters of each word hints have revealed, and which solution word is shown. The state can be
 * passed as a Parcelable. Found words are registered through getIndexOfGoodWord. Once all of them
 * are found, isLevelResolved marks the level resolved and grants the pack reward when the pack
 * becomes complete. When every level of the pack is resolved, it also queries the content provider
 * for the next pack of the current locale and that pack's levels. hasNewPackUnlocked then switches
 * to that pack, after which nextLevel lands on level 0 and resets the per-word arrays.
 */
package word.search.lexicon.sanity.fund.model;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.challenge.EventTracker;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;
import word.search.lexicon.sanity.fund.database.DatabaseContract;

public class Game implements Parcelable {
    private Pack mPack;
    private Level mLevel;
    /**
     * Index of mLevel in the pack's level list; -1 right after moveToNextPack until nextLevel is
     * called.
     */
    private int mNumLevel;
    /**
     * One flag per word of the level, in the order of the level's words array.
     */
    private boolean[] mWordFindArray;
    /**
     * For each word, how many letters hints have revealed so far; the hint picker never raises a
     * count past the word's length.
     */
    private int[] mCountIndicationsByWordsList;
    /**
     * Set when resolving a level completes the pack; hasNewPackUnlocked consumes it.
     */
    private boolean mHasNewPackUnlocked;
    /**
     * Pack loaded once all levels are resolved; null means none was found, which isEndGame
     * reports.
     */
    private Pack mNextPack;
    private String mNameLastPack;
    /**
     * Index into the level's solution list of the word whose path is shown; -1 means none is
     * shown.
     */
    public int mIndexWordSolution = -1;

    public Game(Parcel in) {
        getFromParcel(in);
    }

    /**
     * levelNum must be a valid index into the pack's levels; both arrays are sized to the level's
     * word count.
     */
    public Game(Pack pack, int levelNum) {
        this.mPack = pack;
        this.mLevel = pack.getLevels()
                .get(levelNum);
        this.mNumLevel = levelNum;
        this.mWordFindArray = new boolean[mLevel.getWordsArray().length];
        this.mCountIndicationsByWordsList = new int[mLevel.getWordsArray().length];
    }
    
    public void reset() {
        mWordFindArray = new boolean[mLevel.getWordsArray().length];
        mCountIndicationsByWordsList = new int[mLevel.getWordsArray().length];
        mIndexWordSolution = -1;
    }
    
    public boolean isLastLevelOfPack() {
        // True for the last index, e.g. index 9 of a 10-level pack.
        return (mNumLevel == mPack.getLevels().size() - 1);
    }
    
    /**
     * Past the end, this returns false and leaves mLevel and the arrays unchanged, but mNumLevel
     * stays one beyond the last index.
     */
    public boolean nextLevel() {
        mNumLevel++;
        if (mNumLevel < mPack.getLevels().size()) {
            mLevel = mPack.getLevels().get(mNumLevel);
            reset();
            return true;
        }
        return false;
    }
    
    /**
     * Level.checkWord gives the word's index or -1; finding a word again sets the same flag and
     * returns the same index.
     */
    public int getIndexOfGoodWord(String letters) {
        int index = mLevel.checkWord(letters);
        if (index != -1) {
            mWordFindArray[index] = true;
        }
        return index;
    }
    
    public boolean firstWordIsFind() {
        // Assumes the level has at least one word.
        return mWordFindArray[0];
    }
    
    public boolean isAllWordFind() {
        int numFind = 0;
        for (boolean b : mWordFindArray) {
            if (b) {
                numFind++;
            }
        }
        
        return (numFind == mWordFindArray.length);
    }
    
    /**
     * Returns false until all words are found; after that, it returns true whether or not a next
     * pack was found.
     */
    public boolean isLevelResolved(Activity activity) {
        if (isAllWordFind()) {
            // The result is tracked only the first time the level is resolved, because setResolved
            // makes later calls skip it.
            if (!mLevel.isResolved()) {
                EventTracker.trackGridResult(activity, mPack.getPosition(), mLevel.getPosition(), mLevel.getIndications(), mLevel.getId(), mPack.getId());
            }
            mLevel.setResolved();
            
            // Runs for every resolved level, but returns true only on the call that completes the
            // pack, since the pack is then marked completed.
            mHasNewPackUnlocked = checkIfPackIsCompleted();
            // While any level of the pack is unresolved, the level counts as resolved and no next
            // pack is looked up.
            if (allLevelOfPackResolved() == false) {
                return true;
            }
            
            // Load the next pack of the current locale with its levels
            final Uri contentUri = Uri.parse(DatabaseContract.CONTENT_URI + "/pack");
            // The query passes no sort order, so the first row the provider returns becomes the
            // next pack.
            String select = "LOCALE_ID = ? AND POSITION > ?";
            // The last column counts each pack's levels with a correlated subquery and is read
            // back as COUNT_LEVEL_BY_PACK.
            String[] projection = new String[]{"_id", "NAME", "SIZE", "POINTS", "POSITION", "STATUS", "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"};
            String[] args = {String.valueOf(LocaleSettings.getCurrentLocale()
                    .getId()), String.valueOf(mPack.getPosition())};
            Cursor cursor = AppController.getInstance().getContentResolver().query(contentUri, projection, select, args, null);
            // cursor is closed in both branches: before the level query here, or when no pack
            // follows.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mNextPack = new Pack(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("NAME")), cursor.getInt(cursor.getColumnIndexOrThrow("SIZE")), cursor.getInt(cursor.getColumnIndexOrThrow("POINTS")), cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")), cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")));
                mNextPack.setCountLevelInPack(cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));
                mNextPack.setAvailable(true);
                
                cursor.close();
                Cursor c = AppController.getInstance().getContentResolver().query(Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"), null, "PACK_ID = ?", new String[]{String.valueOf(mNextPack.getId())}, "POSITION ASC");
                final List<Level> levels = new ArrayList<>(c.getCount());
                int num = 0;
                while (c.moveToNext()) {
                    num++;
                    Level level = new Level(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("GRID")), c.getString(c.getColumnIndexOrThrow("WORDS")), c.getInt(c.getColumnIndexOrThrow("STATUS")), c.getInt(c.getColumnIndexOrThrow("INDICATIONS")), c.getFloat(c.getColumnIndexOrThrow("FIND_BY")), c.getString(c.getColumnIndexOrThrow("SOLUTION")), c.getInt(c.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
                    // Positions are 1-based, following the rows' ascending POSITION order.
                    level.setPosition(num);
                    // A level is available if it is first, or if the level before it is resolved;
                    // e.g. with levels 1 and 2 resolved, level 3 is available and level 4 is not.
                    if ((levels.size() == 0) || (levels.size() > 0 && levels.get(levels.size() - 1)
                            .isResolved())) {
                        level.setAvailable(true);
                    }
                    levels.add(level);
                }
                c.close();
                
                mNextPack.addLevels(levels);
            } else {
                cursor.close();
                // No later pack exists in this locale, so isEndGame now reports true.
                mNextPack = null;
            }
            return true;
            
        } else {
            return false;
        }
    }

    /**
     * Switches packs as a side effect the first time it returns true; both fields are then
     * cleared, so later calls return false.
     */
    public boolean hasNewPackUnlocked() {
        if (mHasNewPackUnlocked && mNextPack != null) {
            moveToNextPack();
            return true;
        }

        return false;
    }

    public boolean isEndGame() {
        return mNextPack == null;
    }
    
    /**
     * Needs mNextPack to be non-null and to hold at least one level. Setting mNumLevel to -1 lets
     * a following nextLevel land on index 0 and reset the per-word arrays.
     */
    public void moveToNextPack() {
        mNameLastPack = mPack.getName();
        mPack = new Pack(mNextPack);
        mNextPack = null;
        mHasNewPackUnlocked = false;
        mNumLevel = -1;
        mLevel = mPack.getLevels()
                .get(0);
    }
    
    private boolean allLevelOfPackResolved() {
        for (Level lvl : mPack.getLevels()) {
            if (lvl.isResolved() == false) {
                return false;
            }
        }
        return true;
    }
    
    private boolean checkIfPackIsCompleted() {
        // Only a pack not yet completed can pay the reward, so the hint bonus is added once per
        // pack.
        if (!mPack.isCompleted()) {
            if (allLevelOfPackResolved()) {
                mPack.setCompleted();
                HintManager.addIndications(ClueStats.getPackIndicationsReward());
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns {word index, revealed count} for the new hint, or null when all words are found or
     * nothing is left to reveal. The level's hint count grows on every hint, but a hint is taken
     * from the player's stock only while the level is unresolved.
     */
    public int[] useIndication() {
        if (isAllWordFind()) {
            return null;
        }
        
        int[] coords = getIndexWordIndexCharacterForIndication();
        if (coords != null) {
            mLevel.useIndication();
            if (mLevel.isResolved() == false) {
                HintManager.consumeIndication();
            }
            return coords;
        } else {
            return null;
        }
    }
    
    /**
     * Resets the counts and calls the picker once per letter across all words, so every letter of
     * every unfound word ends up revealed. E.g. words of 3 and 4 letters with none found give 7
     * pairs. Afterwards canDisplaySolution returns true.
     */
    public List<int[]> getAllAllIndexWordIndexCharacterForIndication() {
        mCountIndicationsByWordsList = new int[mLevel.getWordsArray().length];
        int countCharacters = 0;
        for (int i = 0; i < mLevel.getWordsArray().length; i++) {
            countCharacters += mLevel.getWordsArray()[i].length();
        }

        List<int[]> list = new ArrayList<>(countCharacters);
        for (int i = 0; i < countCharacters; i++) {
            int[] indexes = getIndexWordIndexCharacterForIndication();
            if (indexes != null) {
                list.add(indexes);
            }
        }

        return list;
    }

    /**
     * Resets the reveal counts and replays as many picks as the level's stored hint count,
     * returning the resulting pairs; picks made when nothing is left to reveal are dropped.
     */
    public List<int[]> getAllIndexWordIndexCharacterForIndicationUsed() {
        mCountIndicationsByWordsList = new int[mLevel.getWordsArray().length];
        List<int[]> list = new ArrayList<>(mLevel.getIndications());
        for (int i = 0; i < mLevel.getIndications(); i++) {
            final int[] indexes = getIndexWordIndexCharacterForIndication();
            if (indexes != null) {
                list.add(indexes);
            }
        }

        return list;
    }
    
    // Picks the unfound word with the fewest revealed characters and reveals one more
    private int[] getIndexWordIndexCharacterForIndication() {
        final int[] indexes = new int[2];
        int indexWord = 0;
        // -1 marks that no candidate has been seen yet; because the comparison is strict, ties
        // keep the lowest word index.
        int minNumCharFind = -1;
        for (int i = 0; i < mLevel.getWordsArray().length; i++) {
            if (!mWordFindArray[i]) {
                if ((minNumCharFind == -1) || (mCountIndicationsByWordsList[i] < minNumCharFind)) {
                    // Words with every letter revealed are skipped. E.g. unfound words of lengths
                    // 3, 1 and 4 with counts {2, 1, 1}: word 1 has no letter left, so word 2 is
                    // picked and {2, 2} is returned.
                    if (mCountIndicationsByWordsList[i] < mLevel.getWordsArray()[i].length()) {
                        indexWord = i;
                        minNumCharFind = mCountIndicationsByWordsList[i];
                    }
                }
            }
        }
        // No unfound word has a character left to reveal.
        if (minNumCharFind == -1) {
            return null;
        }
        indexes[0] = indexWord;
        mCountIndicationsByWordsList[indexWord]++;
        // The second value is the count after the increment, so a word's first hint gives 1.
        indexes[1] = mCountIndicationsByWordsList[indexWord];
        return indexes;
    }
    
    /**
     * True when every unfound word has all its letters revealed, which includes the case where all
     * words are found.
     */
    public boolean canDisplaySolution() {
        for (int i = 0; i < mLevel.getWordsArray().length; i++) {
            if (!mWordFindArray[i]) {
                if (mCountIndicationsByWordsList[i] < mLevel.getWordsArray()[i].length()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    public void nextCoordinatesSolution() {
        mIndexWordSolution++;
    }
    
    public void resetIndexCoordinatesSolution() {
        mIndexWordSolution = -1;
    }
    
    public int[][] getCoordinatesSolutionOfWord() {
        ArrayList<int[][]> solutionArray = mLevel.getSolutionArray();
        // Returns null before the first nextCoordinatesSolution call and once the index passes the
        // last entry, e.g. index 3 with 3 entries.
        if (mIndexWordSolution != -1 && mIndexWordSolution <= solutionArray.size() - 1) {
            return solutionArray.get(mIndexWordSolution);
        } else {
            return null;
        }
    }
    
    public Pack getPack() {
        return mPack;
    }

    public Level getLevel() {
        return mLevel;
    }

    public int getNumLevel() {
        return mNumLevel;
    }

    public String getNameLastPack() {
        return mNameLastPack;
    }

    public int getIndexWordSolution() {
        return mIndexWordSolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The current Level is not written; getFromParcel recovers it from mPack by mNumLevel, so
        // the write order here must match the read order there.
        out.writeParcelable(mPack, flags);
        out.writeInt(mNumLevel);
        out.writeBooleanArray(mWordFindArray);
        out.writeIntArray(mCountIndicationsByWordsList);
        // The boolean is stored as one byte and read back as non-zero.
        out.writeByte((byte) (mHasNewPackUnlocked ? 1 : 0));
        out.writeParcelable(mNextPack, flags);
        out.writeString(mNameLastPack);
        out.writeInt(mIndexWordSolution);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    public void getFromParcel(Parcel in) {
        mPack = in.readParcelable(getClass().getClassLoader());

        // Clamp the level index to the levels of the pack
        mNumLevel = in.readInt();
        // E.g. the -1 written after moveToNextPack reads back as 0, and the out-of-range index
        // left by a failed nextLevel reads back as the last index.
        if (mNumLevel >= mPack.getLevels().size()) {
            mNumLevel = mPack.getLevels().size() - 1;
        } else {
            if (mNumLevel < 0) {
                mNumLevel = 0;
            }
        }

        mLevel = mPack.getLevels().get(mNumLevel);

        // The arrays come back at their written length, which is still the previous level's
        // between moveToNextPack and nextLevel.
        mWordFindArray = in.createBooleanArray();

        mCountIndicationsByWordsList = in.createIntArray();

        mHasNewPackUnlocked = in.readByte() != 0;
        // Read with Game's class loader, like mPack.
        mNextPack = in.readParcelable(getClass().getClassLoader());
        mNameLastPack = in.readString();

        mIndexWordSolution = in.readInt();
    }
}
