/*
 * Builds a shared end-of-challenge screen and turns the layout's hint card into a share button.
 * Subclasses fill in the icon, title, subtitles and grade picture through the protected setters,
 * and they supply the share text and the closing behaviour. Tapping share captures the whole
 * window as a JPEG in the cache's images folder. It then exposes the file through a FileProvider
 * content URI and opens a send chooser carrying that image and the text from getShareText. Both
 * the next button and the back key go to the subclass's onNextPressed, so the subclass decides how
 * the screen closes.
 */
package word.search.lexicon.sanity.fund

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class ChallengeFinishActivity : BaseActivity() {

    private var shareEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_finish)

        findViewById<View>(R.id.next_btn).setOnClickListener { onNextPressed() }
        val share_btn = findViewById<CardView>(R.id.share_btn)
        share_btn.cardElevation = 0f
        share_btn.setOnClickListener { shareImage() }

        val card_more_hint_constraint = findViewById<ConstraintLayout>(R.id.card_more_hint_constraint)
        // The second text line is removed so textView1 can sit alone, centred vertically on
        // imageView2 by the top and bottom constraints set below.
        card_more_hint_constraint.removeView(card_more_hint_constraint.findViewById<View>(R.id.textView2))
        val textView1 = card_more_hint_constraint.findViewById<TextView>(R.id.textView1)
        textView1.textSize = 22f
        (textView1.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = R.id.imageView2
        (textView1.layoutParams as ConstraintLayout.LayoutParams).topToTop = R.id.imageView2
        textView1.text = getString(R.string.share_title)
        val imageView2 = card_more_hint_constraint.findViewById<ImageView>(R.id.imageView2)
        imageView2.setImageResource(R.drawable.bt_reward_share)
    }

    protected abstract fun onNextPressed()

    protected fun setIcon(iconId: Int) {
        (findViewById<View>(R.id.icon_picture) as ImageView).setImageResource(iconId)
    }

    protected fun setTitle(title: String) {
        (findViewById<View>(R.id.title_textview) as TextView).text = title
    }

    protected fun setSubtitle(subtitle: String) {
        (findViewById<View>(R.id.subtitle_textview1) as TextView).text = subtitle
    }

    protected fun setSecondSubtitle(subtitle: String?) {
        // Null hides the second subtitle with GONE, so it takes no space. Non-null text also makes
        // the view visible again, so repeated calls can switch between the two states.
        if (subtitle == null) {
            (findViewById<View>(R.id.subtitle_textview2) as TextView).visibility = View.GONE
        } else {
            val subtitleView2 = (findViewById<View>(R.id.subtitle_textview2) as TextView)
            subtitleView2.text = subtitle
            subtitleView2.visibility = View.VISIBLE
        }
    }

    protected fun setMentionPicture(mentionId: Int) {
        (findViewById<View>(R.id.mention_picture) as ImageView).setImageResource(mentionId)
    }

    private fun shareImage() {
        // Guards against repeated taps starting a second share; the flag is set back once the
        // chooser has started or the screenshot failed.
        if (!shareEnabled) return
        shareEnabled = false
        try {
            val cachePath = File(cacheDir, "images")
            cachePath.mkdirs() // don't forget to make the directory
            val newFile = File(cachePath, "screen.jpg")

            // getUriForFile needs a FileProvider registered with this authority whose paths cover
            // the cache images folder. The URI depends only on the path, so it can be built before
            // the file is written.
            val contentUri = FileProvider.getUriForFile(this, "word.search.lexicon.sanity.fund.files", newFile)

            // Every share writes the same screen.jpg, so only the latest capture is kept.
            saveScreenshot(newFile)

            val shareIntent = Intent(Intent.ACTION_SEND)
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText())
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.share_title)))
            shareEnabled = true
        } catch (e: IOException) {
            e.printStackTrace()
            shareEnabled = true
        }

    }

    @Throws(IOException::class)
    private fun saveScreenshot(fileToSave: File) {
        // The root of the decor view spans the whole window, so the capture includes everything
        // drawn on screen.
        val rootView = window.decorView.rootView
        // The drawing cache is only filled while it is enabled, so it is switched on just for this
        // capture and off again once the bitmap exists.
        rootView.isDrawingCacheEnabled = true

        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false

        // Opening the stream can throw an IOException, which propagates to shareImage's catch.
        val out_img = FileOutputStream(fileToSave)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out_img)
        out_img.close()
    }


    /**
     * The back key acts exactly like the next button.
     */
    override fun onBackPressed() {
        onNextPressed()
    }

    protected abstract fun getShareText(): String
}
