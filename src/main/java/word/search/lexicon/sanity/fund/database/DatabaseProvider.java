/*
 * Serves the game database through a ContentProvider, mapping each path under the app authority to
 * a numeric code that selects a table or join. Queries, inserts, updates and bulk inserts each
 * accept a different set of codes. Inserts, updates and deletes reach only the two progression
 * tables, while bulk inserts also load locales, packs and levels. Every call shares one
 * DatabaseHelper made in onCreate. Update and delete notify observers of the URI; insert and
 * bulkInsert do not.
 */
package word.search.lexicon.sanity.fund.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {

	private DatabaseHelper dbHelper;
	/**
	 * Built once per class load and shared by all provider calls.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	
	private static UriMatcher buildUriMatcher() {
        // Unregistered paths map to NO_MATCH and fall into the default branches, which throw.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        String authority = "word.search.lexicon.sanity.fund.app";

        // Codes group by table in hundreds; 201, 600 and 700 are query variants, and query has no
        // case for 400, so querying pack_progression throws.
        matcher.addURI(authority, "locale", 100);
        matcher.addURI(authority, "pack", 200);
        matcher.addURI(authority, "pack_unique", 201);
        matcher.addURI(authority, "level", 300);
        matcher.addURI(authority, "pack_progression", 400);
        matcher.addURI(authority, "level_progression", 500);
        matcher.addURI(authority, "pack_level_progression", 600);
        matcher.addURI(authority, "parse_progression", 700);

        return matcher;
    }
	
	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb;
		// A writable handle even for reads; the first call creates or upgrades the database.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (sUriMatcher.match(uri)) {
		case 100:
			qb = new SQLiteQueryBuilder();
	        qb.setTables("LOCALE");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 200:
			qb = new SQLiteQueryBuilder();
	        // The outer join keeps packs with no progression row, whose STATUS comes back null.
	        qb.setTables("PACK P LEFT OUTER JOIN PACK_PROGRESSION ON _id = PACK_ID");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 201:
			qb = new SQLiteQueryBuilder();
	        qb.setTables("PACK");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 300:
			qb = new SQLiteQueryBuilder();
	        // A cross join, so the caller's selection must link the tables; without it 3 packs and
	        // 10 levels give 30 rows.
	        qb.setTables("PACK P, LEVEL E");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 500:
			qb = new SQLiteQueryBuilder();
	        // Levels with no progression row are kept, with null progression columns.
	        qb.setTables("LEVEL LEFT OUTER JOIN LEVEL_PROGRESSION ON _id = LEVEL_ID");
			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		case 600:
			qb = new SQLiteQueryBuilder();
	        qb.setTables("PACK P, PACK_PROGRESSION PP");
			// Grouped by P._id for one row per pack; the selection supplies the join condition.
			return qb.query(db, projection, selection, selectionArgs, "P._id", null, sortOrder);
		case 700:
			qb = new SQLiteQueryBuilder();
	        qb.setTables("LEVEL_PROGRESSION LP, LEVEL E, PACK P, LOCALE L");
			// Grouped by locale id, one row per locale; the join conditions across all four tables
			// come from the selection.
			return qb.query(db, projection, selection, selectionArgs, "L._id", null, sortOrder);
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = 0;
		
		switch (sUriMatcher.match(uri)) {
		case 400:
			// SQLiteDatabase.insert returns -1 on failure, which then ends up in the returned URI.
			id = db.insert("PACK_PROGRESSION", null, values);
			break;
		case 500:
			id = db.insert("LEVEL_PROGRESSION", null, values);
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		
		// The URI carries only the id, e.g. id 42 gives the base URI followed by /42, with no
		// table path.
		return Uri.parse(DatabaseContract.CONTENT_URI + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (sUriMatcher.match(uri)) {
		case 400:
			count = db.delete("PACK_PROGRESSION", selection, selectionArgs);
			break;
		case 500:
			count = db.delete("LEVEL_PROGRESSION", selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		int count;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (sUriMatcher.match(uri)) {
		case 400:
			count = db.update("PACK_PROGRESSION", values, selection, selectionArgs);
			break;
		case 500:
			count = db.update("LEVEL_PROGRESSION", values, selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}
	
	/**
	 * Compiles one statement per call and rebinds it for each row, running all rows in one
	 * transaction so any failure rolls back the whole batch.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteStatement insertUpdateStatement = null;
		
		switch (sUriMatcher.match(uri)) {
		case 100:
			insertUpdateStatement = db.compileStatement("INSERT INTO LOCALE(_id, ISO, LANGUAGE, POSITION) VALUES (?,?,?,?);");
			break;
		case 200:
			insertUpdateStatement = db.compileStatement("INSERT INTO PACK(_id, NAME, SIZE, POINTS, POSITION, LOCALE_ID) VALUES (?,?,?,?,?,?);");
			break;
		case 300:
			insertUpdateStatement = db.compileStatement("INSERT INTO LEVEL(_id, GRID, WORDS, POSITION, PACK_ID, FIND_BY, SOLUTION) VALUES (?,?,?,?,?,?,?);");
			break;
		case 400:
			// INSERT OR REPLACE upserts on the PACK_ID key, e.g. inserting pack 5 with status 2
			// replaces an existing pack 5 row.
			insertUpdateStatement = db.compileStatement("INSERT OR REPLACE  INTO PACK_PROGRESSION(PACK_ID, STATUS) VALUES (?,?);");
			break;
		case 500:
			// Replacing deletes the whole old row, so SOLUTION_USED, not listed here, comes back
			// null.
			insertUpdateStatement = db.compileStatement("INSERT OR REPLACE INTO LEVEL_PROGRESSION(LEVEL_ID, STATUS, INDICATIONS) VALUES (?,?,?);");
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		
		db.beginTransaction();
		try {
			// Same match as above, so the statement compiled there is never null here.
			switch (sUriMatcher.match(uri)) {
			case 100:
				for (ContentValues values : valuesArray) {
					// Every value is bound as text and column affinity converts numeric strings; a
					// missing key gives null, which bindString rejects with an exception, aborting
					// the batch.
					insertUpdateStatement.bindString(1, values.getAsString("_id"));
					insertUpdateStatement.bindString(2, values.getAsString("ISO"));
					insertUpdateStatement.bindString(3, values.getAsString("LANGUAGE"));
					insertUpdateStatement.bindString(4, values.getAsString("POSITION"));
	    			insertUpdateStatement.execute();
				}
				// Marked only after every row executed, so a partial batch is never committed.
				db.setTransactionSuccessful();
				break;
			case 200:
				for (ContentValues values : valuesArray) {
					insertUpdateStatement.bindString(1, values.getAsString("_id"));
					insertUpdateStatement.bindString(2, values.getAsString("NAME"));
					insertUpdateStatement.bindString(3, values.getAsString("SIZE"));
					insertUpdateStatement.bindString(4, values.getAsString("POINTS"));
					insertUpdateStatement.bindString(5, values.getAsString("POSITION"));
					insertUpdateStatement.bindString(6, values.getAsString("LOCALE_ID"));
	    			insertUpdateStatement.execute();
				}
				db.setTransactionSuccessful();
				break;
			case 300:
				for (ContentValues values : valuesArray) {
					insertUpdateStatement.bindString(1, values.getAsString("_id"));
					insertUpdateStatement.bindString(2, values.getAsString("GRID"));
					insertUpdateStatement.bindString(3, values.getAsString("WORDS"));
					insertUpdateStatement.bindString(4, values.getAsString("POSITION"));
					insertUpdateStatement.bindString(5, values.getAsString("PACK_ID"));
	    			insertUpdateStatement.bindString(6, values.getAsString("FIND_BY"));
	    			insertUpdateStatement.bindString(7, values.getAsString("SOLUTION"));
	    			insertUpdateStatement.execute();
				}
				db.setTransactionSuccessful();
				break;
			case 400:
				for (ContentValues values : valuesArray) {
					insertUpdateStatement.bindString(1, values.getAsString("PACK_ID"));
					insertUpdateStatement.bindString(2, values.getAsString("STATUS"));
	    			insertUpdateStatement.execute();
				}
				db.setTransactionSuccessful();
				break;
			case 500:
				for (ContentValues values : valuesArray) {
					insertUpdateStatement.bindString(1, values.getAsString("LEVEL_ID"));
					insertUpdateStatement.bindString(2, values.getAsString("STATUS"));
					// INDICATIONS is reset to 0 for every row, whatever the values hold.
					insertUpdateStatement.bindString(3, "0");
	    			insertUpdateStatement.execute();
				}
				db.setTransactionSuccessful();
				break;
			}
		} finally {
			db.endTransaction();
		}
		
		// Returns the input length rather than a count of written rows.
		return valuesArray.length;
	}
	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
