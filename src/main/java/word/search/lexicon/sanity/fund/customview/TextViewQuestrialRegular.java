/*
 * Text view whose font depends on the current locale, and whose requestLayout can be switched off
 * with setRequestLayoutEnabled.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.util.AttributeSet;

import word.search.lexicon.sanity.fund.challenge.LocaleSettings;

@SuppressWarnings("unused")
public class TextViewQuestrialRegular extends TextViewCustomFont {

    private boolean requestLayoutEnabled = true;

    public TextViewQuestrialRegular(Context context) {
        super(context);
    }

    public TextViewQuestrialRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        // Uses Roboto Regular for the ISO codes "tr" and "ru", compared case-insensitively, and
        // Questrial Regular otherwise, including when no current locale is set.
        return (LocaleSettings.getCurrentLocale() != null && ("tr".equalsIgnoreCase(LocaleSettings.getCurrentLocale().getIso())
                || "ru".equalsIgnoreCase(LocaleSettings.getCurrentLocale().getIso())))
                ? "font/Roboto-Regular.ttf" : "font/Questrial-Regular.ttf";
    }

    @Override
    public void requestLayout() {
        // While disabled, requestLayout calls on this view are dropped, so changes such as new
        // text schedule no new layout pass from it. The field initializer runs after the
        // superclass constructors, so calls made during construction see false.
        if (requestLayoutEnabled)
            super.requestLayout();
    }

    public void setRequestLayoutEnabled(boolean requestLayoutEnabled) {
        this.requestLayoutEnabled = requestLayoutEnabled;
    }
}
