/*
 * Callback that receives the pack that was selected.
 */
package word.search.lexicon.sanity.fund.listener;

import word.search.lexicon.sanity.fund.model.Pack;

public interface PackListener {
    void onPackSelected(Pack pack);
}
