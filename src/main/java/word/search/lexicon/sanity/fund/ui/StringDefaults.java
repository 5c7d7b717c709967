/*
 * Static accessor returning an empty string as a non-null default.
 */
package word.search.lexicon.sanity.fund.ui;

public class StringDefaults {
    public static String emptyString() {
        return "";
    }
}
