/*
 * Represents a pack of levels with points per level, a locale and an ordering position. Completion
 * state is saved to pack_progression by update-then-insert. Completing a pack also creates a
 * progression row for the pack at the next position in the current locale. Callers fill the levels
 * list, which is carried along when parcelled using Level's own parcel format. compareTo orders
 * packs by locale id alone.
 */
package word.search.lexicon.sanity.fund.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.ui.PackIcons;

public class Pack implements Parcelable, Comparable<Pack> {

    public static final int STATUS_UNCOMPLETED = 0;
    public static final int STATUS_COMPLETED = 1;

    @SerializedName("i")
    private int mId;

    @SerializedName("n")
    private String mName;

    @SerializedName("s")
    private int mSize;

    @SerializedName("p")
    private int mPoints;

    @SerializedName("l")
    private int mLocaleId;

    @SerializedName("o")
    private int mPosition;

    private int mStatus;

    private List<Level> mLevels;
    private boolean mIsAvailable;
    /**
     * Number of levels counted for the pack, set by callers and used by getTotalPoints.
     */
    private int mCountLevelInPack;

    /**
     * The levels list starts empty; locale id, availability and level count keep their defaults
     * until set.
     */
    public Pack(int id, String name, int size, int points, int status, int position) {
        mId = id;
        mName = name;
        mSize = size;
        mPoints = points;
        mStatus = status;
        mPosition = position;

        mLevels = new ArrayList<>();
    }

    /**
     * Copies every field and builds a new list holding the same Level objects, so adding or
     * removing levels on the copy leaves the original list alone, while changes to a shared Level
     * show in both.
     */
    public Pack(Pack oldPack) {
        mId = oldPack.getId();
        mName = oldPack.getName();
        mSize = oldPack.getSize();
        mPoints = oldPack.getPoints();
        mStatus = oldPack.getStatus();
        mPosition = oldPack.getPosition();
        mLocaleId = oldPack.getLocaleId();
        mIsAvailable = oldPack.isAvailable();
        mCountLevelInPack = oldPack.getCountLevelInPack();
        mLevels = new ArrayList<>(oldPack.getLevels());
    }

    public void addLevel(Level level) {
        mLevels.add(level);
    }

    public void addLevels(List<Level> levels) {
        mLevels.addAll(levels);
    }

    public boolean isCompleted() {
        return mStatus == STATUS_COMPLETED;
    }

    /**
     * Writes the status to the row for this pack id, updating first and inserting only when no row
     * exists. When the pack is completed, it then looks up the pack at position + 1 in the current
     * locale that has no progression row yet and inserts one for it with STATUS_UNCOMPLETED.
     */
    public void saveProgression() {
        ContentValues values = new ContentValues(1);
        values.put("STATUS", mStatus);

        // On tente d'abord l'update du pack avant de faire un insert.
        int updateRows = AppController.getInstance().getContentResolver().update(Uri.parse(DatabaseContract.CONTENT_URI + "/pack_progression"),
                values,
                "PACK_ID = ?",
                new String[]{String.valueOf(mId)});
        if (updateRows == 0) {
            // On fait un "insert"
            values.put("PACK_ID", mId);
            AppLog.d("2 - [DB] Création d'un pack progression pour le pack id " + mId);
            AppController.getInstance().getContentResolver().insert(Uri.parse(DatabaseContract.CONTENT_URI + "/pack_progression"), values);
        }

        if (mStatus == STATUS_COMPLETED) {
            // On va chercher le pack suivant pour l'ajouter
            AppLog.d("[DB] mPosition = " + mPosition + " - local id: " + String.valueOf(LocaleSettings.getCurrentLocale().getId()));
            // The subquery skips packs that already have a progression row, so completing again
            // does not insert a second row for the next pack.
            Cursor nextPackCursor = AppController.getInstance().getContentResolver().query(Uri.parse(DatabaseContract.CONTENT_URI + "/pack_unique"),
                    new String[]{"_id"},
                    "POSITION = ? AND LOCALE_ID = ? AND _id NOT IN (SELECT PACK_ID FROM PACK_PROGRESSION WHERE PACK_ID = _id)",
                    new String[]{String.valueOf(mPosition + 1), String.valueOf(LocaleSettings.getCurrentLocale().getId())},
                    null);
            // If there is no next pack, or it already has a row, nothing is inserted; the cursor
            // is closed in both cases.
            if (nextPackCursor.getCount() > 0) {
                nextPackCursor.moveToFirst();
                ContentValues nextPackValues = new ContentValues(2);
                nextPackValues.put("STATUS", STATUS_UNCOMPLETED);

                // On ajoute le pack directement.
                nextPackValues.put("PACK_ID", nextPackCursor.getInt(nextPackCursor.getColumnIndexOrThrow("_id")));
                AppLog.d("3 - [DB] Création d'un pack progression pour le pack id " + nextPackCursor.getInt(nextPackCursor.getColumnIndexOrThrow("_id")));
                AppController.getInstance().getContentResolver().insert(Uri.parse(DatabaseContract.CONTENT_URI + "/pack_progression"), nextPackValues);
            }
            nextPackCursor.close();
        }
    }

    public void clearLevels() {
        mLevels.clear();
    }

    /**
     * Persists only on the first change to completed, so the next-pack insert in saveProgression
     * is reached once per call chain.
     */
    public void setCompleted() {
        if (mStatus != STATUS_COMPLETED) {
            mStatus = STATUS_COMPLETED;
            saveProgression();
        }
    }

    public void setCountLevelInPack(int countLevelInPack) {
        mCountLevelInPack = countLevelInPack;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }

    public int getPoints() {
        return mPoints;
    }

    public int getLocaleId() {
        return mLocaleId;
    }

    public List<Level> getLevels() {
        return mLevels;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getCountLevelInPack() {
        return mCountLevelInPack;
    }

    /**
     * With 10 points per level and 25 levels counted this returns 250; it stays 0 until
     * setCountLevelInPack is called.
     */
    public int getTotalPoints() {
        return mPoints * mCountLevelInPack;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getResourceId() {
        return PackIcons.getPackIconName(this);
    }

    /**
     * Pads one-digit positions to two digits: position 7 gives "ic_pack_07_big" and position 12
     * gives "ic_pack_12_big".
     */
    public String getBigResourceId() {
        return mPosition < 10 ? String.format("ic_pack_0%d_big", mPosition) : String.format("ic_pack_%d_big", mPosition);
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    // Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror getFromParcel's order; levels are nested with writeTypedList, so each
        // Level's own format sits in the middle of the pack's data.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mSize);
        dest.writeInt(mPoints);
        dest.writeInt(mStatus);
        dest.writeTypedList(mLevels);
        dest.writeInt(mPosition);
        dest.writeInt(mCountLevelInPack);
        dest.writeInt(mLocaleId);
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
    }

    public void getFromParcel(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mSize = in.readInt();
        mPoints = in.readInt();
        mStatus = in.readInt();
        // readTypedList reads into the existing list, so mLevels must already exist before this
        // runs, as the Parcel constructor ensures.
        in.readTypedList(mLevels, Level.CREATOR);
        mPosition = in.readInt();
        mCountLevelInPack = in.readInt();
        mLocaleId = in.readInt();
        mIsAvailable = in.readByte() != 0;
    }

    public Pack(Parcel in) {
        mLevels = new ArrayList<>();
        getFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Pack[size];
        }

    };

    /**
     * Compares locale ids only, so packs in the same locale compare equal whatever their position
     * or id.
     */
    @Override
    public int compareTo(Pack another) {
        if (mLocaleId > another.getLocaleId()) {
            return 1;
        } else if (mLocaleId < another.getLocaleId()) {
            return -1;
        } else {
            return 0;
        }
    }
}
