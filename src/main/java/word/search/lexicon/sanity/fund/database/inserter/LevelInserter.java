package word.search.lexicon.sanity.fund.database.inserter;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.model.Level;

public class LevelInserter {
    /**
     * Writes every level as one row of the level table in a single bulkInsert. POSITION is the
     * level's index in the list, not a field of Level, so the caller's list order is what gets
     * stored.
     */
    public static int insertLevels(List<Level> levels) {
        int i = 0;
        ContentValues[] arrayOfContentValues = new ContentValues[levels.size()];

        for (Level level : levels) {
            ContentValues localContentValues = new ContentValues(7);
            localContentValues.put("_id", level.getId());
            localContentValues.put("GRID", level.getGridJson());
            localContentValues.put("WORDS", level.getWordsArrayJson());
            localContentValues.put("POSITION", i);
            localContentValues.put("PACK_ID", level.getPackId());
            localContentValues.put("FIND_BY", level.getFindBy());
            localContentValues.put("SOLUTION", level.getSolutionArrayJson());
            arrayOfContentValues[i] = localContentValues;
            i++;
        }

        AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(DatabaseContract.CONTENT_URI + "/level"), arrayOfContentValues);
        // Returns the list size, not the row count bulkInsert reports.
        return i;
    }
}
