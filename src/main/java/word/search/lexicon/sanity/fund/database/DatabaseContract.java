/*
 * Holds the base content URI that the provider prefixes to the row ids it returns.
 */
package word.search.lexicon.sanity.fund.database;

import android.net.Uri;

public class DatabaseContract {
	public static final Uri CONTENT_URI = Uri.parse("content://word.search.lexicon.sanity.fund.app");
}
