package word.search.lexicon.sanity.fund.challenge;

import android.content.Context;

/**
 * Every method has an empty body, so calls here record nothing, ignore their arguments and have no
 * side effects.
 */
public class EventTracker {

    public static void trackPurchase(Context ctx, String id, String name, float price, String currency) {
        // No-op
    }

    public static void trackStart() {
        // No-op
    }

    public static void trackLevelFailure(Context ctx, int locale_id, int level_number) {
        // No-op
    }

    public static void trackLevelResult(Context ctx, int level_number, int levelCompletionTime) {
        // No-op
    }

    public static void trackGridResult(Context ctx, int grid_number, int grid_limit_time, int grid_completion_time, int grid_found_words, int grid_found_jokers) {
        // No-op
    }
}
