/*
 * Keeps the player's hint balance and a running total of spent hints in playerPrefs, along with
 * counters for games played and purchases. The balance reads as ClueStats.getInitialIndications()
 * until it is first written. Every write here commits synchronously.
 */
package word.search.lexicon.sanity.fund.challenge;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;

public class HintManager {
    public static int getIndications()
    {
        return AppController.playerPrefs.getInt("indications_player", ClueStats.getInitialIndications());
    }

    public static int getIndicationsConsumed()
    {
        return AppController.playerPrefs.getInt("indications_player_consumed", 0);
    }

    public static boolean hasIndication()
    {
        return getIndications() >= 1;
    }

    /**
     * Spends one hint only when the balance is at least 1, and bumps the consumed total only if
     * the balance write committed; for example, a balance of 5 becomes 4 and consumed goes from 0
     * to 1, returning true.
     */
    public static boolean consumeIndication()
    {
        boolean consumed = false;
        if (hasIndication())
        {
            consumed = AppController.playerPrefsEditor.putInt("indications_player", -1 + getIndications()).commit();
            if (consumed)
            {
                AppController.playerPrefsEditor.putInt("indications_player_consumed", 1 + getIndicationsConsumed()).commit();
            }
        }
        return consumed;
    }

    public static void addIndications(int indications)
    {
        AppController.playerPrefsEditor.putInt("indications_player", getIndications() + indications).commit();
    }

    public static boolean hasIndications(int indicationCount)
    {
        return getIndications() >= indicationCount;
    }

    /**
     * All or nothing: with a balance of 2, consumeIndications(3) returns false and writes nothing;
     * with 5 it leaves 2 and adds 3 to the consumed total. It returns true without checking the
     * commit results.
     */
    public static boolean consumeIndications(int indications)
    {
        boolean consumed = false;
        if (hasIndications(indications))
        {
            AppController.playerPrefsEditor.putInt("indications_player", getIndications() - indications).commit();
            AppController.playerPrefsEditor.putInt("indications_player_consumed", getIndicationsConsumed() + indications).commit();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Both counters read 0 when absent, so the first increment stores 1.
     */
    public static void incrementGamesPlayed()
    {
        int i = AppController.playerPrefs.getInt("game_played", 0);
        AppController.playerPrefsEditor.putInt("game_played", i + 1).commit();
    }

    public static void incrementPurchases()
    {
        int i = AppController.playerPrefs.getInt("in_app_purchased", 0);
        AppController.playerPrefsEditor.putInt("in_app_purchased", i + 1).commit();
    }
}
