package word.search.lexicon.sanity.fund.listener;

/**
 * Two-way answer from a confirmation prompt: confirm or cancel.
 */
public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
