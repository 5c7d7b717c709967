/*
 * Exercises challenge grid creation both through ChallengeManager.requestGridAsync and through
 * GridGenerator directly, then checks the returned char grids with its own path search. request
 * hands a callback to the manager, then alternates real sleeps with main-looper idling until the
 * callback has fired, because the grid is built on another thread and delivered on the main
 * looper. The stored grid string and grid index in AppPrefs decide whether a request resumes a
 * grid or builds a new one, and which index follows. Each test seeds them first.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.grid.GridGenerator;

/** The challenge grid as the home button asks for it: ChallengeManager.requestGridAsync. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeGridTest {
    ChallengeManager manager;

    @Before
    public void setUp() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
        manager = ChallengeManager.Companion.getInstance();
    }

    /** Runs requestGridAsync and waits for its callback on the main looper. */
    List<char[][]> request() throws InterruptedException {
        final List<char[][]> results = new ArrayList<>();
        // The callback is a Kotlin function type, so the lambda has to return Unit.
        manager.requestGridAsync(grid -> {
            results.add(grid);
            return kotlin.Unit.INSTANCE;
        });
        // Up to 1200 rounds of 50 ms, about a minute, before the size check fails.
        for (int i = 0; i < 1200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback is expected; a second one would mean the result was delivered
        // twice.
        assertEquals(1, results.size());
        return results;
    }

    /** True when word can be traced through neighbouring cells, each used once. */
    static boolean contains(char[][] grid, String word) {
        // Tries every cell as a start; grid.length is used for both dimensions, so the grid is
        // taken to be square.
        for (int r = 0; r < grid.length; r++)
            for (int c = 0; c < grid.length; c++)
                if (trace(grid, word, 0, r, c, new boolean[grid.length][grid.length])) return true;
        return false;
    }

    static boolean trace(char[][] grid, String word, int i, int r, int c, boolean[][] used) {
        // Fails off the grid, on a cell already in the path, or on a letter mismatch; grid letters
        // are upper-cased but the word is not, so words must be given in upper case.
        if (r < 0 || c < 0 || r >= grid.length || c >= grid.length || used[r][c]
                || Character.toUpperCase(grid[r][c]) != word.charAt(i)) return false;
        if (i == word.length() - 1) return true;
        // Marks the cell before trying the eight neighbours; the (0, 0) offset lands back on this
        // cell and is refused by the used check.
        used[r][c] = true;
        for (int dr = -1; dr <= 1; dr++)
            for (int dc = -1; dc <= 1; dc++)
                if (trace(grid, word, i + 1, r + dr, c + dc, used)) return true;
        // Unmarks the cell on failure so that other paths may pass through it.
        used[r][c] = false;
        return false;
    }

    @Test
    public void generatesGridsOfTheIndexSizeHoldingTenWordsOfEachLength() throws Exception {
        // Grids 1 and 2: 4 x 4, words of 4, 5 and 6 letters; the odd grid holds the bonus word SNOW.
        for (int n = 0; n < 2; n++) {
            // Clearing the stored grid forces a new generation instead of a resume.
            AppPrefs.setChallengeGrid(null);
            // Index 0 and then 1, which the request advances by one, so grids 1 and 2 are built; n
            // == 0 yields grid 1, the one that must hold SNOW.
            AppPrefs.setChallengeGridIndex(n % 2);
            char[][] grid = request().get(0);
            assertNotNull(grid);
            assertEquals(4, grid.length);
            assertEquals(n % 2 + 1, AppPrefs.getChallengeGridIndex());
            if (n % 2 == 0) assertTrue(contains(grid, "SNOW"));
            int[] lengths = {4, 5, 6};
            List<Set<String>> lists = List.of(AppPrefs.getWordList1(), AppPrefs.getWordList2(), AppPrefs.getWordList3());
            for (int l = 0; l < 3; l++) {
                // Ten words of each length, more than the grid's quota asks.
                assertEquals(10, lists.get(l).size());
                // The quota for this grid and list number stays below the ten words generated.
                assertTrue(manager.getQuota(n % 2 + 1, l + 1) < 10);
                for (String word : lists.get(l)) {
                    assertEquals(lengths[l], word.length());
                    assertTrue(word, contains(grid, word));
                    // Every listed word must be traceable in the grid and accepted by isValidWord.
                    assertTrue(word, manager.isValidWord(RuntimeEnvironment.getApplication(), word));
                }
            }
            // The grid is stored and resumed as it is.
            assertArrayEquals(grid, request().get(0));
        }
    }

    @Test
    public void theSeedWordIsAlwaysPlaced() throws Exception {
        // A seed walk that counts a step as placed without placing it gives up and ends the whole
        // generation with null (about one run in four for a 6-letter seed in a 4 x 4 grid).
        for (int n = 0; n < 24; n++) {
            // 24 runs make a fault that hits about one run in four very likely to show: at that
            // rate, 24 clean runs happen about 0.1% of the time.
            final List<char[][]> results = new ArrayList<>();
            GridGenerator generator = new GridGenerator(4, new Handler(Looper.getMainLooper()), grid -> {
                results.add(grid);
                return kotlin.Unit.INSTANCE;
            }, "WINTER", 4, 5, 6);
            generator.start();
            generator.join();
            // The callback goes through a Handler on the main looper, so after join the looper
            // must be idled before results holds anything.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(results.get(0));
            assertTrue(contains(results.get(0), "WINTER"));
        }
    }

    @Test
    public void aStoredGridIsResumedAtOnce() {
        AppPrefs.setChallengeGridIndex(3);
        AppPrefs.setChallengeGrid("ABCD:EFGH:IJKL:MNOP");
        final List<char[][]> results = new ArrayList<>();
        manager.requestGridAsync(grid -> {
            results.add(grid);
            return kotlin.Unit.INSTANCE;
        });
        // A stored grid is delivered synchronously, with no looper idling, and the index is not
        // advanced.
        assertEquals(1, results.size());
        // The stored string is split on ':' into rows, so row 1 is EFGH.
        assertEquals("EFGH", new String(results.get(0)[1]));
        assertEquals(3, AppPrefs.getChallengeGridIndex());
    }

    @Test
    public void aFailedGenerationCallsBackNullAndKeepsTheIndex() throws Exception {
        // Deleting every 6-letter word from the vocabulary table leaves nothing for the third
        // list, so generation fails.
        manager.openDatabase(RuntimeEnvironment.getApplication()).execSQL("DELETE FROM vocabulary WHERE size = 6");
        AppPrefs.setChallengeGridIndex(4);
        assertNull(request().get(0));
        // On failure the index stays at 4 and no grid is stored.
        assertEquals(4, AppPrefs.getChallengeGridIndex());
        assertNull(AppPrefs.getChallengeGrid());
    }
}
