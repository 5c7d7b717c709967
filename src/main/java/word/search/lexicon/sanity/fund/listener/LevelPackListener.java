/*
 * Callback for when a level is chosen together with its pack.
 */
package word.search.lexicon.sanity.fund.listener;

import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Pack;

public interface LevelPackListener {
    void onLevelPackChosen(Level level, Pack pack);
}
