/*
 * Pairs a Locale with a selected flag; the locale is fixed at construction, while only the flag
 * can change afterwards through setIsSelected.
 */
package word.search.lexicon.sanity.fund.model.item;

import word.search.lexicon.sanity.fund.model.Locale;

public class LocaleItem {
    /* Définition des champs */
    private Locale mLocale;
    private boolean mIsSelected;

    /* Constructeurs */
    public LocaleItem(Locale locale, boolean isSelected) {
        mLocale = locale;
        mIsSelected = isSelected;
    }

    /* Getters */
    public Locale getLocale() {
        return mLocale;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /* Setters */
    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
