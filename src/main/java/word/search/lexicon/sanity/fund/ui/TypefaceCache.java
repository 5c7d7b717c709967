/*
 * Loads typefaces from app assets by path and keeps each one in a static table, so a name that
 * loaded successfully is reused instead of being created again.
 */
package word.search.lexicon.sanity.fund.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.log.AppLog;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String typeFaceName) {
        // Locking the table makes check, create and put a single step, so two threads cannot both
        // create the same typeface.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(typeFaceName)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), typeFaceName);
                    typefaceCache.put(typeFaceName, t);
                } catch (Exception e) {
                    AppLog.i("Could not get typeface '" + typeFaceName + "' because " + e.getMessage());
                    // A failed load is not cached, so the next call with the same name tries the
                    // asset again; callers must handle null.
                    return null;
                }
            }

            return typefaceCache.get(typeFaceName);
        }
    }
}
