/*
 * Runs a timed word-search challenge for the current locale. It picks the active challenge from a
 * per-locale JSON asset and keeps the player's state in AppPrefs: progress, found and bonus words,
 * the current grid, grid index and hint word. It also asks GridGenerator for each new grid. The
 * only in-memory state is the cached challenge, a database handle and the tier numbers from
 * loadConfig. loadConfig must run before progress or tiers mean anything. updateChallenge resets
 * stored state when the challenge changes; requestGridAsync, the word checks and finishChallenge
 * then drive each grid.
 */
package word.search.lexicon.sanity.fund.challenge

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import word.search.lexicon.sanity.fund.AppController
import word.search.lexicon.sanity.fund.common.EventLogger
import word.search.lexicon.sanity.fund.database.ChallengesDatabaseHelper
import word.search.lexicon.sanity.fund.dictionnarydata.LocaleDao
import word.search.lexicon.sanity.fund.dictionnarydata.VocabularyReader
import word.search.lexicon.sanity.fund.grid.GridGenerator
import word.search.lexicon.sanity.fund.model.Challenge
import word.search.lexicon.sanity.fund.model.ChallengeJson

/**
 * Private constructor, so the single shared instance comes only from getInstance in the companion.
 */
class ChallengeManager private constructor() {

    /**
     * Cached result of getChallengeForDate; filled lazily by getChallenge and replaced on every
     * updateChallenge call.
     */
    private var challenge: Challenge? = null
    private var wordStore: VocabularyReader? = null
    private var localeDao: LocaleDao? = null
    /**
     * Set by openDatabase and reused by getWordStore and getLocaleDao so they can skip opening
     * another connection.
     */
    private var database: SQLiteDatabase? = null

    // Challenge properties
    var tier1Reward: Int = 0
        private set
    var tier2Reward: Int = 0
        private set
    var tier3Reward: Int = 0
        private set
    var duration: Long = 0
        private set
    var tier1Threshold: Int = 0
        private set
    var tier2Threshold: Int = 0
        private set
    var tier3Threshold: Int = 0
        private set
    var baseScore: Int = 0
        private set

    // Accessors and mutators
    fun setProgress(value: Int) {
        // Stored raw; the progress property caps it at tier3Threshold when read back.
        AppPrefs.setChallengeProgress(value)
    }

    fun getChallenge(): Challenge? {
        // Resolves lazily on first use, so the date check and any reset of stored state in
        // updateChallenge happen on that first call.
        if (challenge == null) updateChallenge()
        return challenge
    }

    private fun getStoredGrid(): Array<CharArray>? {
        val data = AppPrefs.getChallengeGrid()
        if (data == null) return null
        val rows = data.split(':')
        // Undoes storeGrid by splitting rows on ':', e.g. "AB:CD" becomes [[A,B],[C,D]]; a null
        // pref means no grid is in progress.
        return Array(rows.size) { rows[it].toCharArray() }
    }

    private fun storeGrid(grid: Array<CharArray>?) {
        if (grid == null) {
            AppPrefs.setChallengeGrid(null)
            return
        }

        // Rows are joined with ':' and the trailing separator is cut below, so a 2x2 grid A,B /
        // C,D is stored as "AB:CD".
        var encoded = ""
        for (row in grid) {
            for (cell in row) {
                encoded += cell
            }
            encoded += ":"
        }

        AppPrefs.setChallengeGrid(encoded.substring(0, encoded.length - 1))
    }

    fun getNextPlayTime(): Long = AppPrefs.getChallengeNextTimePlayTimestamp()

    fun setNextPlayTime(value: Long) = AppPrefs.setChallengeNextTimePlayTimestamp(value)

    /**
     * Capped so points past the top tier never count, e.g. stored 350 with tier3Threshold 300
     * reads as 300. Until loadConfig runs the threshold is 0, so this reads 0.
     */
    val progress: Int get() = minOf(AppPrefs.getChallengeProgress(), tier3Threshold)

    var foundWords: List<String> get() = getDiscoveredWords(); set(value) = setDiscoveredWords(value)

    val bonusFound: List<String> get() = getDiscoveredBonusWords()

    fun getDiscoveredWords(): List<String> {
        val data = AppPrefs.getChallengeFoundWords()
        // Words are stored as one comma-joined string, so a word containing a comma would split in
        // two.
        return data?.split(",") ?: emptyList()
    }

    fun setDiscoveredWords(words: List<String>) {
        var result = ""
        for (word in words) {
            if (result.isNotEmpty()) result += ","
            result += word
        }
        AppPrefs.setChallengeFoundWords(result)
    }

    fun getDiscoveredBonusWords(): List<String> {
        val data = AppPrefs.getChallengeFoundBonusWords()
        return data?.split(",") ?: emptyList()
    }

    fun setDiscoveredBonusWords(words: List<String>) {
        var result = ""
        for (word in words) {
            if (result.isNotEmpty()) result += ","
            result += word
        }
        AppPrefs.setChallengeFoundBonusWords(result)
    }

    fun getChallengeForDate(date: Date): Challenge? {
        val challenges = loadChallenges() ?: return null
        // Parsed with the default time zone, so challenge bounds are read as local device time.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // The first entry whose interval contains the date wins (start inclusive, end exclusive),
        // so overlapping entries resolve by file order.
        for (entry in challenges) {
            val startDate = formatter.parse(entry.start)
            if (startDate.time <= date.time) {
                val endDate = formatter.parse(entry.end)
                if (endDate.time > date.time) {
                    return Challenge(entry, startDate.time, endDate.time)
                }
            }
        }

        return null
    }

    private fun loadChallenges(): Array<ChallengeJson>? {
        val app = AppController.getInstance()
        val locale = LocaleSettings.getCurrentLocale()
        var stream: InputStream? = null

        // A missing asset for the locale raises IOException, which is swallowed; the method then
        // returns null and no challenge is active.
        try {
            stream = app.assets.open("data/challenges_${locale.iso}.json")
        } catch (ignored: IOException) {
        }

        return if (stream != null) {
            InputStreamReader(stream).use { Gson().fromJson(it, Array<ChallengeJson>::class.java) }
        } else {
            null
        }
    }

    fun updateChallenge() {
        val today = Date()
        val targetChallenge = getChallengeForDate(today)
        challenge = targetChallenge

        val previousChallenge = AppPrefs.getChallengeCurrent()
        val hasGrid = getStoredGrid() != null
        val progress = this.progress

        // The close-out runs only when a challenge was recorded, it is no longer today's (or none
        // is active), and some progress exists (a stored grid or progress above zero).
        if (previousChallenge != -1 && (targetChallenge == null || previousChallenge != targetChallenge.id) && (hasGrid || progress > 0)) {
            val attributes = HashMap<String, String>()
            attributes["NbPts"] = progress.toString()

            val tier = when {
                tier1Threshold <= progress && tier2Threshold > progress -> 1
                tier2Threshold <= progress && tier3Threshold > progress -> 2
                progress >= tier3Threshold -> 3
                else -> 0
            }

            attributes["ChallengeLevel"] = tier.toString()
            // The stored index has already been advanced by requestGridAsync, so one is subtracted
            // here.
            attributes["GridNumber"] = (AppPrefs.getChallengeGridIndex() - 1).toString()
            attributes["TutoUsed"] = if (AppPrefs.isChallengeTuto()) "yes" else "no"
            attributes["BonusListUsed"] = AppPrefs.getChallengeBonusListUsed().toString()
            attributes["ClueUsed"] = AppPrefs.getChallengeJokerUsed().toString()

            val avgTime = AppPrefs.getChallengeAvgGridTime() / 1000
            attributes["LengthGrid"] = avgTime.toString()

            // Average seconds up to 300 rate "good", as does anything under 450, since
            // (avg-300)/300 < 0.5. For example, 400 gives 0.33 and "good", while 450 gives 0.5 and
            // "classic". Zero means no grid time was ever recorded.
            val quality = when {
                avgTime == 0L -> "classic"
                avgTime <= 300 -> "good"
                (avgTime.toFloat() - 300f) / 300f < 0.5f -> "good"
                else -> "classic"
            }
            attributes["Mention"] = quality

            // Keeps the id of the challenge just closed so loadSavedChallenge can rebuild it
            // later.
            AppPrefs.setChallengeTmp(previousChallenge)
        }

        if (targetChallenge != null) {
            AppPrefs.setChallengeCurrent(targetChallenge.id)

            // Per-challenge state is wiped only when a different challenge replaces one that was
            // recorded; the first challenge ever (previous -1) keeps whatever is stored.
            if (previousChallenge != -1 && previousChallenge != targetChallenge.id) {
                AppPrefs.setChallengeGridIndex(0)
                setDiscoveredWords(emptyList())
                setDiscoveredBonusWords(emptyList())
                storeGrid(null)
                setProgress(0)
                setNextPlayTime(System.currentTimeMillis())
                AppPrefs.setChallengeBonusListUsed(0)
                AppPrefs.setChallengeTuto(false)
                AppPrefs.setChallengeJokerUsed(0)
            }
        } else {
            AppPrefs.setChallengeCurrent(-1)
        }
    }

    fun openDatabase(context: Context): SQLiteDatabase {
        // A new helper is created on each call and the field is overwritten with its readable
        // database.
        val helper = ChallengesDatabaseHelper(context)
        database = helper.readableDatabase
        return database!!
    }

    fun getWordStore(context: Context): VocabularyReader {
        if (wordStore != null) return wordStore!!
        // Falls back to wrapping the open database, or opening one, when no reader is cached; each
        // such call builds a new VocabularyReader.
        if (database != null) return VocabularyReader(database!!)
        return VocabularyReader(openDatabase(context))
    }

    fun getLocaleDao(context: Context): LocaleDao {
        if (localeDao != null) return localeDao!!
        if (database != null) return LocaleDao(database!!)
        return LocaleDao(openDatabase(context))
    }

    fun isValidWord(context: Context, word: String): Boolean {
        // Words already found, including bonus words, are rejected before any dictionary lookup.
        if ((getDiscoveredWords() + getDiscoveredBonusWords()).contains(word)) return false
        val wordStore = getWordStore(context)
        val localeDao = getLocaleDao(context)
        val currentLocale = LocaleSettings.getCurrentLocale().iso
        // The dictionary is keyed by locale id, so the current locale's ISO code is mapped to that
        // id first.
        val localeId = localeDao.findLocaleId(currentLocale)
        return wordStore.containsWord(word, localeId)
    }

    fun loadConfig() {
        baseScore = 10
        // Milliseconds, since finishChallenge adds it to currentTimeMillis; 14400000 ms is four
        // hours.
        duration = 14400000L

        // One "threshold,reward" pair per tier, tiers separated by ';'
        val tiers = "100,1;200,2;300,5"
        if (tiers.isNotEmpty()) {
            val parts = tiers.split(";")
            // Tiers are set only when there are exactly three "threshold,reward" pairs; otherwise
            // all keep their previous values (0 on first call).
            if (parts.size == 3) {
                for (i in 0 until 3) {
                    val values = parts[i].split(",")
                    if (values.size == 2) {
                        when (i) {
                            0 -> {
                                tier1Threshold = values[0].toInt()
                                tier1Reward = values[1].toInt()
                            }
                            1 -> {
                                tier2Threshold = values[0].toInt()
                                tier2Reward = values[1].toInt()
                            }
                            2 -> {
                                tier3Threshold = values[0].toInt()
                                tier3Reward = values[1].toInt()
                            }
                        }
                    }
                }
            }
        }
    }

    fun finishChallenge() {
        // Running average, not a true mean: with an average of 200 and a grid time of 400 the new
        // average is 300. Later grids therefore weigh more.
        val currentAvg = AppPrefs.getChallengeAvgGridTime()
        if (currentAvg == 0L) {
            AppPrefs.setChallengeAvgGridTime(AppPrefs.getChallengeGridTime())
        } else {
            AppPrefs.setChallengeAvgGridTime((currentAvg + AppPrefs.getChallengeGridTime()) / 2)
        }

        storeGrid(null)

        val challengeData = getChallenge()
        if (challengeData != null) {
            // Challenge bonus words found in this grid move to the persistent bonus list before
            // the found list is cleared below.
            for (bonus in getDiscoveredWords()) {
                if (challengeData.bonusWords.contains(bonus)) {
                    setDiscoveredBonusWords(getDiscoveredBonusWords() + bonus)
                }
            }
        }

        setDiscoveredWords(emptyList())
        // The next grid unlocks one duration after finishing; the resulting time is passed to
        // EventLogger.
        setNextPlayTime(System.currentTimeMillis() + duration)
        EventLogger.getInstance().logEvent(1, getNextPlayTime(), null)
    }

    fun getWordLengths(gridIndex: Int): IntArray {
        val challengeData = getChallenge() ?: return IntArray(0)
        // Lengths grow with the grid index: 1-3 use 4/5/6, 4-6 use 5/6/7, 10 is special and every
        // other index uses 6/7/8.
        return when {
            gridIndex <= 3 -> intArrayOf(4, 5, 6)
            gridIndex <= 6 -> intArrayOf(5, 6, 7)
            gridIndex == 10 -> {
                // For grid 10 the first bonus word sets the lengths; a 4-letter first word gives
                // [4,6,7], while 5 to 7 letters give [5,6,7]. An empty array tells
                // requestGridAsync not to build a grid.
                val words = challengeData.bonusWords + getDiscoveredBonusWords()
                if (words.isNotEmpty()) {
                    val length = words[0].length
                    if (length == 5 || length == 6 || length == 7) {
                        intArrayOf(5, 6, 7)
                    } else {
                        intArrayOf(length, 6, 7)
                    }
                } else {
                    IntArray(0)
                }
            }
            else -> intArrayOf(6, 7, 8)
        }
    }

    fun isLengthNeeded(length: Int): Boolean {
        val gridIndex = AppPrefs.getChallengeGridIndex()
        val lengths = getWordLengths(gridIndex)
        // Only the three lengths of the current grid can ever be needed.
        if (length != lengths[0] && length != lengths[1] && length != lengths[2]) return false

        var found = 0
        for (word in getDiscoveredWords()) {
            if (word.length == length) found++
        }

        // A hint word still being revealed counts as found, so no second hint is chosen for the
        // same length.
        if (AppPrefs.getJokerWord() != null) found++

        val priority = when (length) {
            lengths[0] -> 1
            lengths[1] -> 2
            else -> 3
        }

        // Example on grid 1 (lengths 4/5/6): a 4-letter word is priority 1 with quota 5. Four
        // found words of that length plus a pending hint make 5, so it is no longer needed.
        return found < getQuota(gridIndex, priority)
    }

    fun isComplete(): Boolean {
        val gridIndex = AppPrefs.getChallengeGridIndex()
        // Total found must equal the sum of the three quotas, e.g. grid 1 needs 5+3+1 = 9 words.
        return getDiscoveredWords().size == getQuota(gridIndex, 1) + getQuota(gridIndex, 2) + getQuota(gridIndex, 3)
    }

    fun nextHint(): String? {
        // The indication is consumed up front and refunded at the end if no hint can be produced.
        if (!HintManager.consumeIndications(1)) return null

        val activeJoker = AppPrefs.getJokerWord()
        if (activeJoker != null) {
            val usedLetters = AppPrefs.getJokerLettersCount()
            // Each call reveals one more letter. When all but the last letter have been shown, the
            // word counts as found and the hint is cleared, but the word is still returned this
            // time.
            if (usedLetters == activeJoker.length - 1) {
                setDiscoveredWords(getDiscoveredWords() + activeJoker)
                AppPrefs.setJokerWord(null)
            } else {
                AppPrefs.setJokerLettersCount(usedLetters + 1)
            }
            return activeJoker
        }

        val gridIndex = AppPrefs.getChallengeGridIndex()
        val lengths = getWordLengths(gridIndex)
        // Checks lengths in priority order, so a shortfall in the shortest length is hinted first.
        for (i in 0..2) {
            if (isLengthNeeded(lengths[i])) {
                val candidates = when (i) {
                    0 -> AppPrefs.getWordList1()
                    1 -> AppPrefs.getWordList2()
                    else -> AppPrefs.getWordList3()
                }

                if (candidates != null) {
                    val foundWords = getDiscoveredWords()
                    // Picks the first candidate not already found and stores it uppercased.
                    val upper = (candidates - foundWords).toList()[0].uppercase(Locale.getDefault())
                    AppPrefs.setJokerWord(upper)
                    AppPrefs.setJokerLettersCount(1)

                    // The hint's slot is the count of found words of the same length, i.e. the
                    // next free place for that length.
                    val position = foundWords.count { it.length == upper.length }
                    AppPrefs.setJokerWordPosition(position)
                    return upper
                }
            }
        }

        HintManager.addIndications(1)
        return null
    }

    fun loadSavedChallenge(): Challenge? {
        val savedId = AppPrefs.getChallengeTmp()
        if (savedId != -1) {
            val inputStream = AppController.getInstance().assets.open("data/challenges_${LocaleSettings.getCurrentLocale().iso}.json")
            val challenges = InputStreamReader(inputStream).use { Gson().fromJson(it, Array<ChallengeJson>::class.java) }
            for (c in challenges) {
                if (c.id == savedId) {
                    // Start and end times are not known here, so they are set to 0.
                    return Challenge(c, 0, 0)
                }
            }
        }
        return null
    }

    /**
     * Per-grid word counts for each length slot, e.g. grid 5 asks for 5, 5 and 3 words. Any
     * priority outside 1-3 gets 0.
     */
    fun getQuota(gridIndex: Int, priority: Int): Int {
        return when (priority) {
            1 -> if (gridIndex == 9 || gridIndex == 10) 4 else 5
            2 -> when (gridIndex) {
                3, 8 -> 4
                4, 5 -> 5
                6 -> 2
                else -> 3
            }
            3 -> when (gridIndex) {
                1, 6, 9 -> 1
                5, 8 -> 3
                else -> 2
            }
            else -> 0
        }
    }

    /**
     * Linear from 98 at 300 down to 90 at 600, e.g. 450 gives (150/300)*-8+98 = 94.
     */
    fun getScoreForTime(time: Long): Float {
        if (time <= 300) return 98f
        if (time >= 600) return 90f
        return (((time - 300).toFloat() / 300f) * -8f + 98f)
    }

    fun isBonusWord(word: String): Boolean {
        // Without an active challenge no word counts as a bonus.
        val challengeData = getChallenge() ?: return false
        val bonusWords = challengeData.bonusWords ?: return false
        // Words found in this grid no longer count, so a bonus word scores once per grid.
        val allWords = bonusWords + getDiscoveredBonusWords() - getDiscoveredWords()
        return allWords.contains(word)
    }

    fun requestGridAsync(callback: (Array<CharArray>?) -> Unit) {
        val challengeData = getChallenge() ?: return callback(null)
        val storedGrid = getStoredGrid()

        // A grid saved from an unfinished session is returned at once, on the caller's thread,
        // without advancing the index.
        if (storedGrid != null) {
            callback(storedGrid)
            return
        }

        var index = AppPrefs.getChallengeGridIndex()
        // The index stops at 10, so every grid after the tenth reuses grid 10's lengths and
        // quotas.
        if (index < 10) index++

        val lengths = getWordLengths(index)
        if (lengths.size != 3) return callback(null)

        var word: String? = null
        // A seed word is placed on grid 10 and on odd indexes, e.g. 3 gives 4 % 2 == 0. It is the
        // first known word matching lengths[0], then lengths[1], then lengths[2].
        if (index == 10 || (index + 1) % 2 == 0) {
            val allWords = challengeData.bonusWords + getDiscoveredBonusWords() + getDiscoveredWords()
            val candidate = allWords.firstOrNull { it.length == lengths[0] }

            if (candidate != null) {
                word = candidate
            } else {
                val fallback = allWords.firstOrNull { it.length == lengths[1] }
                if (fallback != null) {
                    word = fallback
                } else {
                    val finalFallback = allWords.firstOrNull { it.length == lengths[2] }
                    if (finalFallback != null) {
                        word = finalFallback
                    }
                }
            }
        }

        // Board side grows with the index: 1-2 give 4, 3-5 give 5, 6-8 give 6 and 9-10 give 7.
        val size = when {
            index <= 2 -> 4
            index <= 5 -> 5
            index <= 8 -> 6
            else -> 7
        }

        val generator = GridGenerator(
            size,
            Handler(),
            { grid ->
                if (grid != null) {
                    // The new index and grid are saved only when generation succeeds, so a failed
                    // attempt retries the same index next time.
                    AppPrefs.setChallengeGridIndex(index)
                    storeGrid(grid)
                }
                callback(grid)
            },
            word,
            lengths[0],
            lengths[1],
            lengths[2]
        )
        generator.start()
    }

    companion object {
        @Volatile
        private var instance: ChallengeManager? = null

        fun getInstance(): ChallengeManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: ChallengeManager().also { instance = it }
            }
        }
    }
}
