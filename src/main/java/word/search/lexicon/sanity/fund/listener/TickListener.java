package word.search.lexicon.sanity.fund.listener;

/**
 * Called once per tick; carries no time or count.
 */
public interface TickListener {
    public void onTick();
}
