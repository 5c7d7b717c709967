/*
 * Holds the selected game locale and the sound-effects switch. The locale is stored as JSON in
 * gamePrefs and cached in a static field after the first successful read. selectDefaultLocale
 * chooses a locale only when none is saved yet, preferring the device language and falling back to
 * English. saveLocale updates both the stored JSON and the cache.
 */
package word.search.lexicon.sanity.fund.challenge;

import com.google.gson.Gson;

import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.model.Locale;

public class LocaleSettings {
    private static Locale currentLocale = null;

    /**
     * Returns null while gamePrefs is unset or nothing is saved. That null is not cached, so a
     * later call reads preferences again.
     */
    public static Locale getCurrentLocale() {
        if (currentLocale != null) {
            return currentLocale;
        }

        if ((AppController.gamePrefs == null) ||
                (AppController.gamePrefs.getString("locale_selected", null) == null)) {
            return null;
        }

        currentLocale = new Gson().fromJson(AppController.gamePrefs.getString("locale_selected", null), Locale.class);
        currentLocale.getIso();
        return currentLocale;
    }

    public static boolean saveLocale(Locale locale) {
        Gson gson = new Gson();
        AppController.gamePrefsEditor.putString("locale_selected", gson.toJson(locale)).commit();
        currentLocale = locale;
        AppController.getInstance().getString(R.string.localytics_locale_info);

        locale.getIso();
        locale.getIso();
        return true;
    }

    public static boolean selectDefaultLocale(List<Locale> locales) {
        if (getCurrentLocale() != null) {
            return false;
        }

        // Device language codes nb and nn are both matched against the ISO code "no".
        String language = java.util.Locale.getDefault().getLanguage();

        if ((language.equalsIgnoreCase("nb")) || (language.equalsIgnoreCase("nn"))) {
            language = "no";
        }

        Locale defaultLocale = null;
        Locale enLocale = null;

        // If several locales share an ISO code, the last one in the list wins, because each match
        // overwrites the earlier one.
        for (Locale locale : locales) {
            String iso = locale.getIso();
            if (iso.equalsIgnoreCase("en")) {
                enLocale = locale;
            }
            if (iso.equalsIgnoreCase(language)) {
                defaultLocale = locale;
            }
        }

        // The device-language match takes precedence over English, even when both are present.
        if (defaultLocale != null) {
            saveLocale(defaultLocale);
            return true;
        }

        if (enLocale != null) {
            saveLocale(enLocale);
            return true;
        }

        return false;
    }

    public static boolean isSoundEnabled() {
        return AppController.gamePrefs.getBoolean("sound_effects_state", true);
    }

    /**
     * Flips the stored flag and returns the new state; the default is true, so the first toggle
     * turns sound off.
     */
    public static boolean toggleSound() {
        AppController.gamePrefsEditor.putBoolean("sound_effects_state", !(isSoundEnabled())).commit();
        return isSoundEnabled();
    }
}
