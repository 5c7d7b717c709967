/*
 * Text view with the Roboto Slab Bold font; TagView uses it for the badge number and TextViewDaily
 * extends it.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class TextViewRobotoSlabBold extends TextViewCustomFont {

    public TextViewRobotoSlabBold(Context context) {
        super(context);
    }

    public TextViewRobotoSlabBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Delegates unchanged to the superclass, so subclasses such as TextViewDaily can draw
        // before calling it.
        super.onDraw(canvas);
    }

    public TextViewRobotoSlabBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        return "font/RobotoSlab-Bold.ttf";
    }
}
