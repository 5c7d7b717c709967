package word.search.lexicon.sanity.fund.listener;

/**
 * Notified when a help dialog button is tapped: how to play, contact us or blocked.
 */
public interface GameEventListener {
    void onHowToPlay();
    void onContactUs();
    void onBlocked();
}
