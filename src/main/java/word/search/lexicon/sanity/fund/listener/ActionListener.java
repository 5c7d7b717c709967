package word.search.lexicon.sanity.fund.listener;

/**
 * Answer to the rate prompt: rate now, never ask again, or later.
 */
public interface ActionListener {
    void onRate();
    void onNeverAsk();
    void onLater();
}
