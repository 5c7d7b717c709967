/*
 * Wraps a Kotlin function as a View.OnClickListener and passes the clicked view straight to it.
 */
package word.search.lexicon.sanity.fund

import android.view.View

internal class FunctionClickListener(private val callback: (View?) -> Unit) : View.OnClickListener {

    override fun onClick(view: View?) {
        callback(view)
    }
}
