package word.search.lexicon.sanity.fund.listener;

/**
 * Order tutorial callbacks: the tutorial was tapped away, or the word tags should be highlighted.
 */
public interface ConfirmListener {
    void onConfirm();
    void onHighlightTags();
}
