/*
 * Writes packs to the pack path of the content provider with one bulkInsert, and rebuilds a Pack
 * from a query cursor. Unlike the level and locale inserters, POSITION here comes from each pack
 * itself rather than from the list index.
 */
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
    public static int insertPacks(List<Pack> packs) {
        int i = 0;
        ContentValues[] rows = new ContentValues[packs.size()];
        // Sorts the caller's list in place by Pack's natural ordering, so the caller sees it
        // reordered and the rows follow that order.
        Collections.sort(packs);

        for (Pack pack : packs) {
            ContentValues values = new ContentValues(6);
            values.put("_id", pack.getId());
            values.put("NAME", pack.getName());
            values.put("SIZE", pack.getSize());
            values.put("POINTS", pack.getPoints());
            values.put("POSITION", pack.getPosition());
            values.put("LOCALE_ID", pack.getLocaleId());
            rows[i] = values;
            i++;
        }

        AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(DatabaseContract.CONTENT_URI + "/pack"), rows);
        return i;
    }

    /**
     * The cursor must sit on a row and include a STATUS column, which insertPacks never writes;
     * getColumnIndexOrThrow throws IllegalArgumentException for any missing column. LOCALE_ID is
     * written but not read back here.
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
