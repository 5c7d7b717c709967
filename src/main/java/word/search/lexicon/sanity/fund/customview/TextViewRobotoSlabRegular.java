/*
 * Text view that applies the Roboto Slab Regular font, set once at construction by
 * TextViewCustomFont.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class TextViewRobotoSlabRegular extends TextViewCustomFont {

    public TextViewRobotoSlabRegular(Context context) {
        super(context);
    }

    public TextViewRobotoSlabRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public TextViewRobotoSlabRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPath() {
        // This font is an .otf file, unlike the .ttf paths of the other font views.
        return "font/RobotoSlab-Regular.otf";
    }

}
