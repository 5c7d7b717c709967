/*
 * Runs one challenge round of the word-search game. GameView reports the letters the player drags
 * across, and this activity checks each finished selection against ChallengeManager. Accepted
 * words go into three word lists keyed by word length, and each one advances a capped progress
 * score that grants hint credits at three tier thresholds. Shared state lives outside the
 * activity: ChallengeManager holds found words and progress, AppPrefs holds the joker word with
 * its reserved slot and revealed-letter count, and HintManager holds hint credits. Word-list views
 * are found through generated resource names such as word_list_<position>_<list>, so the layout
 * must define every id those strings can produce.
 */
package word.search.lexicon.sanity.fund

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.ads.helper.AdsHelper
import com.ads.helper.RewardedStateListener

import word.search.lexicon.sanity.fund.challenge.AppPrefs
import word.search.lexicon.sanity.fund.challenge.ChallengeManager
import word.search.lexicon.sanity.fund.challenge.HintManager
import word.search.lexicon.sanity.fund.challenge.SoundManager
import word.search.lexicon.sanity.fund.common.EventLogger
import word.search.lexicon.sanity.fund.customview.ChallengeProgressBar
import word.search.lexicon.sanity.fund.customview.GameView
import word.search.lexicon.sanity.fund.dialog.ChallengeWordsDialog
import word.search.lexicon.sanity.fund.dialog.HelpDialog
import word.search.lexicon.sanity.fund.dialog.TutoDialog
import word.search.lexicon.sanity.fund.listener.GameEventListener
import word.search.lexicon.sanity.fund.receiver.RewardedVideoBroadcastReceiver
import word.search.lexicon.sanity.fund.ui.AppUtils

/**
 * Acts as the GameView callback, the help-dialog listener and the rewarded-ad listener, so game
 * input, dialogs and ad rewards all come back through this one activity.
 */
class ChallengeGameActivity : InAppActivity(), GameView.GameViewCallback, GameEventListener, RewardedStateListener {

    private lateinit var gameView: GameView
    private lateinit var wordTypedPreviewTextView: TextView
    private lateinit var progressLabel: TextView
    private lateinit var progressMaxLabel: TextView
    private lateinit var progressSeparator: View
    private lateinit var progressBar: ChallengeProgressBar
    private lateinit var backBtn: ImageView
    private lateinit var fadeInTypedWordAnimation: AnimatorSet
    private lateinit var fadeOutTypedWordAnimation: AnimatorSet
    /**
     * Set on every resume; recordPlayTime adds the time elapsed since this mark to the stored grid
     * time.
     */
    private var startTimeMillis = 0L
    /**
     * Set by animateWordToGrid once ChallengeManager reports completion; it makes the word paths
     * open the finish screen, and it makes onPause skip recording because the finish path has
     * already recorded the time.
     */
    private var challengeCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_challenge_game)
        super.onCreate(savedInstanceState)
        gameView = findViewById(R.id.game_view)

        wordTypedPreviewTextView = findViewById(R.id.word_typed_preview_label)

        val tutoIv = findViewById<ImageView>(R.id.tuto_iv)
        tutoIv.drawable// preload tuto image

        backBtn = findViewById(R.id.back_btn)
        backBtn.setOnClickListener { finish() }

        // The listener is registered before caching so that onRewardLoaded and onRewarded reach
        // this activity; onCreditsChanged then paints the current hint count.
        AdsHelper.setRewardedStateListener(this)
        AdsHelper.cacheRewarded()
        onCreditsChanged()

        // Help / Joker button
        findViewById<View>(R.id.ib_help).setOnClickListener {
            // Get a word of the challenge to show
            var wordToShow: String? = ChallengeManager.getInstance().nextHint()
            // A null hint means no joker is available, and the else branch opens the help dialog
            // instead.
            if (wordToShow != null) {
                // Each joker use is counted before the word is shown, whether it reveals letters
                // or a whole word.
                AppPrefs.setChallengeJokerUsed(AppPrefs.getChallengeJokerUsed() + 1)
                onCreditsChanged()

                // Determine the word slot (word-list header) for this word
                val lengths = ChallengeManager.getInstance().getWordLengths(AppPrefs.getChallengeGridIndex())
                val wordLength = wordToShow.length
                // A word goes into list 1 if its length matches the first configured length, list
                // 2 if it matches the second, and list 3 otherwise; with lengths {4, 5, 6}, a
                // 5-letter word lands in list 2.
                val jokerListIndex = when (wordLength) {
                    lengths[0] -> 1
                    lengths[1] -> 2
                    else -> 3
                }

                // If the joker word has not been found yet
                if (wordToShow == AppPrefs.getJokerWord()) {
                    // When the hint is the current joker word, only its revealed letters are drawn
                    // in its reserved row; the word is not added to foundWords and progress is
                    // unchanged.
                    showHintLetters(wordToShow, wordToShow.length, AppPrefs.getJokerWordPosition(), AppPrefs.getJokerLettersCount(), jokerListIndex)
                } else {
                    // Showing a fully complete word: the progression bar must be updated
                    val bonusWords = ChallengeManager.getInstance().getChallenge()?.bonusWords
                    val isBonus = bonusWords != null && bonusWords.contains(wordToShow)
                    val wordListIndex = when (wordToShow.length) {
                        lengths[0] -> 1
                        lengths[1] -> 2
                        else -> 3
                    }
                    // The stored joker position is zero-based, while the word_list view ids start
                    // at 1.
                    val wordPosition = AppPrefs.getJokerWordPosition() + 1

                    // Add the word in the word list
                    setWordListText(wordListIndex, wordPosition, wordToShow)

                    // Trigger an animation to add this word into the grid.
                    animateWordToGrid(wordToShow, if (isBonus) ChallengeManager.getInstance().baseScore else 1, isBonus) {
                        SoundManager.getInstance().playOk()
                    }
                    // Play time is recorded here because onPause skips recording once
                    // challengeCompleted is true.
                    if (challengeCompleted) {
                        recordPlayTime()
                        val intent = Intent(this, ChallengeGridFinishActivity::class.java)
                        startActivity(intent)
                        ChallengeManager.getInstance().finishChallenge()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            } else {
                // if no joker left, show help dialog
                showHelp()
            }
        }

        val challengeManager = ChallengeManager.getInstance()
        // updateProgress also assigns the lateinit progress views, so it must run before the fade
        // animators below reference them.
        updateProgress(challengeManager)

        val gameView = findViewById<GameView>(R.id.game_view)

        // Hand the grid data to the game view
        ChallengeManager.getInstance().requestGridAsync { gridData ->
            gameView.setGameData(gridData)
        }
        gameView.setOnGameViewCallback(this)

        challengeManager.getChallenge()?.let { challenge ->
            findViewById<ImageView>(R.id.challenge_btn_image).setImageResource(challenge.iconId)
        }

        // show words of challenge
        findViewById<View>(R.id.challenge_click_view).setOnClickListener {
            // Both dialogs share one tag, so only one can be open at a time; a tap while one is
            // showing is neither counted nor shown.
            val existing = supportFragmentManager.findFragmentByTag("help_dialog_fragment")
            if (existing == null) {
                AppPrefs.setChallengeBonusListUsed(AppPrefs.getChallengeBonusListUsed() + 1)
                ChallengeWordsDialog.Factory.newInstance().show(supportFragmentManager, "help_dialog_fragment")
            }
        }

        // show help screen
        findViewById<View>(R.id.help_fl).setOnClickListener {
            val existing = supportFragmentManager.findFragmentByTag("help_dialog_fragment")
            if (existing == null) {
                // Opening help marks the challenge tutorial as seen.
                AppPrefs.setChallengeTuto(true)
                HelpDialog.newInstance(true).show(supportFragmentManager, "help_dialog_fragment")
            }
        }

        val mainBg = findViewById<View>(R.id.main_bg)
        // View heights are zero before layout, so sizing waits for the first pre-draw pass, when
        // gameView and the footer have been measured.
        gameView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A quarter of the game height left after removing the header, the footer button
                // and one spacing; for example, 1000 px minus 300 px of those dimensions gives 175
                // px.
                val availableGameHeight = (gameView.height -
                        resources.getDimension(R.dimen.header_height_game) -
                        resources.getDimension(R.dimen.game_height_footer_btn) -
                        resources.getDimension(R.dimen.spacing_10)) * 0.25f

                val image =
                    resources.getDimension(R.dimen.spacing_9) +
                    AppUtils.dpToPx(4f) +
                    Math.round(availableGameHeight + resources.getDimension(R.dimen.spacing_3))

                // The background covers the footer plus the computed image band; the sum is
                // truncated to whole pixels.
                val height = findViewById<View>(R.id.footer_rl).height +
                             image
                mainBg.layoutParams.height = height.toInt()

                // The word lists are filled here, once, after layout, so styleWordList sees
                // measured title views.
                populateWordLists()

                // Removing the listener makes this sizing run only once; returning true lets the
                // current frame draw.
                gameView.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        //Create animations to smoothly switch between the progress bar and the word being typed
        val animatorsList: MutableList<Animator> = ArrayList()
        // The fade-in shows the typed word while hiding the progress bar, its labels and the back
        // button, all over 250 ms.
        animatorsList.add(ObjectAnimator.ofFloat(wordTypedPreviewTextView, View.ALPHA, 0f, 1f))
        animatorsList.add(ObjectAnimator.ofFloat(progressLabel, View.ALPHA, 1f, 0f))
        animatorsList.add(ObjectAnimator.ofFloat(progressMaxLabel, View.ALPHA, 1f, 0f))
        animatorsList.add(ObjectAnimator.ofFloat(progressSeparator, View.ALPHA, 1f, 0f))
        animatorsList.add(ObjectAnimator.ofFloat(progressBar, View.ALPHA, 1f, 0f))
        animatorsList.add(ObjectAnimator.ofFloat(backBtn, View.ALPHA, 1f, 0f))
        fadeInTypedWordAnimation = AnimatorSet()
            .apply {
                duration = 250
                playTogether(animatorsList)
            }

        // The same list is refilled with the reverse fades to build the fade-out set.
        animatorsList.clear()
        animatorsList.add(ObjectAnimator.ofFloat(wordTypedPreviewTextView, View.ALPHA, 1f, 0f))
        animatorsList.add(ObjectAnimator.ofFloat(progressLabel, View.ALPHA, 0f, 1f))
        animatorsList.add(ObjectAnimator.ofFloat(progressMaxLabel, View.ALPHA, 0f, 1f))
        animatorsList.add(ObjectAnimator.ofFloat(progressSeparator, View.ALPHA, 0f, 1f))
        animatorsList.add(ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0f, 1f))
        animatorsList.add(ObjectAnimator.ofFloat(backBtn, View.ALPHA, 0f, 1f))
        fadeOutTypedWordAnimation = AnimatorSet()
            .apply {
                duration = 250
                playTogether(animatorsList)
            }

    }

    private fun showHintLetters(wordToShow: String, wordLength: Int, hintPosition: Int, hintLettersToShow: Int, wordListIndex: Int) {
        // styleWordList calls this for every list with that list's length, so the joker row is
        // drawn only in the list whose length matches the joker word.
        if (wordToShow.length == wordLength) {
            // Show the revealed letters followed by placeholders
            val wordPosition = hintPosition + 1
            val labelView = findViewById<TextView>(resources.getIdentifier("word_list_${wordPosition}_${wordListIndex}", "id", packageName))
            // hintLettersToShow must not exceed the word length; for a 6-letter joker with 2
            // revealed letters, the label shows the first 2 letters followed by 4 placeholders.
            val partialHint = wordToShow.substring(0, hintLettersToShow)
            var hint = partialHint
            for (letterNum in hintLettersToShow until wordLength) {
                hint += "\u25cf"
            }
            labelView.text = hint
        }
    }

    private fun updateProgress(challengeManager: ChallengeManager) {
        progressBar = findViewById<ChallengeProgressBar>(R.id.progress_bar).apply {
            // The bar, its tier marks and the labels are all fractions of tier3Threshold; e.g.
            // progress 6 with tier3Threshold 12 fills half the bar, and tier1Threshold 4
            // puts the first mark at one third.
            progress = challengeManager.progress / challengeManager.tier3Threshold.toFloat()
            separator1 = challengeManager.tier1Threshold / challengeManager.tier3Threshold.toFloat()
            separator2 = challengeManager.tier2Threshold / challengeManager.tier3Threshold.toFloat()
        }
        progressLabel = findViewById<TextView>(R.id.progress_label).apply {
            this.text = challengeManager.progress.toString()
            // Progress is capped at tier3Threshold by animateWordToGrid, so equality means the bar
            // is full and the label takes the highlight color.
            if (challengeManager.progress == challengeManager.tier3Threshold) {
                setTextColor(Color.parseColor("#ffc800"))
            }
        }
        progressSeparator = findViewById<View>(R.id.progress_separator)
        progressMaxLabel = findViewById<TextView>(R.id.progress_max_label).apply {
            this.text = challengeManager.tier3Threshold.toString()
        }
    }

    override fun onSelectionChanged(word: String?) {
        SoundManager.getInstance().playTail()
        // The visibility check makes the fade run only on the first selection change of a drag,
        // not for every added letter.
        if (wordTypedPreviewTextView.visibility != View.VISIBLE) {
            fadeInTypedWordAnimation.start()
            wordTypedPreviewTextView.visibility = View.VISIBLE
        }
        wordTypedPreviewTextView.text = word
    }

    override fun onSelectionEnded(word: String?) {
        // A null or empty selection is ignored: the preview stays visible and the grid is not
        // reset.
        if (word != null && word.isNotEmpty()) {
            SoundManager.getInstance().resetTail()
            if (wordTypedPreviewTextView.visibility != View.INVISIBLE) {
                fadeOutTypedWordAnimation.start()
                wordTypedPreviewTextView.visibility = View.INVISIBLE
            }

            val challengeManager = ChallengeManager.getInstance()
            val lengthValid = challengeManager.isLengthNeeded(word.length)

            val jokerWord: String? = AppPrefs.getJokerWord()

            val bonusWord = challengeManager.isBonusWord(word)

            // Bonus words are accepted without the isValidWord dictionary check.
            if (bonusWord || challengeManager.isValidWord(this, word)) {
                // The joker counts as revealed for any accepted word that begins with the joker's
                // revealed prefix, not only for the joker word itself.
                val jokerRevealed: Boolean = if (jokerWord != null) {
                    val jokerWordRevealedLetters = jokerWord.substring(0, AppPrefs.getJokerLettersCount())
                    word.startsWith(jokerWordRevealedLetters)
                } else {
                    false
                }

                // A word of an unneeded length is still placed when it matches the joker prefix,
                // and it then takes the joker's reserved row.
                if (lengthValid || jokerRevealed) {
                    // Slots must be computed before the word is added to foundWords, because the
                    // next free row is derived from the count of found words of the same length.
                    val slots = computeWordSlots(word)
                    computeWordSlots(word)
                    val wordListIndex = slots[0]
                    val wordPosition = slots[1]

                    // validate the word
                    challengeManager.foundWords = challengeManager.foundWords + word

                    // remove the joker as word
                    if (jokerRevealed) {
                        // Clearing the joker frees its reserved row, so later slot computations
                        // stop skipping it.
                        AppPrefs.setJokerWord(null)
                    }

                    // lock input until the animation completes
                    gameView.lockInput()

                    // Add the word in the word list once the animation ends
                    animateWordToGrid(word, if (bonusWord) challengeManager.baseScore else 1, true) {
                        setWordListText(wordListIndex, wordPosition, word)
                        SoundManager.getInstance().playOk()

                        if (challengeCompleted) {
                            recordPlayTime()
                            val intent = Intent(this, ChallengeGridFinishActivity::class.java)
                            startActivity(intent)
                            challengeManager.finishChallenge()
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            gameView.unlockInput()
                        }
                    }
                } else {
                    // word length is not good
                    resetGameView()
                }
            } else {
                // A rejected word that is already in foundWords just clears the selection; any
                // other rejection plays the failure sound and shakes the word.
                if (challengeManager.foundWords.contains(word)) {
                    // word already found
                    resetGameView()
                } else {
                    // if word not found, show as invalid
                    SoundManager.getInstance().playFailed()
                    gameView.shakeWrongWord()
                }
            }
        }
    }

    private fun resetGameView() {
        gameView.clearTouchPosition()
        // Detaching the end listener means the onWordFound call below has no word-list callback to
        // run.
        gameView.setOnWordAnimationEndListener(null)
        gameView.onWordFound(null, 0)
    }

    /**
     * onEnd: typically to append the word to the correct word_list
     */
    private fun animateWordToGrid(word: String, bonusPoints: Int, addToGrid: Boolean, onEnd: () -> Unit) {
        val challengeManager = ChallengeManager.getInstance()
        // This uses the same length-to-list mapping as computeWordSlots, so the animation starts
        // from the title of the list the word will be written to.
        val gridIndex = AppPrefs.getChallengeGridIndex()
        val lengths: IntArray = challengeManager.getWordLengths(gridIndex)
        val wordListIndex = when (word.length) {
            lengths[0] -> 1
            lengths[1] -> 2
            else -> 3
        }
        // Set start position to the word_list title position
        val wordListTitle = findViewById<View?>(resources.getIdentifier("word_list_title_${wordListIndex}", "id", packageName))
        // The touch position is set to the centre of the list title; if the layout has no such
        // title, the previous touch position is kept.
        if (wordListTitle != null) {
            val titleX = wordListTitle.x + (wordListTitle.width / 2f)
            val titleY = wordListTitle.y + (wordListTitle.height / 2f)
            gameView.setTouchPosition(titleX, titleY)
        }
        // The listener must be set before onWordFound, which starts the word animation that ends
        // by calling onEnd.
        gameView.setOnWordAnimationEndListener(onEnd)
        gameView.onWordFound(null, 0)

        // update the challenge progress
        val oldProgress = challengeManager.progress
        // Progress is capped at tier3Threshold; with progress 10, threshold 12 and a bonus of 5,
        // the new value is 12, and at the cap no rewards or milestone follow.
        val newProgress = Math.min(challengeManager.tier3Threshold, oldProgress + bonusPoints)
        if (newProgress > oldProgress) {
            // oldProgress + 1 <= threshold means the tier was not reached before, so each reward is
            // granted at most once.
            if (oldProgress+1 <= challengeManager.tier1Threshold && newProgress >= challengeManager.tier1Threshold) {
                HintManager.addIndications(challengeManager.tier1Reward)
            }
            if (oldProgress+1 <= challengeManager.tier2Threshold && newProgress >= challengeManager.tier2Threshold) {
                HintManager.addIndications(challengeManager.tier2Reward)
            }
            if (oldProgress+1 <= challengeManager.tier3Threshold && newProgress >= challengeManager.tier3Threshold) {
                HintManager.addIndications(challengeManager.tier3Reward)
            }
            // The hint counter is repainted after the rewards are added, so newly granted credits
            // appear at once.
            onCreditsChanged()
            challengeManager.setProgress(newProgress)
            if (challengeManager.progress >= challengeManager.tier3Threshold) {
                // This branch runs only when progress grew, so with the cap the milestone is
                // logged once, on the word that reaches tier3Threshold.
                EventLogger.instance.logMilestone(3)
            }
        }

        // Completion is checked on every call, even when progress did not change.
        if (challengeManager.isComplete()) {
            // mark the challenge as completed
            challengeCompleted = true
        }
        // The bar, marks and labels are redrawn from the updated ChallengeManager values.
        updateProgress(challengeManager)
    }

    /**
     * Returns the word list index and the 1-based position of the word in that list
     */
    private fun computeWordSlots(word: String): IntArray {
        val gridIndex = AppPrefs.getChallengeGridIndex()
        val challengeManager = ChallengeManager.getInstance()
        // The current word is not yet in foundWords when this is called from onSelectionEnded.
        val words = challengeManager.foundWords

        // If the word complies with the current joker word, its position is fixed
        val jokerWord: String? = AppPrefs.getJokerWord()
        val jokerRevealed: Boolean = if (jokerWord != null) {
            val jokerWordRevealedLetters = jokerWord.substring(0, AppPrefs.getJokerLettersCount())
            word.startsWith(jokerWordRevealedLetters)
        } else {
            false
        }
        // A word matching the joker prefix goes into the joker's reserved row, converted from the
        // zero-based stored position.
        if (jokerRevealed) {
            val wordListIndex = when (word.length) {
                challengeManager.getWordLengths(gridIndex)[0] -> 1
                challengeManager.getWordLengths(gridIndex)[1] -> 2
                else -> 3
            }
            val wordPosition = AppPrefs.getJokerWordPosition() + 1
            return intArrayOf(wordListIndex, wordPosition)
        }

        // The number of found words with the same length is the zero-based index of the next free
        // row.
        var wordPosition = words.filter { w -> w.length == word.length }.size
        // Skip the slot reserved for the joker word of the same length
        if (jokerWord != null && jokerWord.length == word.length) {
            // If the joker's reserved row is at or before that index, it is skipped; with a
            // 5-letter joker at position 1 and one 5-letter word found, the index becomes 2 and
            // the word goes in row 3.
            if (wordPosition >= AppPrefs.getJokerWordPosition()) {
                wordPosition++
            }
        }
        val quotas = challengeManager.getWordLengths(gridIndex)
        val wordListIndex = when (word.length) {
            quotas[0] -> 1
            quotas[1] -> 2
            else -> 3
        }
        return intArrayOf(wordListIndex, wordPosition + 1)
    }

    override fun onResume() {
        super.onResume()
        // The timer restarts on each resume, so background time is never added to play time.
        startTimeMillis = System.currentTimeMillis()

        // A rewarded ad is cached again on each resume so one is ready when the player asks for
        // hints.
        AdsHelper.cacheRewarded()
    }

    override fun onPause() {
        super.onPause()
        // After completion, the finish path has already recorded the time, so it is not added
        // twice.
        if (!challengeCompleted) {
            recordPlayTime()
        }
    }

    private fun recordPlayTime() {
        // Adds the time since the last resume to the stored total for this grid.
        AppPrefs.setChallengeGridTime(AppPrefs.getChallengeGridTime() + (System.currentTimeMillis() - startTimeMillis))
    }

    override fun onLevelProgress(isStarted: Boolean, isPaused: Boolean) {
    }

    /**
     * Shows a found word in its word list
     */
    private fun setWordListText(wordListIndex: Int, wordPosition: Int, word: String) {
        // Row and list numbers form the view id, and the text color comes from the
        // challenge_word_list_<list> color resource.
        val wordListView = findViewById<TextView>(resources.getIdentifier("word_list_${wordPosition}_${wordListIndex}", "id", packageName))
        wordListView.text = word
        applyBonusIcon(wordListView, word)
        wordListView.setTextColor(ResourcesCompat.getColor(wordListView.resources, wordListView.resources.getIdentifier("challenge_word_list_${wordListIndex}", "color", packageName), null))
    }

    private fun populateWordLists() {
        val challengeManager = ChallengeManager.getInstance()
        val foundWords = challengeManager.foundWords
        val gridIndex = AppPrefs.getChallengeGridIndex()

        // word lengths of each list
        val lengths: IntArray = challengeManager.getWordLengths(gridIndex)
        // Found words are grouped into sets keyed by the three list lengths; words of any other
        // length are not shown.
        val wordsByNumLetters: SparseArray<MutableSet<String>> = SparseArray<MutableSet<String>>().apply {
            put(lengths[0], mutableSetOf())
            put(lengths[1], mutableSetOf())
            put(lengths[2], mutableSetOf())
        }

        for (word in foundWords) {
            val len = word.length
            // indexOfKey is negative for lengths that are not one of the three lists.
            if (wordsByNumLetters.indexOfKey(len) >= 0) {
                wordsByNumLetters[len].add(word)
            }
        }

        // Joker word
        val jokerWord: String? = AppPrefs.getJokerWord()
        val jokerRevealedLetters: Int = AppPrefs.getJokerLettersCount()
        val jokerWordPosition: Int = AppPrefs.getJokerWordPosition()
        AppPrefs.getChallengeFoundWords()
        AppPrefs.getJokerWord()
        AppPrefs.getChallengeFoundBonusWords()

        // The quota from ChallengeManager sets how many rows list 1 fills with words or
        // placeholders; the same holds for lists 2 and 3.
        styleWordList(1, wordsByNumLetters[lengths[0]], lengths[0], challengeManager.getQuota(gridIndex, 1),
            ResourcesCompat.getColor(resources, R.color.challenge_word_list_1, null),
            jokerWord, jokerWordPosition, jokerRevealedLetters
        )

        styleWordList(2, wordsByNumLetters[lengths[1]], lengths[1], challengeManager.getQuota(gridIndex, 2),
            ResourcesCompat.getColor(resources, R.color.challenge_word_list_2, null),
            jokerWord, jokerWordPosition, jokerRevealedLetters
        )

        styleWordList(3, wordsByNumLetters[lengths[2]], lengths[2], challengeManager.getQuota(gridIndex, 3),
            ResourcesCompat.getColor(resources, R.color.challenge_word_list_3, null),
            jokerWord, jokerWordPosition, jokerRevealedLetters
        )
    }

    /**
     * Fills the word list [wordListIndex] with the found words and placeholders
     */
    private fun styleWordList(
        wordListIndex: Int,
        words: Set<String>?,
        wordLetterCount: Int,
        wordTypedCount: Int,
        color: Int,
        jokerWord: String?,
        jokerWordPosition: Int,
        revealedLetters: Int
    ) {
        // Titles are found by generated names and show the letter count of their list.
        val titleTextView = findViewById<TextView>(resources.getIdentifier("word_list_title_${wordListIndex}", "id", packageName))
        titleTextView.text = getString(R.string.challenge_in_game_letters, wordLetterCount)

        // The title background must be a GradientDrawable in the layout, or this cast fails.
        val titleBackground = titleTextView.background as GradientDrawable
        titleBackground.setColor(color)

        // joker word if used
        if (jokerWord != null) {
            // The hint row is drawn first; the loops below skip the joker position so they do not
            // overwrite it.
            showHintLetters(jokerWord, wordLetterCount, jokerWordPosition, revealedLetters, wordListIndex)
        }

        // empty wordsline to use
        val emptyLine = StringBuilder()
        for (i in 1..wordLetterCount) {
            emptyLine.append("\u25cf")
        }

        // iterator to fill in words
        var wordIdx = 0

        // fill in found words
        if (words != null) {
            for (word in words) {
                // skip position of joker word if revealed
                if (jokerWord != null && jokerWord.length == wordLetterCount && wordIdx == jokerWordPosition) {
                    wordIdx++
                }

                // Found words beyond the list's quota are not shown.
                if (wordIdx < wordTypedCount) {
                    wordIdx++
                    val wordView = findViewById<TextView>(resources.getIdentifier("word_list_${wordIdx}_${wordListIndex}", "id", packageName))
                    wordView.text = word
                    wordView.setTextColor(color)
                    applyBonusIcon(wordView, word)
                }
            }
        }

        // fill the remaining lines with placeholders
        while (wordIdx != wordTypedCount) {
            if (jokerWord == null || jokerWord.length != wordLetterCount || wordIdx != jokerWordPosition) {
                val wordView = findViewById<TextView>(resources.getIdentifier("word_list_${wordIdx + 1}_${wordListIndex}", "id", packageName))
                wordView.setTextColor(Color.parseColor("#7f9dbf"))
                wordView.text = emptyLine
            }
            wordIdx++
        }
    }

    private fun applyBonusIcon(wordView: TextView, word: String) {
        // With no current challenge, no icon is added.
        val challenge = ChallengeManager.getInstance().getChallenge() ?: return
        // Only the challenge's bonus words get the icon, drawn 15 dp square at the end of the text
        // with 3 dp padding.
        if (challenge.bonusWords.contains(word)) {
            val challengeIconId = wordView.resources.getIdentifier("${challenge.iconId}", "drawable", packageName)
            val iconDrawable = ResourcesCompat.getDrawable(wordView.resources, challengeIconId, null)
            if (iconDrawable != null) {
                val size = AppUtils.dpToPx(15f)
                wordView.compoundDrawablePadding = AppUtils.dpToPx(3f)
                iconDrawable.bounds = Rect(0, 0, size, size)
                wordView.setCompoundDrawables(null, null, iconDrawable, null)
            }
        }
    }

    override fun onTagsRevealed() {
    }

    override fun onBlocked() {
    }

    override fun onHowToPlay() {
        // Opens the tutorial dialog when help asks for it.
        TutoDialog.newInstance(true).show(supportFragmentManager, "tuto_fragment")
    }

    override fun onContactUs() {
        // Sends a feedback email with the contact address and subject from string resources.
        sendFeedbackEmail(getString(R.string.variables_contact_email), getString(R.string.popup_help_mail_subject), null, null)
    }

    override fun onCreditsChanged() {
        super.onCreditsChanged()
        val hintLeft = HintManager.getIndications()
        // The counter, its compound drawables and the help label all take one color, chosen by
        // whether any hint credits remain.
        val colorId = if (hintLeft > 0) R.color.text_on_color else R.color.no_indications
        val color = if (hintLeft > 0) ResourcesCompat.getColor(resources, colorId, null) else resources.getColor(colorId)
        val indicationsTv = findViewById<TextView>(R.id.count_indications_tv)
        indicationsTv.text = hintLeft.toString()
        indicationsTv.setTextColor(color)
        // Compound drawable slots the view does not use are null and are skipped.
        for (drawable in indicationsTv.compoundDrawables) {
            drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        findViewById<TextView>(R.id.tv_help).setTextColor(color)
    }

    override fun onRewardLoaded() {
        // Reports the loaded rewarded ad through RewardedVideoBroadcastReceiver.
        RewardedVideoBroadcastReceiver.sendRewardedVideoResult(this, 0)
    }

    override fun onRewardClosed() {
    }

    override fun onRewardLoadError() {
    }

    override fun onRewarded() {
        // Each completed rewarded ad grants one hint credit and repaints the counter.
        HintManager.addIndications(1)
        onCreditsChanged()
    }
}
