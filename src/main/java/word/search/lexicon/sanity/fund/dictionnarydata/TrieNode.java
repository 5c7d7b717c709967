package word.search.lexicon.sanity.fund.dictionnarydata;

import android.util.Log;

// Trie over the lowercase letters a-z.
public class TrieNode {
    private TrieNode[] children = new TrieNode[26];
    private boolean isWord;

    public TrieNode() {
    }

    /**
     * Characters outside 'a'-'z', uppercase included, are logged and skipped, so "ab-c" is stored
     * as "abc". If the last character is the one skipped, no node is marked as a word.
     */
    public void addWord(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        TrieNode localTrieNode = this;
        int i = 0;

        while (i < arrayOfChar.length) {
            if ((arrayOfChar[i] - 'a' < 0) || (arrayOfChar[i] - 'a' >= localTrieNode.children.length)) {
                Log.e("Boggler", "Probleme avec " + arrayOfChar[i]);
                i++;
                continue;
            }

            // 97 is 'a', so indexes 0-25 map 'a' to 'z'.
            if (localTrieNode.children[(-97 + arrayOfChar[i])] == null) {
                localTrieNode.children[(-97 + arrayOfChar[i])] = new TrieNode();
            }

            if (i == -1 + arrayOfChar.length) {
                localTrieNode.children[(-97 + arrayOfChar[i])].isWord = true;
            }

            localTrieNode = localTrieNode.children[(-97 + arrayOfChar[i])];
            i++;
        }
    }

    /**
     * prefixFound is true when every character has a node; wordFound is true when that node ends
     * an added word. A character outside 'a'-'z' ends the walk as a miss. An empty string is a
     * prefix but never a word, since addWord never marks the root.
     */
    public void lookup(String paramString, WordMatch paramWordMatch) {
        char[] arrayOfChar = paramString.toCharArray();
        TrieNode localTrieNode = this;
        int i = 0;

        boolean bool = false;

        while (i < arrayOfChar.length) {
            try {
                if (localTrieNode.children[(-97 + arrayOfChar[i])] == null) {
                    break;
                }

                localTrieNode = localTrieNode.children[(-97 + arrayOfChar[i])];
                i++;
            } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
                Log.e("Boggler", String.valueOf(arrayOfChar[i]));
                break;
            }
        }

        if (i == arrayOfChar.length) {
            if (!localTrieNode.isWord) {
                bool = false;
            } else {
                bool = true;
            }
        }

        paramWordMatch.prefixFound = (i == arrayOfChar.length);
        paramWordMatch.wordFound = (bool);
    }

    public static class WordMatch {
        boolean prefixFound;
        boolean wordFound;
    }
}
