/*
 * Shows the current challenge's intro screen: progress toward three tier thresholds with tooltips,
 * a status line about time, and a play button held back by a next-play wait. onCreate builds the
 * views and lays a hidden reward button over the play button. onResume fills in progress, text and
 * tooltips, then starts a timer whose ticks every 2 s call updatePlayButton; onPause cancels it.
 * While a wait runs and the grid index is more than one past the last rewarded index, an available
 * rewarded ad replaces the play button. Earning the reward moves the next-play time to now, and
 * closing the ad then opens the game.
 */
package word.search.lexicon.sanity.fund

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.ads.helper.AdsHelper
import com.ads.helper.RewardedStateListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import word.search.lexicon.sanity.fund.binder.ChallengeBinder
import word.search.lexicon.sanity.fund.challenge.AppPrefs
import word.search.lexicon.sanity.fund.challenge.ChallengeManager
import word.search.lexicon.sanity.fund.challenge.LocaleSettings
import word.search.lexicon.sanity.fund.common.EventLogger
import word.search.lexicon.sanity.fund.customview.ChallengeProgressBar
import word.search.lexicon.sanity.fund.customview.ChallengeProgressBar.TooltipPosition
import word.search.lexicon.sanity.fund.ui.AppUtils

class ChallengeIntroActivity : BaseActivity(), RewardedStateListener {

    private lateinit var playBtnView: TextView
    private lateinit var progressBar: ChallengeProgressBar
    /**
     * Starts INVISIBLE; only updatePlayButton shows it, and only while a reward is offered in
     * place of the play button.
     */
    private var rewardView: ConstraintLayout? = null
    /**
     * Grid index captured in onCreate and saved as the last rewarded index in onRewarded. For
     * example, index 5 makes the gap 5 − 5 = 0 afterwards, so no new reward is offered until the
     * grid index is at least 7.
     */
    private var rewardId: Int = 0

    /**
     * Starts ChallengeGameActivity with request code 44, which onActivityResult matches. The view
     * argument is never read, so onRewardClosed can call this with null.
     */
    private val playClickHandler : ((view: View?) -> Unit) = {
        val map = HashMap<String, String>()
        map.put("GameType", "analytics- challenge")
        var key = getString(R.string.localytics_event_clicked_play)
        val intent = Intent(this@ChallengeIntroActivity, ChallengeGameActivity::class.java)
        startActivityForResult(intent, 44)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful game return closes this screen; any other result leaves it open, and
        // onResume refreshes it.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_intro)
        findViewById<View>(R.id.back_btn).setOnClickListener { finish() }

        playBtnView = findViewById(R.id.play_btn) as TextView
        rewardView = LayoutInflater.from(this).inflate(R.layout.layout_challenge_reward_btn, null, false) as ConstraintLayout
        rewardView?.setOnClickListener { view ->
            view.isClickable = false
            // The outcome comes back through the RewardedStateListener callbacks further down
            // (onRewardLoaded, onRewarded, onRewardClosed).
            AdsHelper.showRewarded()
            view.isClickable = true
        }
        val rootView = findViewById<ConstraintLayout>(R.id.root_layout)
        if (rootView != null) {
            val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // anchor the reward button to the play button
            params.leftToLeft = R.id.play_btn
            params.rightToRight = R.id.play_btn
            params.bottomToBottom = R.id.play_btn
            // Hidden at first so the play button shows until updatePlayButton decides that a
            // reward is due.
            rewardView?.visibility = View.INVISIBLE
            rootView.addView(rewardView, params)
        }

        val challengeManager = ChallengeManager.getInstance()

        val challenge = challengeManager.getChallenge()
        if (challenge != null) {
            // onResume reads progressBar without a null check, so this screen expects a challenge
            // to be present at creation.
            progressBar = findViewById<ChallengeProgressBar>(R.id.progress_bar) as ChallengeProgressBar

            if (challenge.iconId != 0) {
                findViewById<ImageView>(R.id.challenge_logo).setImageResource(challenge.iconId)
            } else {
                findViewById<ImageView>(R.id.challenge_logo).visibility = View.GONE
            }

            // The maximum label is tier3Threshold, the value at which the bar is full.
            findViewById<AppCompatTextView>(R.id.progress_max_label).text = challengeManager.tier3Threshold.toString()
        }

        rewardId = AppPrefs.getChallengeGridIndex()
        // Reward callbacks are only wanted while a wait is running (next-play time ahead) and
        // a reward is due.
        if (ChallengeManager.getInstance().getNextPlayTime() > System.currentTimeMillis() &&
                rewardId - AppPrefs.getChallengeLastRewardIndex() > 1) {
            // The listener is registered only here, so if the condition is false at creation, no
            // reward callbacks reach this screen.
            AdsHelper.setRewardedStateListener(this)
        }
    }

    /**
     * Runs on every timer tick and when a reward loads. The remaining wait and the reward gap pick
     * one of three states: the reward button, a disabled countdown on the play button, or the
     * enabled play button once the wait is over.
     */
    private fun updatePlayButton() {
        val nextPlayTime = ChallengeManager.getInstance().getNextPlayTime()
        val delta = nextPlayTime - System.currentTimeMillis()

        if (delta > 0) {
            // One minute is added before formatting; for example, 30 s remaining is passed as 90
            // 000 ms.
            val remainingTime = delta + 60 * 1000
            val formattedRemainingTime = AppUtils.formatRemainingTime(this, remainingTime)

            // If a reward is due but no ad is available yet, nothing changes on this tick and the
            // views keep their last state.
            if (AppPrefs.getChallengeGridIndex() - AppPrefs.getChallengeLastRewardIndex() > 1) {
                if (AdsHelper.isRewardedAvailable()) {
                    val rootView = findViewById<ConstraintLayout>(R.id.root_layout)
                    rewardView?.visibility = View.VISIBLE
                    playBtnView?.visibility = View.INVISIBLE
                    rewardView?.findViewById<TextView>(R.id.timer_label)?.text = formattedRemainingTime
                }
            } else {
                playBtnView.visibility = View.VISIBLE
                rewardView?.visibility = View.INVISIBLE
                var text = getString(R.string.home_challenge_available_in) + "\n" + formattedRemainingTime
                text = text.uppercase()
                val stringBuilder = SpannableStringBuilder(text)
                val challenge = ChallengeManager.getInstance().getChallenge()
                if (challenge != null) {
                    val color = challenge.color
                    // Only the trailing time text is coloured, from length −
                    // formattedRemainingTime.length to the end. For example, a 20-character text
                    // with a 6-character time gets the span 14..20.
                    stringBuilder.setSpan(ForegroundColorSpan(color), stringBuilder.length - formattedRemainingTime.length, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                playBtnView.text = stringBuilder
                playBtnView.isClickable = false
                playBtnView.setBackgroundResource(R.drawable.bg_white_round_shadow)
            }
        } else {
            playBtnView.visibility = View.VISIBLE
            rewardView?.visibility = View.INVISIBLE
            var text = getString(R.string.challenge_objectives_play)
            text = text.uppercase()
            playBtnView.text = text
            // Setting a click listener also makes the view clickable again, undoing the
            // isClickable = false set by the countdown state.
            playBtnView.setOnClickListener(playClickHandler)
        }
    }

    /**
     * Places one tier's tooltip at the progress bar's anchor, with its top at the anchor's y and
     * centred on its x. It fills in the reward and points labels and shows the check once progress
     * reaches that tier. The tooltip is hidden when progress equals tier3Threshold. Margins are
     * rewritten, and a layout requested, only when they differ.
     */
    private fun positionTooltip(challengeManager: ChallengeManager, progressBar: ChallengeProgressBar,
                                tooltipView: View, position: TooltipPosition) {
        val progress = challengeManager.progress
        val tier3Threshold = challengeManager.tier3Threshold

        if (progress == tier3Threshold) {
            tooltipView.visibility = View.GONE
            return
        }

        val layoutParams = tooltipView.layoutParams as ConstraintLayout.LayoutParams
        val tooltipAnchor = progressBar.getTooltipAnchor(position)
        val top = tooltipAnchor[1].toInt()
        // Centring needs the measured width: an anchor x of 300 and a width of 80 give a left
        // margin of 260. For this reason it runs from the pre-draw listener.
        val left = (tooltipAnchor[0] - tooltipView.width / 2.0f).toInt()
        if (layoutParams.topMargin != top || layoutParams.leftMargin != left) {
            layoutParams.topMargin = top
            layoutParams.leftMargin = left
            tooltipView.requestLayout()
        }

        val tierThreshold: Int
        when (position) {
            TooltipPosition.POSITION_1 -> {
                tierThreshold = challengeManager.tier1Threshold
                tooltipView.findViewById<TextView>(R.id.joker_label).text = "+" + challengeManager.tier1Reward
            }

            TooltipPosition.POSITION_2 -> {
                tierThreshold = challengeManager.tier2Threshold
                tooltipView.findViewById<TextView>(R.id.joker_label).text = "+" + challengeManager.tier2Reward
            }

            TooltipPosition.POSITION_3 -> {
                tierThreshold = challengeManager.tier3Threshold
                tooltipView.findViewById<TextView>(R.id.joker_label).text = "+" + challengeManager.tier3Reward
            }

            else -> {
                // A threshold of 0 means the check shows for any progress ≥ 0 and the points label
                // reads 0.
                tierThreshold = 0
            }
        }

        tooltipView.findViewById<TextView>(R.id.points_label).setText(getString(R.string.challenge_objectives_points, tierThreshold))
        val checkedImageView = tooltipView.findViewById<View>(R.id.check_picture)
        checkedImageView.visibility = if (challengeManager.progress >= tierThreshold) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        super.onPause()
        // The timer runs only between onResume and onPause, so ticks never update a hidden screen.
        countdownTimer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        val challengeManager = ChallengeManager.getInstance()

        // Values are fractions of tier3Threshold; for example, progress 30 of 120 gives 0.25, and
        // the two separators mark tiers 1 and 2 on the same scale.
        progressBar.progress = challengeManager.progress / challengeManager.tier3Threshold.toFloat()
        progressBar.separator1 = challengeManager.tier1Threshold / challengeManager.tier3Threshold.toFloat()
        progressBar.separator2 = challengeManager.tier2Threshold / challengeManager.tier3Threshold.toFloat()

        val labelView = findViewById<AppCompatTextView>(R.id.progress_label)
        labelView.text = challengeManager.progress.toString()
        if (challengeManager.progress == challengeManager.tier3Threshold) {
            labelView.setTextColor(Color.parseColor("#ffc800"))
        }

        val challenge = challengeManager.getChallenge()
        if (challenge != null) {
            val binder = ChallengeBinder(findViewById(android.R.id.content))
            binder.bind(challenge)

            val endTime = challenge.endTime
            val date = Date(endTime)
            val locale = LocaleSettings.getCurrentLocale()
            // The end time is shown as hours:minutes in the app locale's language.
            val dateFormat = SimpleDateFormat("HH:mm", java.util.Locale(locale.iso))
            // The branches are checked in order: full completion, then no progress, then the
            // remaining days.
            when {
                challengeManager.progress == challengeManager.tier3Threshold -> {
                    val timeView = findViewById<TextView>(R.id.time_text)
                    val layoutParams = timeView.layoutParams as ConstraintLayout.LayoutParams
                    // Moves the time text below the congratulations title that is made visible
                    // next.
                    layoutParams.topToBottom = R.id.congrats_title
                    timeView.text = getString(R.string.challenge_objectives_congrats_desc)
                    findViewById<View>(R.id.congrats_title).visibility = View.VISIBLE
                }
                challengeManager.progress == 0 -> {
                    val timeView = findViewById<TextView>(R.id.time_text)
                    timeView.text = getString(R.string.challenge_objectives_welcome, dateFormat.format(date))
                }
                else -> {
                    // Truncates toward zero; for example, 2.9 days left gives 2. The value both
                    // picks the plural form and fills the text.
                    val days = TimeUnit.MILLISECONDS.toDays(challenge.endTime - System.currentTimeMillis()).toInt()
                    val timeView = findViewById<TextView>(R.id.time_text)
                    timeView.text = String.format(resources.getQuantityText(R.plurals.challenge_objectives_in_progress, days).toString(), days, dateFormat.format(date))
                }
            }
        }

        // Pre-draw runs after layout, when the bar's anchors and the tooltip widths are known. The
        // listener removes itself, so tooltips are placed once per onResume.
        progressBar.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                positionTooltip(challengeManager, progressBar, findViewById(R.id.tooltip), TooltipPosition.POSITION_1)
                positionTooltip(challengeManager, progressBar, findViewById(R.id.tooltip2), TooltipPosition.POSITION_2)
                positionTooltip(challengeManager, progressBar, findViewById(R.id.tooltip3), TooltipPosition.POSITION_3)

                progressBar.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        countdownTimer.start()
    }

    /**
     * The duration is treated as minutes plus one; for example, 30 gives 31 × 60000 ms. It is
     * computed once, when the activity is constructed. onFinish does nothing, so updates simply
     * stop after that.
     */
    private val countdownTimer = object: CountDownTimer((1 + ChallengeManager.getInstance().duration) * 60000, 2000) {
        override fun onTick(millisUntilFinished: Long) { updatePlayButton() }
        override fun onFinish() {}
    }

    /**
     * Set by onRewarded and cleared by onRewardClosed, so only a close that follows an earned
     * reward opens the game.
     */
    private var isRewarded: Boolean = false
    override fun onRewardLoaded() {
        // Refreshes right away so the reward button can appear without waiting up to 2 s for the
        // next tick.
        updatePlayButton()
    }

    /**
     * Setting the next-play time to now ends the wait, so the next tick finds delta ≤ 0 and shows
     * the play button.
     */
    override fun onRewarded() {
        isRewarded = true
        // Closes the reward gap so updatePlayButton stops offering another reward for the same
        // grid index.
        AppPrefs.setChallengeLastRewardIndex(rewardId)
        ChallengeManager.getInstance().setNextPlayTime(System.currentTimeMillis())
        EventLogger.instance.track(1)
    }

    override fun onRewardLoadError() { }

    /**
     * Closing the ad after the reward was earned opens the game; without it the wait goes on.
     */
    override fun onRewardClosed() {
        if (isRewarded) {
            // Opens the game as if play were clicked, then clears the flag so a later close does
            // not open it again.
            playClickHandler(null)
            isRewarded = false
        }
    }

    companion object
}
