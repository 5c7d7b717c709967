/*
 * Decides whether ads are shown: a paid user never sees them, and any other user sees them only
 * when ClueStats reports ads as enabled.
 */
package word.search.lexicon.sanity.fund.gate;

import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;

public class AppGate {
    public static boolean shouldShowAds() {
        final boolean isPaid = InAppCatalog.isPaidUser();
        if (!isPaid) {
            return ClueStats.isAdsEnabled();
        }
        return false;
    }
}
