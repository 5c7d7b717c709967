package word.search.lexicon.sanity.fund.listener;

/**
 * Called once a new locale has been chosen and saved.
 */
public interface TickListener {
    public void onLocaleChanged();
}
