/*
 * Shows the current challenge in a dialog: its icon and name, then the objectives and bonus word
 * columns filled by ChallengeBinder. When ChallengeManager has no current challenge, the inflated
 * layout is shown without any of this data. The dialog uses the Dialog style without a title and a
 * transparent window background, so only the layout's own drawing shows. Its width is set to 85%
 * of the screen in onStart.
 */
package word.search.lexicon.sanity.fund.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import word.search.lexicon.sanity.fund.R
import word.search.lexicon.sanity.fund.binder.ChallengeBinder
import word.search.lexicon.sanity.fund.challenge.ChallengeManager

class ChallengeWordsDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_challenge_words, container, false)

        // dismissAllowingStateLoss lets the close button dismiss the dialog even after the
        // fragment's state has been saved.
        view.findViewById<View>(R.id.close_ib)
            .setOnClickListener { dismissAllowingStateLoss() }

        val challengeManager = ChallengeManager.getInstance()
        val currentChallenge = challengeManager.getChallenge()
        if (currentChallenge != null) {
            // objectives
            view.findViewById<ImageView>(R.id.icon_picture)
                .setImageResource(currentChallenge.iconId)
            val name = view.findViewById<TextView>(R.id.challenge_name)
            name.text = currentChallenge.name
            ChallengeBinder(view).bind(currentChallenge)
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onStart() {
        super.onStart()

        // The width is set here because the dialog window exists by onStart. On a 1080 px wide
        // screen it becomes 918 px, and the height wraps the content.
        if (dialog == null)
            return

        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val width = (dm.widthPixels * 0.85f).toInt()
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object Factory {

        fun newInstance(): ChallengeWordsDialog = ChallengeWordsDialog()
    }
}
