/*
 * Opens the bundled challenges.db asset database at schema version 11, with a forced upgrade that
 * replaces older copies.
 */
package word.search.lexicon.sanity.fund.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ChallengesDatabaseHelper extends SQLiteAssetHelper {

	public ChallengesDatabaseHelper(Context context) {
		super(context, "challenges.db", null, 11);
		setForcedUpgrade();
	}
}
