/*
 * Callback that processActions calls for each action it has just rewarded.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

public interface NativeActionListener {
    void onActionReady(NativeAction action);
}
