/*
 * Each tracking hook takes its event data and does nothing with it, so callers can call any of
 * them at any point with no effect on state.
 */
package word.search.lexicon.sanity.fund.challenge;

import android.content.Context;

public class EventTracker {

    public static void trackPurchase(Context ctx, String productId, String currency, float price, String location) {
        // No-op
    }

    public static void trackStart() {
        // No-op
    }

    public static void trackLevelFailure(Context ctx, int packPosition, int levelPosition) {
        // No-op
    }

    public static void trackLevelResult(Context ctx, int level_number, int levelCompletionTime) {
        // No-op
    }

    public static void trackGridResult(Context ctx, int packPosition, int levelPosition, int indications, int levelId, int packId) {
        // No-op
    }
}
