/*
 * Creates and migrates the local SQLite database of locales, packs and levels, plus per-pack and
 * per-level progression. On upgrade the content tables are dropped and recreated empty, while the
 * progression tables keep their rows. Those rows are copied through temporary tables only when
 * coming from version 8 or earlier, or when a shared-preference flag says the keys were never set
 * up. The flag is stored in AppController's preferences and is set after a fresh create or a
 * successful rebuild. Foreign keys are enabled on each writable open and switched off around drops
 * and bulk deletes.
 */
package word.search.lexicon.sanity.fund.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.log.AppLog;

import word.search.lexicon.sanity.fund.AppController;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Only the progression tables use IF NOT EXISTS, so rerunning these on upgrade keeps saved
	 * progress, while the content tables must be dropped first or their CREATE fails.
	 */
	private String[] createTableStatements = {
			"CREATE TABLE 'LOCALE' ('_id' INTEGER PRIMARY KEY, 'ISO' TEXT, 'LANGUAGE' TEXT,'POSITION' INTEGER)",
			"CREATE TABLE 'PACK' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'SIZE' INTEGER, 'POINTS' INTEGER, 'POSITION' INTEGER, 'LOCALE_ID' INTEGER, FOREIGN KEY (LOCALE_ID) REFERENCES LOCALE (_id))",
			"CREATE TABLE 'LEVEL' ('_id' INTEGER PRIMARY KEY, 'GRID' TEXT, 'WORDS' TEXT,'POSITION' INTEGER, 'PACK_ID' INTEGER, 'FIND_BY' REAL, 'SOLUTION' TEXT, FOREIGN KEY (PACK_ID) REFERENCES PACK (_id))",
			"CREATE TABLE IF NOT EXISTS 'PACK_PROGRESSION' ('PACK_ID' INTEGER, 'STATUS' INTEGER, FOREIGN KEY (PACK_ID) REFERENCES PACK (_id), PRIMARY KEY (PACK_ID))",
			"CREATE TABLE IF NOT EXISTS 'LEVEL_PROGRESSION' ('LEVEL_ID' INTEGER, 'STATUS' INTEGER, 'INDICATIONS' INTEGER, 'SOLUTION_USED' INTEGER, FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), PRIMARY KEY (LEVEL_ID))"
	};
	
	/**
	 * All use IF NOT EXISTS so they can be rerun after the progression tables are rebuilt.
	 */
	private String[] createIndexStatements = {
			"CREATE INDEX IF NOT EXISTS PACK_IDX ON PACK(LOCALE_ID)",
			"CREATE INDEX IF NOT EXISTS LEVEL_IDX ON LEVEL(PACK_ID)",
			"CREATE INDEX IF NOT EXISTS PACK_PROGRESSION_IDX ON PACK_PROGRESSION(PACK_ID)",
			"CREATE INDEX IF NOT EXISTS LEVEL_PROGRESSION_IDX ON LEVEL_PROGRESSION(LEVEL_ID)",
	};
	
	/**
	 * Only the content tables; progression tables are never dropped or cleared through this list.
	 */
	private String[] tableNames = {"LEVEL", "PACK", "LOCALE"};
	
	public DatabaseHelper(Context context) {
		super(context, "wadb.db", null, 23);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLog.d("Create database");
		createTables(db);
		createIndexes(db);
		// A fresh install already has keyed progression tables, so the flag is set at once to skip
		// the rebuild on later upgrades.
		setPrimaryKeyOk();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		AppLog.d("Upgrade database version " + oldVersion + " to " + newVersion);
		dropTables(db);
		createTables(db);
		// Rebuild the progression tables so they carry their primary keys
		if (oldVersion <= 8 || !isPrimaryKeyOk()) {
			db.beginTransaction();
			try {
				// SELECT * copies columns by position, so the old table must have exactly these
				// three columns; if an insert throws, the catch leaves the transaction unmarked
				// and it rolls back.
				db.execSQL("CREATE TABLE IF NOT EXISTS 'LEVEL_PROGRESSION_TMP' ('LEVEL_ID' INTEGER, 'STATUS' INTEGER, 'INDICATIONS' INTEGER, FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), PRIMARY KEY (LEVEL_ID))");
				db.execSQL("CREATE TABLE IF NOT EXISTS 'PACK_PROGRESSION_TMP' ('PACK_ID' INTEGER, 'STATUS' INTEGER, FOREIGN KEY (PACK_ID) REFERENCES PACK (_id), PRIMARY KEY (PACK_ID))");
				db.execSQL("INSERT INTO LEVEL_PROGRESSION_TMP SELECT * FROM LEVEL_PROGRESSION");
				db.execSQL("INSERT INTO PACK_PROGRESSION_TMP SELECT * FROM PACK_PROGRESSION");
				db.execSQL("DROP TABLE IF EXISTS LEVEL_PROGRESSION");
				db.execSQL("DROP TABLE IF EXISTS PACK_PROGRESSION");
				db.execSQL("CREATE TABLE IF NOT EXISTS 'LEVEL_PROGRESSION' ('LEVEL_ID' INTEGER, 'STATUS' INTEGER, 'INDICATIONS' INTEGER, FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), PRIMARY KEY (LEVEL_ID))");
				db.execSQL("CREATE TABLE IF NOT EXISTS 'PACK_PROGRESSION' ('PACK_ID' INTEGER, 'STATUS' INTEGER, FOREIGN KEY (PACK_ID) REFERENCES PACK (_id), PRIMARY KEY (PACK_ID))");
				db.execSQL("INSERT INTO LEVEL_PROGRESSION SELECT * FROM LEVEL_PROGRESSION_TMP");
				db.execSQL("INSERT INTO PACK_PROGRESSION SELECT * FROM PACK_PROGRESSION_TMP");
				db.execSQL("DROP TABLE IF EXISTS LEVEL_PROGRESSION_TMP");
				db.execSQL("DROP TABLE IF EXISTS PACK_PROGRESSION_TMP");
				db.setTransactionSuccessful();
				// Set only after the copy succeeded, so a failed rebuild leaves the flag false and
				// the next upgrade tries again.
				setPrimaryKeyOk();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// Dropping the progression tables also dropped their indexes, so they are recreated
			// here.
			createIndexes(db);
		}
		// Runs after the rebuild because the rebuilt LEVEL_PROGRESSION has only three columns; an
		// upgrade from version 8 does both steps.
		if (oldVersion <= 9) {
			db.execSQL("ALTER TABLE LEVEL_PROGRESSION ADD COLUMN SOLUTION_USED INTEGER");
		}
	}
	
	private static void setPrimaryKeyOk() {
		// commit() writes the preference synchronously before returning.
		AppController.appPrefsEditor.putBoolean("primary_key_ok_on_progression_table", true).commit();
	}
	
	public static boolean isPrimaryKeyOk() {
		return AppController.appPrefs.getBoolean("primary_key_ok_on_progression_table", false);
	}
	
	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key enforcement per connection, so it is switched on at every open.
        if (!db.isReadOnly()) {
            String enableForeignKeys = "PRAGMA foreign_keys=ON;";
            db.execSQL(enableForeignKeys);
        }
    }
	
	private void createTables(SQLiteDatabase db) {
		for (String statement : createTableStatements) {
			db.execSQL(statement);
		}
	}
	
	private void createIndexes(SQLiteDatabase db) {
		for (String statement : createIndexStatements) {
			db.execSQL(statement);
		}
	}
	
	private void dropTables(SQLiteDatabase db) {
		// Turned off so dropping tables still referenced by progression rows is not blocked by
		// foreign key checks.
		db.execSQL("PRAGMA foreign_keys=OFF;");
		for (String table : tableNames) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		db.execSQL("PRAGMA foreign_keys=ON;");
	}
	
	/**
	 * Empties the content tables in one transaction, leaving progression untouched; if any delete
	 * throws, the tables are dropped and recreated empty instead.
	 */
	public void clearTables(SQLiteDatabase db) {
		// Issued before beginTransaction because SQLite ignores foreign_keys changes inside a
		// transaction.
		db.execSQL("PRAGMA foreign_keys=OFF;");
		boolean error = false;
		db.beginTransaction();
		try {
			for (String table : tableNames) {
				db.delete(table, null, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			error = true;
		} finally {
			db.endTransaction();
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
		if (error) {
			dropTables(db);
			createTables(db);
		}
	}
}
