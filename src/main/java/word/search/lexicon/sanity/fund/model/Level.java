/*
 * Holds one word-search puzzle: its letter grid, the words to find and each word's solution cells.
 * It is filled either by Gson through the short serialized keys or by the constructor that parses
 * JSON text. Play state (status, indications used, solution used) lives in memory. It is written
 * to the level_progression content provider table by trying an update and inserting only when no
 * row exists. Instances pass between Android components as Parcelables, so writeToParcel and
 * getFromParcel must keep exactly the same field order.
 */
package word.search.lexicon.sanity.fund.model;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.log.AppLog;

import java.util.ArrayList;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;

public class Level implements Parcelable {

    public static final int STATUS_UNRESOLVED = 0;
    public static final int STATUS_RESOLVED = 1;
    public static final int INVALID_WORD = -1;

    @SerializedName("i")
    private int mId;

    @SerializedName("g")
    private String[][] mGrid;

    @SerializedName("w")
    private String[] mWordsArray;

    @SerializedName("p")
    private int mPackId;

    private int mPosition;
    private int mStatus;
    private int mIndications;
    private boolean mIsAvailable;

    @SerializedName("f")
    private float mFindBy;

    /**
     * Each entry is one word's path as rows of cell coordinates; the parcel reader rebuilds every
     * row as a two-int array, so each row must hold exactly two values.
     */
    @SerializedName("c")
    private ArrayList<int[][]> mSolutionArray;

    private boolean mSolutionUsed;

    /**
     * Builds a level from JSON text for grid, words and solution; pack id, position and
     * availability are not set here and stay 0 or false until set elsewhere.
     */
    public Level(int id, String grid, String wordsArray, int status, int indications, float findBy, String solution, boolean solutionUsed) {
        mId = id;
        Gson gson = new Gson();
        mGrid = gson.fromJson(grid, String[][].class);
        mWordsArray = gson.fromJson(wordsArray, String[].class);
        mSolutionArray = gson.fromJson(solution, new TypeToken<ArrayList<int[][]>>() {
        }.getType());
        mStatus = status;
        mIndications = indications;
        mFindBy = findBy;
        mSolutionUsed = solutionUsed;
    }

    /**
     * Writes the status, plus the indication count only when saveIndication is true, to the row
     * selected by level id; the update runs first so an existing row is changed rather than
     * duplicated.
     */
    public void saveProgression(boolean saveIndication) {

        ContentValues values = new ContentValues(3);
        values.put("STATUS", mStatus);
        if (saveIndication) {
            values.put("INDICATIONS", mIndications);
        }

        // On tente d'abord l'update du niveau avant de faire un insert.
        int updateRows = AppController.getInstance().getContentResolver().update(Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"),
                values,
                "LEVEL_ID = ?",
                new String[]{String.valueOf(mId)});
        // When no row matched, the level id is added to the same values so the inserted row
        // carries its key; the update did not need it because the selection already names the row.
        if (updateRows == 0) {
            // On fait un "insert"
            values.put("LEVEL_ID", mId);
            AppController.getInstance().getContentResolver().insert(Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"), values);
        }
    }

    /**
     * Marks the aid as used and persists that flag with the current status; the stored indication
     * count is left as it was.
     */
    public void useSolution() {
        // On enregistre en base le changement d'état du niveau et de l'utilisation de l'aide.
        mSolutionUsed = true;

        ContentValues values = new ContentValues(3);
        values.put("STATUS", mStatus);
        values.put("SOLUTION_USED", mSolutionUsed ? 1 : 0);

        // On tente d'abord l'update du niveau avant de faire un insert.
        int updateRows = AppController.getInstance().getContentResolver().update(Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"),
                values,
                "LEVEL_ID = ?",
                new String[]{String.valueOf(mId)});
        if (updateRows == 0) {
            // On fait un "insert"
            values.put("LEVEL_ID", mId);
            AppController.getInstance().getContentResolver().insert(Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"), values);
        }
    }

    /**
     * Returns the index of the first word that matches ignoring case, or INVALID_WORD; with words
     * {"CAT","DOG"}, "dog" gives 1 and "cow" gives -1, and a null word also gives -1.
     */
    public int checkWord(String word) {
        for (int i = 0; i < mWordsArray.length; i++) {
            if (mWordsArray[i].equalsIgnoreCase(word)) {
                return i;
            }
        }
        return INVALID_WORD;
    }

    /**
     * Only changes the in-memory count; it reaches the database when saveProgression(true) runs,
     * for example through setResolved.
     */
    public void useIndication() {
        mIndications++;
    }

    /**
     * Saves only on the first change to resolved, so repeated calls write nothing; the indication
     * count is stored along with the status.
     */
    public void setResolved() {
        if (mStatus != STATUS_RESOLVED) {
            mStatus = STATUS_RESOLVED;
            saveProgression(true);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getId() {
        return mId;
    }

    public String[][] getGrid() {
        return mGrid;
    }

    /**
     * The three Json getters produce the same JSON shapes the constructor parses, so their output
     * can be stored and read back into a Level.
     */
    public String getGridJson() {
        Gson gson = new Gson();
        return gson.toJson(mGrid);
    }

    public String[] getWordsArray() {
        return mWordsArray;
    }

    public String getWordsArrayJson() {
        Gson gson = new Gson();
        return gson.toJson(mWordsArray);
    }

    public int getPackId() {
        return mPackId;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isResolved() {
        return mStatus == STATUS_RESOLVED;
    }

    public int getIndications() {
        return mIndications;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public float getFindBy() {
        return mFindBy;
    }

    public ArrayList<int[][]> getSolutionArray() {
        return mSolutionArray;
    }

    public String getSolutionArrayJson() {
        Gson gson = new Gson();
        return gson.toJson(mSolutionArray);
    }

    public boolean isSolutionUsed() {
        return mSolutionUsed;
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

    /**
     * Logs the grid one row per line with cells joined by " | ", so a row {"A","B","C"} logs "A |
     * B | C".
     */
    public void displayGrid() {
        AppLog.d("#######################");
        AppLog.d("# GRID");
        AppLog.d("#######################");
        for (int i = 0; i < mGrid.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < mGrid[i].length; j++) {
                sb.append(mGrid[i][j]);
                if (j < mGrid[i].length - 1) {
                    sb.append(" | ");
                }
            }
            AppLog.d(sb.toString());
        }
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format that getFromParcel reads back, so adding or
        // moving a field means changing both methods together.
        dest.writeInt(mId);
        // The grid goes out as its row count followed by each row as its own string array, so rows
        // keep their individual lengths.
        int gridSize = mGrid.length;
        dest.writeInt(gridSize);
        for (int i = 0; i < gridSize; i++) {
            dest.writeStringArray(mGrid[i]);
        }
        dest.writeStringArray(mWordsArray);
        dest.writeInt(mPosition);
        dest.writeInt(mStatus);
        dest.writeInt(mIndications);
        dest.writeFloat(mFindBy);
        dest.writeByte((byte) (mSolutionUsed ? 1 : 0));

        int solutionSize = mSolutionArray.size();
        dest.writeInt(solutionSize);

        // All path lengths are written as one int array before the pairs so the reader can
        // allocate each path first; paths of lengths 3 and 5 write [3,5] and then eight two-int
        // arrays.
        int[] intArraySizes = new int[solutionSize];
        for (int i = 0; i < solutionSize; i++) {
            intArraySizes[i] = mSolutionArray.get(i).length;
        }
        dest.writeIntArray(intArraySizes);
        for (int i = 0; i < solutionSize; i++) {
            for (int j = 0; j < intArraySizes[i]; j++) {
                dest.writeIntArray(mSolutionArray.get(i)[j]);
            }
        }
        dest.writeInt(mPackId);
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
    }

    public void getFromParcel(Parcel in) {
        mId = in.readInt();
        int gridSize = in.readInt();
        // Each preallocated row is replaced by createStringArray, so each row ends up with the
        // length that was written for it.
        mGrid = new String[gridSize][gridSize];
        for (int i = 0; i < gridSize; i++) {
            mGrid[i] = in.createStringArray();
        }
        mWordsArray = in.createStringArray();
        mPosition = in.readInt();
        mStatus = in.readInt();
        mIndications = in.readInt();
        mFindBy = in.readFloat();
        mSolutionUsed = in.readByte() != 0;

        int solutionSize = in.readInt();
        int[] intArraySizes = new int[solutionSize];
        in.readIntArray(intArraySizes);
        mSolutionArray = new ArrayList<>(solutionSize);
        for (int i = 0; i < solutionSize; i++) {
            // Each cell array is allocated with length two because readIntArray fills an existing
            // array and needs its length to match the written one.
            mSolutionArray.add(new int[intArraySizes[i]][2]);
            for (int j = 0; j < intArraySizes[i]; j++) {
                in.readIntArray(mSolutionArray.get(i)[j]);
            }
        }
        mPackId = in.readInt();
        mIsAvailable = in.readByte() != 0;
    }

    public Level(Parcel in) {
        getFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Level[size];
        }

    };
}
