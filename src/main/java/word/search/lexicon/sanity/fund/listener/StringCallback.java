/*
 * Single-method callback that delivers one string result.
 */
package word.search.lexicon.sanity.fund.listener;

public interface StringCallback {
    public void onStringResult(String data);
}
