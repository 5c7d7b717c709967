/*
 * Shows a bundled raw HTML resource in a WebView under a toolbar, with the title taken from the
 * launch intent. Callers open it through Launcher.start, which puts the title and raw resource id
 * into the intent as extras. onCreate reads both extras back, copies the resource into a string
 * and hands it to loadData as HTML. The toolbar's navigation button and the up affordance both
 * call finish.
 */
package word.search.lexicon.sanity.fund

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.IOException

class WebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val title = findViewById<Toolbar>(R.id.title) as Toolbar
        setSupportActionBar(title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title.setNavigationOnClickListener { finish() }

        setTitle(intent.getStringExtra(ARG_TITLE))

        (findViewById<View>(R.id.webview) as WebView).loadData(readRawResource(intent.getIntExtra(ARG_RAW_ID, 0)), "text/html", "utf-8")
    }

    private fun readRawResource(resId: Int): String {
        val inputStream = resources.openRawResource(resId)
        val byteArrayOutputStream = ByteArrayOutputStream()

        try {
            // Reads one byte at a time until read returns -1 at the end of the stream. After an
            // IOException, the bytes gathered so far are still returned.
            var i = inputStream.read()
            while (i != -1) {
                byteArrayOutputStream.write(i)
                i = inputStream.read()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // toString decodes the collected bytes with the platform default charset.
        return byteArrayOutputStream.toString()
    }

    companion object Launcher {

        private val ARG_TITLE = "arg_title"
        private val ARG_RAW_ID = "arg_raw_id"

        fun start(context: Context, title: String, rawId: Int) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra(ARG_TITLE, title)
            intent.putExtra(ARG_RAW_ID, rawId)
            context.startActivity(intent)
        }
    }
}
