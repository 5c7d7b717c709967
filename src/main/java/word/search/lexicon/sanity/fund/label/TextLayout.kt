/*
 * Holds a fixed set of text drawing settings. A Builder collects the paint, width, height, four
 * paddings and Margins through chained setters, and build() copies them into read-only fields. The
 * private constructor makes build() the only way to create one.
 */
package word.search.lexicon.sanity.fund.label

import android.text.TextPaint

class TextLayout private constructor(builder: Builder) {

    class Builder {
        var paint: TextPaint? = null
            private set
        var width: Int = 0
            private set
        var height: Int = 0
            private set
        var paddingLeft: Float = 0f
            private set
        var paddingTop: Float = 0f
            private set
        var paddingRight: Float = 0f
            private set
        var paddingBottom: Float = 0f
            private set
        var margins: Margins? = null
            private set

        fun setPaint(textPaint: TextPaint) = apply { this.paint = textPaint }
        fun setWidth(width: Int) = apply { this.width = width }
        fun setHeight(height: Int) = apply { this.height = height }
        fun setPaddingLeft(paddingLeft: Float) = apply { this.paddingLeft = paddingLeft }
        fun setPaddingTop(paddingTop: Float) = apply { this.paddingTop = paddingTop }
        fun setPaddingRight(paddingRight: Float) = apply { this.paddingRight = paddingRight }
        fun setPaddingBottom(paddingBottom: Float) = apply { this.paddingBottom = paddingBottom }
        fun setMargins(margins: Margins) = apply { this.margins = margins }

        /**
         * Any value never set stays 0, 0f or null, so users of the layout must handle a missing
         * paint or margins.
         */
        fun build(): TextLayout = TextLayout(this)
    }

    /**
     * Values are copied once at construction, so later Builder calls do not change an already
     * built layout. The Margins object is shared by reference, though, so setStart or setEnd on it
     * still shows through.
     */
    val paint: TextPaint? = builder.paint
    val width: Int = builder.width
    val height: Int = builder.height
    val paddingLeft: Float = builder.paddingLeft
    val paddingTop: Float = builder.paddingTop
    val paddingRight: Float = builder.paddingRight
    val paddingBottom: Float = builder.paddingBottom
    val margins: Margins? = builder.margins
}
