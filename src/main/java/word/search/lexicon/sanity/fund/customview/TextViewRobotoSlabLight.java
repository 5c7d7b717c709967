/*
 * Text view that applies the Roboto Slab Light font, set once at construction by
 * TextViewCustomFont.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class TextViewRobotoSlabLight extends TextViewCustomFont {

    public TextViewRobotoSlabLight(Context context) {
        super(context);
    }

    public TextViewRobotoSlabLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public TextViewRobotoSlabLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        // Read only during construction, so a changed path affects only views created afterwards.
        return "font/RobotoSlab-Light.ttf";
    }
}
