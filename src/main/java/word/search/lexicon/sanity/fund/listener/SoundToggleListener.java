package word.search.lexicon.sanity.fund.listener;

/**
 * Reports a tap on the unlocked-pack screen's share card, or that the end-game screen was closed.
 */
public interface SoundToggleListener {
    void onShare(boolean appShare);
    void onSkip();
}
