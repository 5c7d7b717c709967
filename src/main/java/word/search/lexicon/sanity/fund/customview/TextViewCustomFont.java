/*
 * Base text view whose typeface is chosen by the subclass: every constructor calls applyFont,
 * which asks getFontPath for a path and loads it through TypefaceCache. In layout preview, or when
 * the path is null, the default typeface stays.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import word.search.lexicon.sanity.fund.ui.TypefaceCache;

@SuppressWarnings("unused")
public abstract class TextViewCustomFont extends AppCompatTextView {

    public TextViewCustomFont(Context context) {
        super(context);
        applyFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * This runs inside each subclass's constructor chain before subclass field initializers, so
     * getFontPath must not depend on instance fields.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            final String fontPath = getFontPath();

            if (fontPath != null) {
                setTypeface(TypefaceCache.loadTypeface(getContext(), fontPath));
            }
        }
    }

    /**
     * Returns the asset path of the font to load, e.g. "font/Roboto-Regular.ttf",
     * or null to keep the default typeface.
     */
    protected abstract String getFontPath();

}
