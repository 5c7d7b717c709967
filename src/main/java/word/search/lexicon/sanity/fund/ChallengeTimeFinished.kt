/*
 * Shows the end-of-challenge result using the setters inherited from ChallengeFinishActivity. It
 * loads the saved challenge, and the screen closes if there is none. Otherwise it shows the icon
 * and title, the average grid time with its score when one was recorded, and a mention picked from
 * that average. Afterwards it resets the stored challenge value and the average time.
 */
package word.search.lexicon.sanity.fund

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.text.DecimalFormat
import word.search.lexicon.sanity.fund.challenge.AppPrefs
import word.search.lexicon.sanity.fund.challenge.ChallengeManager
import word.search.lexicon.sanity.fund.common.EventLogger

class ChallengeTimeFinished : ChallengeFinishActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventLogger.instance.track(2)

        val challenge = ChallengeManager.getInstance().loadSavedChallenge()
        if (challenge == null) {
            finish()
            return
        }

        setIcon(challenge.iconId)

        var title = getString(R.string.challenge_completed_title, challenge.name)
        title = String.format(title)
        setTitle(title)

        // Milliseconds are converted to whole seconds by integer division.
        var avgTime = AppPrefs.getChallengeAvgGridTime() / 1000
        if (avgTime != 0L) {
            val decimalFormat = DecimalFormat("#.##")
            // Minutes and seconds come from the whole seconds; for example, 125 s gives 2 and 5.
            setSubtitle(getString(R.string.challenge_completed_results, avgTime / 60, avgTime % 60, decimalFormat.format(ChallengeManager.getInstance().getScoreForTime(avgTime))))

            setSecondSubtitle(null)
        }

        var resId = R.string.challenge_completed_honors
        // Graduate applies when no time was recorded or when the average is at least 450 s, the
        // point where (avg − 300)/300 reaches 0.5. For example, 450 s gives graduate and 420 s
        // gives honors.
        if (avgTime == 0L || avgTime.toFloat() > 300f && (avgTime.toFloat() - 300f) / 300f >= 0.5f) {
            resId = R.string.challenge_completed_graduate
        }
        showMention(resId)

        setMentionPicture(R.drawable.class_honours)

        AppPrefs.setChallengeTmp(-1)
        AppPrefs.setChallengeAvgGridTime(0)
    }

    override fun onNextPressed() {
        finish()
    }

    override fun getShareText(): String = getString(R.string.share_challenge_end)

    private fun showMention(mentionId: Int) {
        val textView = findViewById<TextView>(R.id.mention_text)
        textView.visibility = View.VISIBLE
        textView.setText(mentionId)

        val imageView = findViewById<ImageView>(R.id.mention_picture)
        val params= imageView.layoutParams
        // WRAP_CONTENT together with adjustViewBounds lets the picture keep its aspect ratio.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        imageView.adjustViewBounds = true
    }
}
