/*
 * Shows the result of a finished grid challenge. It reads the current challenge and the elapsed
 * time stored in AppPrefs, converts that time to whole seconds and displays minutes and seconds, a
 * score for that time, the challenge icon and a letter-grade picture. Leaving the screen resets
 * the stored grid time to zero before finishing. The share text grades the same stored time with a
 * label version of the same mapping.
 */
package word.search.lexicon.sanity.fund

import android.os.Bundle
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.floor
import word.search.lexicon.sanity.fund.challenge.AppPrefs
import word.search.lexicon.sanity.fund.challenge.ChallengeManager

class ChallengeGridFinishActivity : ChallengeFinishActivity() {

    override fun onNextPressed() {
        AppPrefs.setChallengeGridTime(0)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getString(R.string.adjust_gameplayed_token)

        val challenge = ChallengeManager.getInstance().getChallenge()

        // With no current challenge, none of the views are filled and the layout's defaults stay.
        if (challenge != null) {
            setTitle(challenge.name)

            // Integer division drops the milliseconds; for example, 425300 ms becomes 425 s, shown
            // as 7 minutes 5 seconds.
            val duration = AppPrefs.getChallengeGridTime() / 1000

            val df = DecimalFormat("#.##")
            // CEILING rounds the score up at two decimals, so 12.341 is shown as "12.35".
            df.roundingMode = RoundingMode.CEILING

            setSubtitle(getString(R.string.challenge_grid_completed_text_1, (duration / 60).toInt(), (duration % 60).toInt()))
            setSecondSubtitle(getString(R.string.challenge_grid_completed_text_2, df.format(ChallengeManager.getInstance().getScoreForTime(duration))))

            setIcon(challenge.iconId)
            setMentionPicture(getGradeIcon(duration))
        }
    }

    /**
     * At or under 300 seconds gives A+, 600 or more gives B; in between the grade falls step by step.
     */
    private fun getGradeIcon(duration: Long): Int {
        return when {
            duration <= 300 -> R.drawable.ic_note_aplus
            duration >= 600 -> R.drawable.ic_note_b

            else -> {
                // n runs from 0 to 4 across 300 to 600 seconds. For example, 380 s gives n ≈ 1.07,
                // floor 1, grade A; 450 s gives n = 2.0, grade A-.
                val n = (duration.toFloat() - 300) / 300 * 4
                when {
                    n < 1 -> R.drawable.ic_note_aplus
                    floor(n) == 0f -> R.drawable.ic_note_aplus
                    floor(n) <= 1 -> R.drawable.ic_note_a
                    floor(n) <= 2 -> R.drawable.ic_note_amoins
                    floor(n) <= 3 -> R.drawable.ic_note_bplus
                    else -> R.drawable.ic_note_b
                }
            }
        }
    }

    private fun getGradeLabel(duration: Long): String {
        return when {
            duration <= 300 -> "A+"
            duration >= 600 -> "B"

            else -> {
                // Uses the same thresholds as getGradeIcon, so changing one without the other
                // makes the shared label disagree with the picture shown.
                val n = (duration.toFloat() - 300) / 300 * 4
                when {
                    n < 1 -> "A+"
                    floor(n) == 0f -> "A+"
                    floor(n) <= 1 -> "A"
                    floor(n) <= 2 -> "A-"
                    floor(n) <= 3 -> "B+"
                    else -> "B"
                }
            }
        }
    }

    protected override fun getShareText(): String {
        // The time is read again from AppPrefs. Only onNextPressed resets it to zero, so sharing
        // before leaving still grades the real time.
        return getString(R.string.share_challenge_grid,getGradeLabel(AppPrefs.getChallengeGridTime()/1000))
    }
}
