/*
 * Fills a challenge view with the challenge's name, its description and its bonus words. The
 * description is followed by a bonus-score line drawn bold in the challenge colour, and the bonus
 * words are split into two columns. A word is struck through once it appears in ChallengeManager's
 * bonusFound or foundWords. The view must contain the challenge_name, challenge_description_text
 * and both world_list_column TextViews, because each lookup is used without a null check.
 */
package word.search.lexicon.sanity.fund.binder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import word.search.lexicon.sanity.fund.R
import word.search.lexicon.sanity.fund.challenge.ChallengeManager
import word.search.lexicon.sanity.fund.model.Challenge

class ChallengeBinder(private val view: View) {

    fun bind(currentChallenge: Challenge) {
        val challengeManager = ChallengeManager.getInstance()

        val name = view.findViewById<TextView>(R.id.challenge_name)
        name.text = currentChallenge.name

        val challengeObjectivesSingle =
            currentChallenge.description + " " + view.resources.getString(
                R.string.challenge_objectives_bonus_words,
                challengeManager.baseScore
            )
        val challengeObjectivesSingleSpannable =
            SpannableString(challengeObjectivesSingle)
        // Both spans start at description.length + 1 to skip the joining space, so only the
        // appended bonus text gets the colour and bold style.
        challengeObjectivesSingleSpannable.setSpan(
            ForegroundColorSpan(currentChallenge.color),
            currentChallenge.description.length + 1,
            challengeObjectivesSingleSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        challengeObjectivesSingleSpannable.setSpan(
            StyleSpan(Typeface.BOLD),
            currentChallenge.description.length + 1,
            challengeObjectivesSingleSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val description =
            view.findViewById<TextView>(R.id.challenge_description_text)
        description.text = challengeObjectivesSingleSpannable

        // challenge bonus words
        val bonusWordsColumnCount = 2
        val bonusWordsCount = currentChallenge.bonusWords.size
        val bonusWordsColumnSpannable1 = SpannableStringBuilder()
        val bonusWordsColumnSpannable2 = SpannableStringBuilder()
        for (bonusWordIndex in 0 until bonusWordsCount) {
            val word = currentChallenge.bonusWords[bonusWordIndex]

            var isColumn1 = false
            // Column 1 takes half the words, rounded up. For 5 words this gives 5/2 + 5%2 = 3, so
            // indexes 0 to 2 go left and 3 to 4 go right. For 4 words it gives 2. With no words
            // the loop body never runs, so this division is never reached.
            val columnSizeMax = bonusWordsCount / bonusWordsColumnCount + bonusWordsCount % bonusWordsColumnCount
            if (bonusWordIndex / columnSizeMax == 0) {
                isColumn1 = true
            }
            if (isColumn1) {
                // A newline is added only between entries, so the column has no leading blank
                // line.
                if (bonusWordsColumnSpannable1.isNotEmpty()) {
                    bonusWordsColumnSpannable1.append('\n')
                }

                bonusWordsColumnSpannable1.append(word.uppercase())
                // The strike is measured back from the end by the word's length, so it covers only
                // the entry just appended. The found check uses the word as stored, not its
                // uppercased form.
                if (challengeManager.bonusFound.plus(challengeManager.foundWords)
                        .contains(word)
                ) {
                    bonusWordsColumnSpannable1.setSpan(
                        StrikethroughSpan(),
                        bonusWordsColumnSpannable1.length - word.length,
                        bonusWordsColumnSpannable1.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // Mirrors the column 1 branch for indexes at or past columnSizeMax.
                if (bonusWordsColumnSpannable2.isNotEmpty()) {
                    bonusWordsColumnSpannable2.append('\n')
                }

                bonusWordsColumnSpannable2.append(word.uppercase())
                if (challengeManager.bonusFound.plus(challengeManager.foundWords)
                        .contains(word)
                ) {
                    bonusWordsColumnSpannable2.setSpan(
                        StrikethroughSpan(),
                        bonusWordsColumnSpannable2.length - word.length,
                        bonusWordsColumnSpannable2.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        val column1 =
            view.findViewById<TextView>(R.id.world_list_column_1)
        column1.text = bonusWordsColumnSpannable1
        // Both columns are tinted with the challenge colour, matching the highlighted bonus line.
        column1.setTextColor(currentChallenge.color)
        val column2 =
            view.findViewById<TextView>(R.id.world_list_column_2)
        column2.text = bonusWordsColumnSpannable2
        column2.setTextColor(currentChallenge.color)
    }
}
