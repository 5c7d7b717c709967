/*
 * Callback for a toggle's new checked state, or for a request to hide.
 */
package word.search.lexicon.sanity.fund.listener;

public interface ToggleListener {
    void onToggle(boolean isChecked);
    void onHide();
}
