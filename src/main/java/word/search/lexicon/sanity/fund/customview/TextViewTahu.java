/*
 * Text view that applies the Tahu font at construction through TextViewCustomFont.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class TextViewTahu extends TextViewCustomFont {

    public TextViewTahu(Context context) {
        super(context);
    }

    public TextViewTahu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws exactly as the superclass does; the override adds no behaviour.
        super.onDraw(canvas);
    }

    public TextViewTahu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "font/Tahu.ttf";
    }
}
