/*
 * Reads the vocabulary table, filtering rows by locale id and word length. containsWord confirms
 * one exact word and also narrows the rows by the code of its first character. loadWords
 * lowercases every word of a given length and adds it to a TrieNode.
 */
package word.search.lexicon.sanity.fund.dictionnarydata

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.util.Locale

class VocabularyReader(private val db: SQLiteDatabase) {

    fun containsWord(word: String, locale: Int): Boolean {
        var found = false
        // The column is compared with a character code, so 'a' gives 97; an empty word throws
        // here.
        val firstLetter = word[0].toInt()

        val cursor = db.query(
            "vocabulary",
            arrayOf("word"),
            "size = ${word.length} AND locale = $locale AND first_letter = $firstLetter",
            null, null, null, null
        )

        while (cursor.moveToNext()) {
            // This match is exact and case-sensitive, whereas loadWords lowercases each word.
            if (cursor.getString(0) == word) {
                found = true
                break
            }
        }

        cursor.close()
        return found
    }

    fun loadWords(dictNode: TrieNode, locale: Int, size: Int) {
        val start = System.currentTimeMillis()

        val cursor = db.query(
            "vocabulary",
            arrayOf("word"),
            "locale = $locale AND size = $size",
            null, null, null, null
        )

        while (cursor.moveToNext()) {
            val word = cursor.getString(0).lowercase(Locale.getDefault())
            dictNode.addWord(word)
        }

        cursor.close()

        val timeToLoad = System.currentTimeMillis() - start
        Log.d("vocabulary", "Temps de création du DictNode: $timeToLoad")
    }
}
