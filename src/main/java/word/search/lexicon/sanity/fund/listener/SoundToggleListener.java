package word.search.lexicon.sanity.fund.listener;

/**
 * Reports the new sound state, or that the choice was skipped.
 */
public interface SoundToggleListener {
    void onSoundChanged(boolean isSound);
    void onSkip();
}
