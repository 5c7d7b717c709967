package word.search.lexicon.sanity.fund.listener;

/**
 * Notified when a game starts, stops or is paused.
 */
public interface GameEventListener {
    void onGameStart();
    void onGameStop();
    void onGamePause();
}
