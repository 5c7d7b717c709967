/*
 * Maps an ISO string to a numeric locale id by scanning every row of the locale table.
 */
package word.search.lexicon.sanity.fund.dictionnarydata

import android.database.sqlite.SQLiteDatabase

class LocaleDao(private val database: SQLiteDatabase) {

    fun findLocaleId(iso: String): Int {
        var localeId = 0
        val cursor = database.query("locale", arrayOf("name", "id"), null, null, null, null, null)

        while (cursor.moveToNext()) {
            val name = cursor.getString(cursor.getColumnIndex("name"))
            // The first row whose name starts with iso wins, in unspecified row order; if none
            // matches, 0 is returned.
            if (name.startsWith(iso)) {
                localeId = cursor.getInt(cursor.getColumnIndex("id"))
                break
            }
        }

        cursor.close()
        return localeId
    }
}
