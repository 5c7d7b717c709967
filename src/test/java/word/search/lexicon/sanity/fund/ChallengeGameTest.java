/*
 * Drives ChallengeGameActivity on a fixed 4 x 4 grid stored in AppPrefs, feeding it touch swipes,
 * help-button clicks and dialog clicks. It then checks the word lists on screen, the found words
 * and progress held by the ChallengeManager singleton, and the indication count in HintManager.
 * swipe turns row and column pairs into touch events on the letter tiles, then advances the main
 * looper five seconds so the word check and its animations complete before any assertion. Tests
 * that preset manager or AppPrefs state do so before start builds the activity.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.customview.GameView;
import word.search.lexicon.sanity.fund.dialog.ChallengeWordsDialog;
import word.search.lexicon.sanity.fund.dialog.HelpDialog;
import word.search.lexicon.sanity.fund.dialog.TutoDialog;

/**
 * ChallengeGameActivity on a resumed grid 1 (lists of 4, 5 and 6 letters, quotas 5, 3 and 1):
 * SNOW (a bonus word), CAKE and LION are in the grid, SNAC is no word.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeGameTest {
    /**
     * Grid rows joined by ':', so row 0 is SNOW and row 1 is CAKE; the swipe paths below rely on
     * this layout.
     */
    static final String GRID = "SNOW:CAKE:LION:TREX";
    ChallengeManager manager;

    @Before
    public void setUp() throws Exception {
        // GameView's animations keep thread-wide lists that a previous test may leave non-empty;
        // the next animations would then run one frame only.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
        manager = ChallengeManager.Companion.getInstance();
        AppPrefs.setChallengeGridIndex(1);
        AppPrefs.setChallengeGrid(GRID);
    }

    /**
     * Builds and resumes the activity, then runs pending main-looper work so the word lists and
     * labels are filled.
     */
    ChallengeGameActivity start() {
        ChallengeGameActivity game = Robolectric.buildActivity(ChallengeGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Swipes the cells (row, column pairs) of the game view and lets the animations end. */
    static void swipe(Activity activity, int... cells) {
        // Only single-character TextViews among the game view's children count as letter tiles;
        // every other child is skipped.
        GameView view = activity.findViewById(R.id.game_view);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            if (view.getChildAt(i) instanceof TextView && ((TextView) view.getChildAt(i)).getText().length() == 1)
                tiles.add(view.getChildAt(i));
        // Tiles are added row by row; a tile is hit around the middle of its pitch.
        float pitch = tiles.get(1).getTranslationX() - tiles.get(0).getTranslationX();
        // Every event reuses this one time as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            // The index assumes four tiles per row: cell (1, 2) is tile 1 * 4 + 2 = 6.
            View tile = tiles.get(cells[i] * 4 + cells[i + 1]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // For example, with a pitch of 100 px a tile at translation (100, 0) is touched at
            // (145, 45).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    tile.getTranslationX() + pitch * 0.45f, tile.getTranslationY() + pitch * 0.45f, 0));
        }
        // The up event is sent at (0, 0); only the down and move events name cells.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Five seconds of virtual time let the word check and its animations end before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Each array lists row, column pairs in swipe order.
     */
    static final int[] SNOW = {0, 0, 0, 1, 0, 2, 0, 3};
    static final int[] CAKE = {1, 0, 1, 1, 1, 2, 1, 3};
    /**
     * SNAC goes right from S to N, then down to A at (1, 1) and left to C at (1, 0): adjacent
     * cells that spell no word.
     */
    static final int[] SNAC = {0, 0, 0, 1, 1, 1, 1, 0};

    static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    @Test
    public void swipedWordsAreCheckedListedAndScored() {
        ChallengeGameActivity game = start();
        assertEquals("4 letters", text(game, "word_list_title_1"));
        // Labels are named word_list_<row>_<list>; an unfound word shows one dot per letter, so
        // row 1 of list 1 (4 letters) has four dots and row 1 of list 3 (6 letters) has six.
        assertEquals("●●●●", text(game, "word_list_1_1"));
        assertEquals("●●●●●●", text(game, "word_list_1_3"));

        swipe(game, CAKE);
        assertEquals(List.of("CAKE"), manager.getFoundWords());
        assertEquals("CAKE", text(game, "word_list_1_1"));
        assertEquals(1, manager.getProgress());

        // A bonus word scores ten.
        swipe(game, SNOW);
        assertEquals(List.of("CAKE", "SNOW"), manager.getFoundWords());
        // SNOW fills row 2 of the 4-letter list, below CAKE in row 1.
        assertEquals("SNOW", text(game, "word_list_2_1"));
        // 1 point for CAKE plus 10 for the bonus word SNOW gives 11.
        assertEquals(11, manager.getProgress());
        assertEquals("11", text(game, "progress_label"));

        // Found again, bonus or not, or no word at all: refused and not scored.
        swipe(game, SNOW);
        swipe(game, CAKE);
        swipe(game, SNAC);
        assertEquals(List.of("CAKE", "SNOW"), manager.getFoundWords());
        assertEquals(11, manager.getProgress());
        // Row 3 of the 4-letter list still shows dots, so none of the refused swipes was listed.
        assertEquals("●●●●", text(game, "word_list_3_1"));
    }

    @Test
    public void tierRewardsComeOnceAtTheirThresholds() {
        // Set before start, so the activity opens at 95, five points short of the 100-point tier.
        manager.setProgress(95);
        int hints = HintManager.getIndications();
        ChallengeGameActivity game = start();
        swipe(game, SNOW);
        // SNOW's 10 points take progress from 95 to 105, past 100, which grants one indication;
        // CAKE's single point to 106 crosses no threshold and grants nothing more.
        assertEquals(105, manager.getProgress());
        assertEquals(hints + 1, HintManager.getIndications());
        assertEquals(String.valueOf(hints + 1), text(game, "count_indications_tv"));
        swipe(game, CAKE);
        assertEquals(106, manager.getProgress());
        assertEquals(hints + 1, HintManager.getIndications());
    }

    @Test
    public void theJokerRevealsALetterPerHintAndThenFindsTheWord() {
        // Makes LAKE the only word of the 4-letter list and adds ten indications, so every help
        // click can be paid for.
        AppPrefs.saveWordList1(Set.of("LAKE"));
        HintManager.addIndications(10);
        int hints = HintManager.getIndications();
        ChallengeGameActivity game = start();
        String[] shown = {"L●●●", "LA●●", "LAK●"};
        // Each of the first three clicks reveals one more letter of the same word and costs one
        // indication.
        for (int i = 0; i < 3; i++) {
            game.findViewById(R.id.ib_help).performClick();
            assertEquals(shown[i], text(game, "word_list_1_1"));
            assertEquals(hints - i - 1, HintManager.getIndications());
        }
        // The fourth click, with one letter left, finds the word; the looper has to run for its
        // found animation to end.
        game.findViewById(R.id.ib_help).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("LAKE", text(game, "word_list_1_1"));
        assertEquals(List.of("LAKE"), manager.getFoundWords());
        assertEquals(1, manager.getProgress());
        // Four clicks spend four indications, and the joker usage counter reaches 4.
        assertEquals(hints - 4, HintManager.getIndications());
        assertNull(AppPrefs.getJokerWord());
        assertEquals(4, AppPrefs.getChallengeJokerUsed());
    }

    @Test
    public void theBonusWordsDialogAndTheHelpMenuOpen() {
        ChallengeGameActivity game = start();
        // Both dialogs are shown under the same fragment tag, help_dialog_fragment, so the
        // bonus-word dialog is closed before help is opened.
        game.findViewById(R.id.challenge_click_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment words = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("help_dialog_fragment");
        assertTrue(words instanceof ChallengeWordsDialog);
        assertEquals("Winter", ((TextView) words.getView().findViewById(R.id.challenge_name)).getText().toString());
        // Opening the bonus-word list counts one use.
        assertEquals(1, AppPrefs.getChallengeBonusListUsed());
        words.getView().findViewById(R.id.close_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        game.findViewById(R.id.help_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("help_dialog_fragment");
        assertTrue(help instanceof HelpDialog);
        // Opening the help menu sets the challenge tutorial flag.
        assertTrue(AppPrefs.isChallengeTuto());
        // "How to play" opens the tutorial, "contact" the feedback mail.
        help.getView().findViewById(R.id.how_to_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.getSupportFragmentManager().findFragmentByTag("tuto_fragment") instanceof TutoDialog);
        game.findViewById(R.id.help_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        help = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("help_dialog_fragment");
        help.getView().findViewById(R.id.contact_us_btn).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void theLastWordOfTheGridOpensTheGridFinishAndStartsTheWait() {
        // Eight of the grid's words are already found, so CAKE ends the grid; WINTER is among them
        // and is the bonus word recorded as discovered.
        manager.setFoundWords(List.of("LAKE", "LIKE", "RICE", "TRIO", "SLAIN", "SNAKE", "ACORN", "WINTER"));
        ChallengeGameActivity game = start();
        swipe(game, CAKE);

        Intent finish = shadowOf(game).getNextStartedActivity();
        assertEquals(ChallengeGridFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(game.isFinishing());
        // RESULT_OK is the result that ChallengeIntroTest hands back to make the intro finish.
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertNull(AppPrefs.getChallengeGrid());
        assertEquals(List.of("WINTER"), manager.getDiscoveredBonusWords());
        // Four hours from the end of the last word's animation.
        long wait = manager.getNextPlayTime() - System.currentTimeMillis();
        // The bounds are at most four hours, and more than four hours minus the five seconds that
        // swipe idles for.
        assertTrue(wait > 4 * 3600 * 1000L - 5000 && wait <= 4 * 3600 * 1000L);
    }
}
