/*
 * Stores words as a tree with one child slot per letter. For a given string, it answers whether
 * the string is a prefix of some stored word and whether it is a whole stored word. Words are
 * added one at a time with addWord, and lookup writes both answers into a WordMatch supplied by
 * the caller.
 */
package word.search.lexicon.sanity.fund.dictionnarydata;

import android.util.Log;

// Trie over the lowercase letters a-z.
public class TrieNode {
    private TrieNode[] children = new TrieNode[26];
    private boolean isWord;

    public TrieNode() {
    }

    /**
     * Characters outside a-z are logged and skipped, so adding "c-at" stores the path for "cat".
     */
    public void addWord(String word) {
        char[] letters = word.toCharArray();
        TrieNode node = this;
        int i = 0;

        while (i < letters.length) {
            if ((letters[i] - 'a' < 0) || (letters[i] - 'a' >= node.children.length)) {
                Log.e("Boggler", "Probleme avec " + letters[i]);
                i++;
                continue;
            }

            if (node.children[(-97 + letters[i])] == null) {
                node.children[(-97 + letters[i])] = new TrieNode();
            }

            // The end-of-word flag is set on the child for the final character, so the root node
            // is never marked as a word.
            if (i == -1 + letters.length) {
                node.children[(-97 + letters[i])].isWord = true;
            }

            node = node.children[(-97 + letters[i])];
            i++;
        }
    }

    /**
     * For example, after adding "cat": "ca" gives prefixFound true and wordFound false, "cat"
     * gives true and true, and "cab" gives false and false. An empty prefix gives true and false.
     */
    public void lookup(String prefix, WordMatch match) {
        char[] letters = prefix.toCharArray();
        TrieNode node = this;
        int i = 0;

        boolean wordFound = false;

        while (i < letters.length) {
            try {
                if (node.children[(-97 + letters[i])] == null) {
                    break;
                }

                node = node.children[(-97 + letters[i])];
                i++;
            } catch (IndexOutOfBoundsException e) {
                Log.e("Boggler", String.valueOf(letters[i]));
                break;
            }
        }

        if (i == letters.length) {
            if (!node.isWord) {
                wordFound = false;
            } else {
                wordFound = true;
            }
        }

        match.prefixFound = (i == letters.length);
        match.wordFound = (wordFound);
    }

    /**
     * Both fields are package-private, so only code in this package can read lookup's result.
     */
    public static class WordMatch {
        boolean prefixFound;
        boolean wordFound;
    }
}
