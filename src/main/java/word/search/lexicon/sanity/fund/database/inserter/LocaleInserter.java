/*
 * Turns a list of locales into rows and inserts them with a single bulkInsert on the locale path
 * under DatabaseContract.CONTENT_URI. POSITION is each locale's index in the list. The target URI
 * is logged first, and the method returns locales.size().
 */
package word.search.lexicon.sanity.fund.database.inserter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.log.AppLog;

import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.model.Locale;

public class LocaleInserter {
    public static int insertLocales(List<Locale> locales) {
        int i = 0;
        ContentValues[] rows = new ContentValues[locales.size()];

        for (Locale locale : locales) {
            // A capacity of 4 matches the four columns put below.
            ContentValues values = new ContentValues(4);
            values.put("_id", locale.getId());
            values.put("ISO", locale.getIso());
            values.put("LANGUAGE", locale.getLanguage());
            values.put("POSITION", i);
            rows[i] = values;
            i++;
        }

        ContentResolver contentResolver = AppController.getInstance().getContentResolver();
        String uri = DatabaseContract.CONTENT_URI + "/locale";
        AppLog.d(uri);
        contentResolver.bulkInsert(Uri.parse(uri), rows);
        return i;
    }
}
