/*
 * Decides when to show the rate prompt and records the three possible answers in appPrefs. Rating
 * or declining stops every later prompt, and rating also grants
 * ClueStats.getRateRewardIndications() hints. Postponing stores the current time in seconds, which
 * delays the next prompt by an hour.
 */
package word.search.lexicon.sanity.fund.challenge;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;
import word.search.lexicon.sanity.fund.ui.AppUtils;

public class RatePrompt {
    public static boolean shouldPrompt(int levelsCompleted)
    {
        boolean haveAlreadyRate = AppController.appPrefs.getBoolean("have_already_rate", false);
        boolean notWantRate = AppController.appPrefs.getBoolean("not_want_rate", false);
        if ((haveAlreadyRate) || (notWantRate)) {
            return false;
        }

        long laterTimeRate = AppController.appPrefs.getLong("later_timestamp_rate", -1L);
        // -1 means the prompt was never postponed; in that case, completing two levels is enough
        // to prompt.
        if (laterTimeRate == -1L)
        {
            if (levelsCompleted > 1) {
                return true;
            }
        }
        else
        {
            long currentTime = AppUtils.currentTimeMillis();
            // The comparison is in seconds. For example, if the prompt was postponed at 1,000 s,
            // it can return from 4,600 s, still only once more than one level is completed.
            if (((currentTime / 1000L >= laterTimeRate + 3600) && (levelsCompleted > 1))) {
                return true;
            }
        }

        return false;
    }

    public static void markRated()
    {
        HintManager.addIndications(ClueStats.getRateRewardIndications());
        AppController.appPrefsEditor.putBoolean("have_already_rate", true).commit();
    }

    public static void postpone() {
        long currentTime = AppUtils.currentTimeMillis();
        AppController.appPrefsEditor.putLong("later_timestamp_rate", currentTime / 1000L).commit();
    }

    public static void decline()
    {
        AppController.appPrefsEditor.putBoolean("not_want_rate", true).commit();
    }
}
