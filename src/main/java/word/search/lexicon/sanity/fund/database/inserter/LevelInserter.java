/*
 * Turns a list of levels into ContentValues rows and inserts them with a single bulkInsert on the
 * level path under DatabaseContract.CONTENT_URI. POSITION is each level's index in the list, so
 * list order sets level order. The returned count equals levels.size().
 */
package word.search.lexicon.sanity.fund.database.inserter;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.model.Level;

public class LevelInserter {
    public static int insertLevels(List<Level> levels) {
        int i = 0;
        ContentValues[] rows = new ContentValues[levels.size()];

        for (Level level : levels) {
            // A capacity of 7 matches the seven columns put below.
            ContentValues values = new ContentValues(7);
            values.put("_id", level.getId());
            values.put("GRID", level.getGridJson());
            values.put("WORDS", level.getWordsArrayJson());
            values.put("POSITION", i);
            values.put("PACK_ID", level.getPackId());
            values.put("FIND_BY", level.getFindBy());
            values.put("SOLUTION", level.getSolutionArrayJson());
            rows[i] = values;
            i++;
        }

        AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(DatabaseContract.CONTENT_URI + "/level"), rows);
        return i;
    }
}
