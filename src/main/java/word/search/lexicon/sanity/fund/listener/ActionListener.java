package word.search.lexicon.sanity.fund.listener;

/**
 * Lifecycle of an offered action: shown, then accepted or dismissed.
 */
public interface ActionListener {
    void onShow();
    void onAccept();
    void onDismiss();
}
