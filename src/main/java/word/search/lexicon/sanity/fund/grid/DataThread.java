/*
 * Loads the bundled game data from the app's assets into the database on a background thread and
 * reports an outcome code through the inherited handler messaging. run compares the stored
 * inserted-data version with 23. On a match it reports 3 without reading the assets. Otherwise it
 * parses the JSON with Gson, inserts locales, packs and levels in that order, records the version
 * and reports 2. Any exception clears the database tables and reports 1, leaving the stored
 * version unchanged so the next run tries again.
 */
package word.search.lexicon.sanity.fund.grid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.log.AppLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.database.DatabaseHelper;
import word.search.lexicon.sanity.fund.database.inserter.LevelInserter;
import word.search.lexicon.sanity.fund.database.inserter.LocaleInserter;
import word.search.lexicon.sanity.fund.database.inserter.PackInserter;
import word.search.lexicon.sanity.fund.model.DataJson;

public class DataThread extends MessageThread {
    public DataThread(Handler handler) {
        super(handler);
    }

    public void run() {
        super.run();
        AppLog.d("[DEBUG] [START DATA THREAD]");
        final int versionDataInserted = AppPrefs.getVersionDataInserted();
        // Changing this number makes every install whose stored version differs parse and insert
        // the whole asset file again on its next run.
        final int versionApp = 23;

        // Data of this version is already in the database
        if (versionDataInserted == versionApp) {
            sendResult(3);
            return;
        }

        try {
            Context context = AppController.getInstance();
            InputStream inputStream = context.getAssets().open("data/data.json");
            Reader reader = new InputStreamReader(inputStream);

            Gson gson = new Gson();
            DataJson datas = gson.fromJson(reader, DataJson.class);
            reader.close();

            LocaleInserter.insertLocales(datas.getLocales());
            // The default locale is chosen from the same parsed list, so this call must come
            // before the list is cleared.
            LocaleSettings.selectDefaultLocale(datas.getLocales());
            // Each list is cleared right after its insert, so the parsed objects are no longer
            // held by this object while the next list is inserted.
            datas.clearLocales();

            PackInserter.insertPacks(datas.getPacks());
            datas.clearPacks();

            LevelInserter.insertLevels(datas.getLevels());
            datas.clearLevels();

        } catch (Exception e) {
            e.printStackTrace();
            // Wiping the tables keeps a partly finished insert from leaving mixed data behind.
            DatabaseHelper dbh = new DatabaseHelper(AppController.getInstance());
            SQLiteDatabase db = dbh.getWritableDatabase();
            dbh.clearTables(db);
            db.close();

            sendResult(1);
            return;
        }

        // The version is recorded only after all three inserts have succeeded.
        AppPrefs.setVersionDataInserted(versionApp);

        sendResult(2);
    }

    private void sendResult(int result) {
        AppLog.d("[END DATA THREAD]");
        Bundle b = new Bundle();
        // Receivers tell this thread's results apart by thread_id 1 and read the code 1, 2 or 3
        // from result_data.
        b.putInt("thread_id", 1);
        b.putInt("result_data", result);
        deliverResult(b);
    }
}
