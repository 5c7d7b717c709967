package word.search.lexicon.sanity.fund.database.inserter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.model.Pack;

public class PackInserter {
    /**
     * Sorts the caller's list in place by Pack's natural order, so the list passed in stays
     * reordered afterwards.
     */
    public static int insertPacks(List<Pack> packs) {
        int i = 0;
        ContentValues[] arrayOfContentValues = new ContentValues[packs.size()];
        Collections.sort(packs);

        for (Pack pack : packs) {
            ContentValues localContentValues = new ContentValues(6);
            localContentValues.put("_id", pack.getId());
            localContentValues.put("NAME", pack.getName());
            localContentValues.put("SIZE", pack.getSize());
            localContentValues.put("POINTS", pack.getPoints());
            // Unlike levels and locales, POSITION comes from the pack itself, not the loop index.
            localContentValues.put("POSITION", pack.getPosition());
            localContentValues.put("LOCALE_ID", pack.getLocaleId());
            arrayOfContentValues[i] = localContentValues;
            i++;
        }

        AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(DatabaseContract.CONTENT_URI + "/pack"), arrayOfContentValues);
        return i;
    }

    /**
     * Builds a Pack from the cursor's current row. The cursor must carry every column named here,
     * STATUS included, or getColumnIndexOrThrow throws IllegalArgumentException. LOCALE_ID is not
     * read back.
     */
    public static Pack fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        int size = cursor.getInt(cursor.getColumnIndexOrThrow("SIZE"));
        int points = cursor.getInt(cursor.getColumnIndexOrThrow("POINTS"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("POSITION"));
        return new Pack(id, name, size, points, status, position);
    }
}
