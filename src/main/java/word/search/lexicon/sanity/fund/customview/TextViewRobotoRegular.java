/*
 * Text view that gets the Roboto Regular font through the TextViewCustomFont constructors; all
 * three standard constructors are provided.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class TextViewRobotoRegular extends TextViewCustomFont {

    public TextViewRobotoRegular(Context context) {
        super(context);
    }

    public TextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getFontPath() {
        // Public here, while the other font views keep getFontPath protected.
        return "font/Roboto-Regular.ttf";
    }
}
