/*
 * Builds a square letter grid on a background thread and hands it, or null on failure, to a
 * listener through the given Handler. Each of up to 50 attempts clears the grid and, if a start
 * word is given, lays it along a path of touching cells. It then fills the other cells with
 * letters drawn from locale weights and looks up words of the three requested lengths in tries
 * loaded once before the loop. A grid is accepted only when all three lookups return non-null, and
 * their word sets are saved to AppPrefs before the grid is posted.
 */
package word.search.lexicon.sanity.fund.grid

import android.content.Context
import android.os.Handler
import java.util.Random
import kotlin.math.max
import kotlin.math.min
import word.search.lexicon.sanity.fund.AppController
import word.search.lexicon.sanity.fund.challenge.AppPrefs
import word.search.lexicon.sanity.fund.challenge.ChallengeManager
import word.search.lexicon.sanity.fund.challenge.LocaleSettings
import word.search.lexicon.sanity.fund.dictionnarydata.TrieNode
import word.search.lexicon.sanity.fund.dictionnarydata.WordFinder

/**
 * Work starts through Thread.start(). When a start word is given, size must be above zero, because
 * random.nextInt(size) throws otherwise.
 */
class GridGenerator(
    private val size: Int,
    private val handler: Handler,
    private val listener: (Array<CharArray>?) -> Unit,
    private val startWord: String?,
    private val firstLength: Int,
    private val secondLength: Int,
    private val thirdLength: Int
) : Thread() {

    override fun run() {
        var words1: Set<String> = emptySet()
        var words2: Set<String> = emptySet()
        var words3: Set<String> = emptySet()
        var valid = false
        val challengeManager = ChallengeManager.getInstance()
        val context: Context = AppController.getInstance()
        val vocabulary = challengeManager.getWordStore(context)
        val localeDao = challengeManager.getLocaleDao(context)
        // Each cell holds the char '0' as its empty marker; both the start-word walk and the
        // weighted filler test for that marker.
        val grid = Array(size) { CharArray(size) }

        val locale = LocaleSettings.getCurrentLocale()
        val localeId = localeDao.findLocaleId(locale.iso)
        // The choice goes by ISO prefix, so any iso beginning with "fr" or "de" gets that table,
        // and every other locale falls back to defaultWeights.
        val weights = when {
            locale.iso.startsWith("fr") -> frWeights
            locale.iso.startsWith("de") -> deWeights
            else -> defaultWeights
        }

        // The three tries are filled once here and reused by every attempt; only the grid changes
        // between attempts.
        val node1 = TrieNode()
        vocabulary.loadWords(node1, localeId, firstLength)
        val node2 = TrieNode()
        vocabulary.loadWords(node2, localeId, secondLength)
        val node3 = TrieNode()
        vocabulary.loadWords(node3, localeId, thirdLength)

        // The sum is the exclusive bound for the random draw below, so every drawn value falls
        // inside some letter's weight band.
        val totalWeight = weights.sum()
        val random = Random()
        val maxAttempts = 50

        for (attempt in 1..maxAttempts) {
            // Clear grid
            for (row in grid) {
                row.fill('0')
            }

            // Place startWord if provided
            if (startWord != null) {
                // This lowercases with the device default locale, not the locale used for the
                // dictionary.
                val lowered = startWord.lowercase(java.util.Locale.getDefault())
                var currentRow = random.nextInt(size)
                var currentCol = random.nextInt(size)
                grid[currentRow][currentCol] = lowered[0]
                var remaining = lowered.substring(1)
                var step = 0

                while (remaining.isNotEmpty()) {
                    // The step counter is not reset when the walk restarts after a dead end, so
                    // 300 steps are shared across all restarts in this attempt. Passing the limit
                    // posts null and ends the whole run, skipping any remaining attempts.
                    step++
                    if (step > 300) {
                        handler.post { listener(null) }
                        return
                    }

                    // The 3x3 neighbourhood is clipped at the edges. For example, the corner (0,0)
                    // gives rows 0..1 and cols 0..1, which is three neighbours besides itself.
                    val rowStart = max(currentRow - 1, 0)
                    val rowEnd = min(size - 1, currentRow + 1)
                    var emptyCount = 0

                    for (r in rowStart..rowEnd) {
                        val colStart = max(currentCol - 1, 0)
                        val colEnd = min(size - 1, currentCol + 1)
                        for (c in colStart..colEnd) {
                            if (grid[r][c] == '0' && (r != currentRow || c != currentCol)) {
                                emptyCount++
                            }
                        }
                    }

                    // With no free neighbour the partial path cannot go on, so the whole grid is
                    // wiped. This is safe because only the start word has been written so far in
                    // this attempt.
                    if (emptyCount == 0) {
                        // Dead end: clear the grid and start the word again at a new random cell
                        for (row in grid) {
                            row.fill('0')
                        }
                        remaining = lowered.substring(1)
                        currentRow = random.nextInt(size)
                        currentCol = random.nextInt(size)
                        grid[currentRow][currentCol] = lowered[0]
                        continue
                    }

                    // The second scan walks the same cells in the same order as the count. Picking
                    // the targetEmpty-th free neighbour therefore chooses uniformly among them.
                    // For example, with 3 free cells and a draw of 2, the third free cell found
                    // gets the letter.
                    val targetEmpty = random.nextInt(emptyCount)
                    var emptyIndex = 0
                    var placed = false

                    for (r in max(currentRow - 1, 0)..min(size - 1, currentRow + 1)) {
                        for (c in max(currentCol - 1, 0)..min(size - 1, currentCol + 1)) {
                            if (grid[r][c] == '0' && (r != currentRow || c != currentCol)) {
                                if (emptyIndex == targetEmpty) {
                                    grid[r][c] = remaining[0]
                                    remaining = remaining.substring(1)
                                    currentRow = r
                                    currentCol = c
                                    placed = true
                                    break
                                }
                                emptyIndex++
                            }
                        }
                        // Once the letter is placed the scan stops; the count alone can equal
                        // targetEmpty at the end of a row where nothing was placed.
                        if (placed) break
                    }
                }
            }

            // Weighted random letter filling
            for (row in grid) {
                for (col in row.indices) {
                    if (row[col] == '0') {
                        // This uses a cumulative-band lookup. With weights {3, 0, 2} the total is
                        // 5, and a draw of 3 fails band 0..2, skips the empty band of the zero
                        // weight, and lands in 3..4, giving 'c'.
                        val rand = random.nextInt(totalWeight)
                        var cumulative = 0
                        for (i in weights.indices) {
                            cumulative += weights[i]
                            if (rand < cumulative && rand >= cumulative - weights[i]) {
                                // Index i maps to the letter 'a' + i, so each 26-entry table
                                // covers 'a' to 'z'. Entries with weight 0 have an empty band and
                                // are never drawn.
                                row[col] = ('a'.code + i).toChar()
                                break
                            }
                        }
                    }
                }
            }

            // Find words in generated grid
            val found1 = WordFinder.findWords(grid, node1, 10)
            // The lookups are chained, so a null from any of them rejects this grid and the loop
            // moves to the next attempt.
            if (found1 != null) {
                words1 = found1
                val found2 = WordFinder.findWords(grid, node2, 10)
                if (found2 != null) {
                    words2 = found2
                    val found3 = WordFinder.findWords(grid, node3, 10)
                    if (found3 != null) {
                        words3 = found3
                        valid = true
                    }
                }
            }

            if (valid) {
                // The word lists are stored even if the grid is not posted below.
                AppPrefs.saveWordList1(words1)
                AppPrefs.saveWordList2(words2)
                AppPrefs.saveWordList3(words3)
                // The grid is posted only if this thread has not been interrupted. The listener
                // receives the same array instance.
                if (!isInterrupted && isAlive) {
                    handler.post { listener(grid) }
                }
                return
            }
        }

        // Failed after max attempts
        handler.post { listener(null) }
    }

    companion object {
        /**
         * Each table holds 26 weights, one per letter in alphabetical order, and they are read
         * only through the cumulative draw in run().
         */
        private val frWeights = intArrayOf(
            98265, 17192, 31248, 22236, 136654, 13671,
            18044, 11704, 72877, 0, 0,
            39307, 22713, 49544, 49727, 23236,
            0, 71586, 74482, 57175, 39303,
            10823, 0, 3554, 5419, 10850
        )

        private val deWeights = intArrayOf(
            12581, 5263, 3746, 4742, 35073,
            4217, 6884, 6608, 9694, 0, 4469,
            9305, 4757, 14496, 5693, 3073,
            0, 13799, 13046, 16408, 7310,
            1269, 2174, 0, 0, 2447
        )

        private val defaultWeights = intArrayOf(
            21330, 6189, 9946, 12377, 33170, 4451,
            8602, 6431, 20328, 0, 3459,
            15210, 7725, 16716, 16086, 7883,
            0, 20278, 2512, 16632, 9914,
            2880, 3311, 0, 4785, 0
        )
    }
}
