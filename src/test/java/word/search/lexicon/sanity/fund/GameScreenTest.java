/*
 * Drives GameActivity end to end with Robolectric. Before each test the level data is imported
 * again; tests then seed progress rows through the content provider and start the activity with a
 * parcelled Pack and a level index. Words are played by dispatching synthetic touch events at cell
 * positions computed from the tiles' translations. Results are read back from views (tiles, tags,
 * subtitles, the resource ids of tile backgrounds), from fragments looked up by tag, from shared
 * preferences and from HintManager's count. Ads, billing and partner-app actions run against a
 * local stub server, a BillingProcessor subclass set by reflection, and shadow package and power
 * managers. The main looper only moves when idle is called, so every animated step is followed by
 * enough idle time for it to end.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.PowerManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.core.AdLifecycleManager;
import com.ads.helper.AdsHelper;
import com.ads.helper.InterstitialStateListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.customview.GameView;
import word.search.lexicon.sanity.fund.customview.TagView;
import word.search.lexicon.sanity.fund.customview.TextViewQuestrialRegular;
import word.search.lexicon.sanity.fund.common.data.DatabaseUpdater;
import word.search.lexicon.sanity.fund.daily.GameFragment;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.database.inserter.PackInserter;
import word.search.lexicon.sanity.fund.model.Game;
import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Pack;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionManager;

/**
 * The level screen from its real start, an intent as ChooseLevelActivity sends it, with the grid
 * driven by touch. Level data: en packs at positions 0, 1, 2 (3x3 with 3 levels, 4x4 and 5x5 with
 * 2), from assets/data/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Prefix for the provider paths "/pack", "/level_progression" and "/pack_progression".
     */
    static final String URI = DatabaseContract.CONTENT_URI.toString();
    ActivityController<GameActivity> controller;
    GameActivity activity;
    GameView grid;
    /**
     * x0 and y0 are the translations of the top-left tile, and pitch is the distance between
     * neighbouring tiles. measureGrid sets them again whenever a new level is laid out.
     */
    float x0, y0, pitch;

    @Before
    public void importLevels() throws Exception {
        // animators of an earlier test's screens are kept in the library's statics
        ValueAnimator.clearAllAnimations();
        // A US default is set before the import, so the current locale is the one whose packs the
        // helpers query.
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
        // Setting both flags to true keeps the first-time tutorial and the order tutorial from
        // opening over the grid. Two tests set one flag back to false to see its tutorial.
        AppController.appPrefsEditor.putBoolean("display_popup_first_time", true)
                .putBoolean("display_order_tuto", true).commit();
    }

    // ---- helpers -------------------------------------------------------------------------

    static void idle(long ms) {
        // idleFor advances the looper clock by ms, running the posts and animation frames that
        // fall due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String locale() {
        return String.valueOf(LocaleSettings.getCurrentLocale().getId());
    }

    /** The pack at this position with its levels, loaded as the level list loads them. */
    static Pack pack(int position) {
        // Selects by locale id and by position, so it expects a pack at that position for the
        // current locale.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(URI + "/pack"),
                new String[]{"_id", "NAME", "SIZE", "POINTS", "POSITION", "STATUS",
                        "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"},
                "LOCALE_ID = ? AND POSITION = ?", new String[]{locale(), String.valueOf(position)}, null);
        c.moveToFirst();
        Pack pack = PackInserter.fromCursor(c);
        // The level count is set separately from column 6, the seventh in the projection, which is
        // the COUNT_LEVEL_BY_PACK subquery.
        pack.setCountLevelInPack(c.getInt(6));
        c.close();
        // Level rows joined with their progression, ordered by position, give status, hints used
        // and solution flag as the level list would load them.
        c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(URI + "/level_progression"),
                null, "PACK_ID = ?", new String[]{String.valueOf(pack.getId())}, "POSITION ASC");
        while (c.moveToNext()) {
            Level level = new Level(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("GRID")),
                    c.getString(c.getColumnIndexOrThrow("WORDS")), c.getInt(c.getColumnIndexOrThrow("STATUS")),
                    c.getInt(c.getColumnIndexOrThrow("INDICATIONS")), c.getFloat(c.getColumnIndexOrThrow("FIND_BY")),
                    c.getString(c.getColumnIndexOrThrow("SOLUTION")), c.getInt(c.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
            // The cursor position is 0-based, while level positions start at 1.
            level.setPosition(c.getPosition() + 1);
            pack.addLevel(level);
        }
        c.close();
        return pack;
    }

    /** Progress as earlier plays left it: a level row (status, hints used) or a pack row. */
    static void progress(String table, String idColumn, int id, int status, Integer indications) {
        ContentValues values = new ContentValues();
        values.put(idColumn, id);
        values.put("STATUS", status);
        // INDICATIONS is only written when given, so a status-only row leaves it out.
        if (indications != null) values.put("INDICATIONS", indications);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(URI + "/" + table), values);
    }

    static void resolved(int... levelIds) {
        // Status 1 is the value the pack query counts as resolved.
        for (int id : levelIds) progress("level_progression", "LEVEL_ID", id, 1, null);
    }

    /** Starts the screen as ChooseLevelActivity does and lets the grid's entrance end. */
    void start(int packPosition, int levelIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        // The Pack parcelable carries its levels. The level index is 0-based: index 0 shows as
        // "1/3".
        intent.putExtra("word.search.lexicon.sanity.fund.pack", pack(packPosition));
        intent.putExtra("word.search.lexicon.sanity.fund.num_level", levelIndex);
        // setup() runs create, start, resume and makes the activity visible in one step.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        // The grid's entrance must end before the tiles' translations are stable enough to
        // measure.
        idle(2000);
        grid = activity.findViewById(R.id.game_v);
        measureGrid();
    }

    /** Grid origin and tile pitch, from the tiles laid out at the start of a level. */
    void measureGrid() {
        List<View> tiles = tiles();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -1;
        for (View t : tiles) {
            minX = Math.min(minX, t.getTranslationX());
            minY = Math.min(minY, t.getTranslationY());
            maxX = Math.max(maxX, t.getTranslationX());
        }
        x0 = minX;
        y0 = minY;
        // The pitch is the tiles' horizontal span divided by the number of columns minus one. The
        // column count is the rounded square root of the visible tile count: 9 tiles give 3
        // columns, so a span of 200 px gives a pitch of 100. This only holds for a full square
        // grid, so it is measured at the start of a level, before any word is removed.
        pitch = (maxX - minX) / ((int) Math.round(Math.sqrt(tiles.size())) - 1);
    }

    List<View> tiles() {
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            // Only visible tiles of exactly this class count as letters. A found word's tiles stop
            // counting, which is why BIRD takes the count from 9 to 5.
            if (v.getClass() == TextViewQuestrialRegular.class && v.getVisibility() == View.VISIBLE) tiles.add(v);
        }
        return tiles;
    }

    View tileAt(int column, int row) {
        for (View t : tiles()) {
            // A quarter-pitch tolerance on both axes matches a tile to its cell even after it has
            // fallen to a new row.
            if (Math.abs(t.getTranslationX() - (x0 + column * pitch)) < pitch / 4
                    && Math.abs(t.getTranslationY() - (y0 + row * pitch)) < pitch / 4) return t;
        }
        return null;
    }

    List<TagView> tags() {
        List<TagView> tags = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof TagView) tags.add((TagView) grid.getChildAt(i));
        }
        return tags;
    }

    /** The tag with this number (words are numbered from 1 in the data's order). */
    TagView tag(int number) {
        for (TagView tag : tags()) {
            // Child 1 of a tag holds its number, child 0 the pill text, and child 2 the letter
            // count the retry test reads.
            if (((TextView) tag.getChildAt(1)).getText().toString().equals(String.valueOf(number))) return tag;
        }
        return null;
    }

    /** The tag's pill text: the word once found, else bullets with the revealed letters. */
    static String tagText(TagView tag) {
        return ((TextView) tag.getChildAt(0)).getText().toString();
    }

    /** A finger going down on the first [column,row] cell, through the others, then up. */
    void swipe(int[][] cells) {
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int k = 0; k < cells.length; k++) {
            // Adding 0.45 pitch to the tile's translation puts the touch close to the cell's
            // centre. Every event reuses the same time t.
            x = x0 + cells[k][0] * pitch + pitch * 0.45f;
            y = y0 + cells[k][1] * pitch + pitch * 0.45f;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event at the last cell ends the selection and submits the word.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    GameFragment gameFragment() {
        return (GameFragment) activity.getSupportFragmentManager().findFragmentByTag("game_fragment");
    }

    /** Finds every word of the level being played, in the data's order, by touch. */
    void playLevel() {
        Level level = gameFragment().getGame().getLevel();
        // getSolutionArray gives each word as [column,row] cells in the data's order. The 3 s
        // pause after each word lets the found-word animation and the fall end before the next
        // swipe.
        for (int[][] word : level.getSolutionArray()) {
            swipe(word);
            idle(3000);
        }
        // The extra 6 s covers the win overlay and the load of whatever follows the level.
        idle(6000);
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    View dialog(String tag) {
        // A DialogFragment's views live in its dialog's window, so they are searched from the
        // decor view.
        return ((DialogFragment) fragment(tag)).getDialog().getWindow().getDecorView();
    }

    boolean shown(String tag) {
        Fragment f = fragment(tag);
        // A fragment that is missing and one that is no longer added both count as not shown.
        return f != null && f.isAdded();
    }

    /** The card of the unlocked-pack overlay with this click code (0 share, 3 video, 4 next). */
    View card(int code) {
        return card("unlocked_pack_fragment", code);
    }

    /** The card with this click code in the card list of the fragment under this tag. */
    View card(String tag, int code) {
        RecyclerView recycler = fragment(tag).getView().findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // The RecyclerView only binds holders for visible rows, so each row is scrolled to and
            // laid out before its holder is read.
            recycler.scrollToPosition(i);
            idle(0);
            View card = recycler.findViewHolderForAdapterPosition(i).itemView;
            // The card's tag holds its click code. Integer.valueOf(code).equals(tag) is false for
            // a null tag instead of throwing.
            if (Integer.valueOf(code).equals(card.getTag())) return card;
        }
        return null;
    }

    String subtitle() {
        return ((TextView) activity.findViewById(R.id.subtitle_header_tv)).getText().toString();
    }

    static int tileBackground(View tile) {
        // The shadow records the drawable resource the background was created from, so colour
        // states are compared as resource ids.
        return shadowOf(tile.getBackground()).getCreatedFromResId();
    }

    /** Plays the last level of the first pack: the pack completes and the second one unlocks. */
    void finishFirstPack() {
        // With levels 1 and 2 already resolved, the level at index 2 is the last of the first
        // pack.
        resolved(1, 2);
        start(0, 2);
        playLevel();
    }

    /** Plays the last level of the second pack, which makes the rate prompt due. */
    void finishSecondPackUpToRatePrompt() {
        // Pack 1 is marked done and pack 2 unlocked. With levels 1 to 4 resolved, the level at
        // index 1 of position 1 is its last.
        progress("pack_progression", "PACK_ID", 1, 1, null);
        progress("pack_progression", "PACK_ID", 2, 0, null);
        resolved(1, 2, 3, 4);
        start(1, 1);
        playLevel();
        // Code 4 is the next card of the unlocked-pack overlay, and the rate dialog follows it.
        card(4).performClick();
        idle(1000);
        assertTrue(shown("rate_dialog"));
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    public void playsALevelBySwipingItsWords() {
        start(0, 0);
        // The subtitle reads pack name, then level position and pack level count.
        assertEquals("Beginner - 1/3", subtitle());
        assertEquals(9, tiles().size());
        assertEquals(2, tags().size());

        // a wrong swipe shakes red, then clears
        swipe(new int[][]{{0, 0}, {1, 0}});
        // The red background is checked right after the swipe, before the 3 s idle lets it clear.
        assertEquals(R.drawable.nine_fond_case_2x2_rouge, tileBackground(tileAt(0, 0)));
        idle(3000);
        assertEquals(R.drawable.nine_fond_case_2x2, tileBackground(tileAt(0, 0)));
        assertEquals(9, tiles().size());

        // BIRD: its letters leave the grid and its tag shows the word
        swipe(new int[][]{{0, 0}, {0, 1}, {1, 0}, {2, 1}});
        idle(3000);
        assertEquals("BIRD", tagText(tag(1)));
        assertEquals(5, tiles().size());

        // HORSE, the last word, on the cells left after the fall
        swipe(new int[][]{{0, 2}, {1, 2}, {2, 1}, {1, 1}, {2, 2}});
        idle(3500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.win_level_rl).getVisibility());
        // The level won 10 points, and the running total starts from zero on fresh data.
        assertEquals("+10", ((TextView) activity.findViewById(R.id.win_points_tv)).getText().toString());
        assertEquals("10", ((TextView) activity.findViewById(R.id.points_tv)).getText().toString());
        assertTrue(pack(0).getLevels().get(0).isResolved());

        // The 6 s idle lets the next level of the pack replace the win overlay.
        idle(6000);
        assertEquals("Beginner - 2/3", subtitle());
        measureGrid();
        assertEquals(9, tiles().size());
        assertEquals(3, tags().size());

        // a new size lays the level out again, with its tags only once
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight() - 10, grid.getBottom());
        idle(3000);
        assertEquals(3, tags().size());
    }

    @Test
    public void lastLevelOfAPackUnlocksTheNextAndItsNextCardContinues() {
        int hints = HintManager.getIndications();
        finishFirstPack();

        // the gain shown is the finished pack's points, not the unlocked one's
        assertEquals("+10", ((TextView) activity.findViewById(R.id.win_points_tv)).getText().toString());
        // Finishing a pack grants three hints.
        assertEquals(hints + 3, HintManager.getIndications());
        assertEquals(1, pack(0).getStatus());
        assertEquals(0, pack(1).getStatus());
        assertTrue(shown("unlocked_pack_fragment"));
        TextView title = fragment("unlocked_pack_fragment").getView().findViewById(R.id.title_tv);
        assertTrue(title.getText().toString().contains("Explorer"));

        // the game as its screen saves it meanwhile comes back whole
        Game game = ((GameFragment) fragment("game_fragment")).getGame();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(game, 0);
        // The read position is reset to 0 before the parcelable is read back. Game's class loader
        // is passed so the nested types resolve.
        parcel.setDataPosition(0);
        Game restored = parcel.readParcelable(Game.class.getClassLoader());
        assertEquals(game.getLevel().getId(), restored.getLevel().getId());
        assertTrue(restored.getPack().isAvailable());
        assertTrue(restored.getLevel().isAvailable());

        // the video card shows only while a rewarded ad is ready: none is here
        assertEquals(View.GONE, card(3).getVisibility());

        // Code 4 is the next card; it continues into the unlocked pack.
        card(4).performClick();
        idle(1000);
        assertFalse(shown("unlocked_pack_fragment"));
        assertFalse(shown("rate_dialog"));
        assertEquals("Explorer - 1/2", subtitle());
        measureGrid();
        // 16 tiles are the unlocked pack's 4x4 grid.
        assertEquals(16, tiles().size());
    }

    @Test
    public void shareCardGrantsAHintAndOpensTheShareChooser() {
        finishFirstPack();
        int hints = HintManager.getIndications();
        card(0).performClick();
        // The hint is granted at the click, before any share has happened.
        assertEquals(hints + 1, HintManager.getIndications());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, whose subject names the finished pack.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Beginner"));
    }

    @Test
    public void rateFromThePromptOpensTheStoreAndGrantsTheReward() {
        finishSecondPackUpToRatePrompt();
        int hints = HintManager.getIndications();
        dialog("rate_dialog").findViewById(R.id.rate_bt).performClick();
        idle(500);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=word.search.lexicon.sanity.fund", store.getDataString());
        // Two hints are granted as soon as the store is opened, and have_already_rate is recorded.
        assertEquals(hints + 2, HintManager.getIndications());
        assertTrue(AppController.appPrefs.getBoolean("have_already_rate", false));

        // back from the store: a toast tells the hints added and the overlay closes
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, null);
        idle(1000);
        assertEquals(activity.getString(R.string.ntf_common_credit_indication_format, 2), ShadowToast.getTextOfLatestToast());
        assertFalse(shown("unlocked_pack_fragment"));
    }

    @Test
    public void laterPostponesThePromptAndContinues() {
        finishSecondPackUpToRatePrompt();
        dialog("rate_dialog").findViewById(R.id.later_btn).performClick();
        idle(1000);
        // Later stores a positive timestamp and starts no activity.
        assertTrue(AppController.appPrefs.getLong("later_timestamp_rate", -1) > 0);
        assertFalse(shown("unlocked_pack_fragment"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void neverDeclinesThePromptAndContinues() {
        finishSecondPackUpToRatePrompt();
        dialog("rate_dialog").findViewById(R.id.not_ask_me_tv).performClick();
        idle(1000);
        assertTrue(AppController.appPrefs.getBoolean("not_want_rate", false));
        assertFalse(shown("unlocked_pack_fragment"));
    }

    @Test
    public void lastLevelOfTheGameEndsOnTheEndGameOverlayWhoseNextGoesHome() {
        // Packs 1 and 2 are done, pack 3 is unlocked, and levels 1 to 6 are resolved, so the level
        // at index 1 of position 2 is the last of the game.
        reachLastPack();
        resolved(6);
        start(2, 1);
        playLevel();
        assertTrue(shown("unlocked_pack_fragment"));
        TextView title = fragment("unlocked_pack_fragment").getView().findViewById(R.id.title_tv);
        assertEquals(activity.getString(R.string.endgame_lbl_title), title.getText().toString());

        card(4).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the home screen come back in place of the game screens above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void helpRevealsALetterOfTheLeastRevealedWordForOneHint() {
        start(0, 0);
        int hints = HintManager.getIndications();
        activity.findViewById(R.id.ib_help).performClick();
        // Each tap costs one hint, and the count label follows it.
        assertEquals(hints - 1, HintManager.getIndications());
        assertEquals(String.valueOf(hints - 1), ((TextView) activity.findViewById(R.id.count_indications_tv)).getText().toString());
        // The first tap reveals B of word 1 only. The second reveals H of word 2, which is then
        // the least revealed word.
        assertTrue(tagText(tag(1)).startsWith("B"));
        assertFalse(tagText(tag(2)).startsWith("H"));
        activity.findViewById(R.id.ib_help).performClick();
        assertTrue(tagText(tag(2)).startsWith("H"));

        // none left: the more-hints dialog opens
        HintManager.consumeIndications(HintManager.getIndications());
        activity.findViewById(R.id.ib_help).performClick();
        idle(500);
        // With no hints left, the same button opens the more-hints dialog instead.
        assertTrue(shown("more_indication_fragment"));
    }

    @Test
    public void freeSolutionOnceShowsTheWordsInOrder() {
        // Nine hints used on level 1 equals the letters of BIRD and HORSE, 4 + 5, which is every
        // letter.
        progress("level_progression", "LEVEL_ID", 1, 0, 9);
        start(0, 0);
        // every letter revealed: the help button offers the solution
        assertEquals(activity.getString(R.string.game_btn_solution),
                ((TextView) activity.findViewById(R.id.tv_help)).getText().toString());
        activity.findViewById(R.id.ib_help).performClick();
        idle(500);
        dialog("solution_dialog_fragment").findViewById(R.id.get_solution_btn).performClick();
        idle(4000);
        // The free solution is recorded both in preferences and on the level row.
        assertTrue(AppController.appPrefs.getBoolean("solution_free_used", false));
        assertTrue(pack(0).getLevels().get(0).isSolutionUsed());
        // BIRD's cells pulse in the first word's colour
        for (int[] cell : new int[][]{{0, 0}, {0, 1}, {1, 0}, {2, 1}}) {
            assertEquals(R.drawable.nine_fond_case_2x2_1, tileBackground(tileAt(cell[0], cell[1])));
        }
        swipe(new int[][]{{0, 0}, {0, 1}, {1, 0}, {2, 1}});
        idle(4000);
        // then HORSE's in the second
        assertEquals(R.drawable.nine_fond_case_2x2_2, tileBackground(tileAt(0, 2)));
        assertEquals(R.drawable.nine_fond_case_2x2_2, tileBackground(tileAt(2, 2)));
    }

    @Test
    public void solutionAfterTheFreeOneIsAPurchaseGrantedOnlyWhenPlayReportsIt() throws Exception {
        // With the free solution used, the button shows the buy label.
        AppController.appPrefsEditor.putBoolean("solution_free_used", true).commit();
        progress("level_progression", "LEVEL_ID", 1, 0, 9);
        start(0, 0);
        activity.findViewById(R.id.ib_help).performClick();
        idle(500);
        TextView button = dialog("solution_dialog_fragment").findViewById(R.id.get_solution_btn);
        assertTrue(button.getText().toString().contains(activity.getString(R.string.common_btn_buy)));
        button.performClick();
        idle(4000);
        // The click only starts a purchase, so neither the level, its row nor the grid shows the
        // solution.
        assertFalse(gameFragment().getGame().getLevel().isSolutionUsed());
        assertFalse(pack(0).getLevels().get(0).isSolutionUsed());
        assertEquals(R.drawable.nine_fond_case_2x2, tileBackground(tileAt(0, 0)));

        // once Play reports it bought (driven by code here), the solution shows the first word
        playAnswersPaid();
        activity.onProductPurchased("products.solution", purchase("products.solution"));
        // await polls the condition while idling the looper, because the purchase is handled off
        // the main thread.
        await(() -> gameFragment().getGame().getLevel().isSolutionUsed());
        idle(4000);
        assertTrue(InAppCatalog.isPaidUser());
        assertEquals(R.drawable.nine_fond_case_2x2_1, tileBackground(tileAt(0, 0)));
        // Only the first word's cells take the colour. HORSE's cell at (0,2) keeps the plain
        // background.
        assertEquals(R.drawable.nine_fond_case_2x2, tileBackground(tileAt(0, 2)));
    }

    @Test
    public void retryRebuildsTheBoardWithNoWordFound() {
        start(0, 0);
        swipe(new int[][]{{0, 0}, {0, 1}, {1, 0}, {2, 1}});
        idle(3000);
        assertEquals(5, tiles().size());
        activity.findViewById(R.id.retry_btn).performClick();
        idle(3000);
        // Retry brings back all 9 tiles of the level.
        assertEquals(9, tiles().size());
        TagView bird = tag(1);
        // The pill of the word found before holds no letter again.
        assertFalse(tagText(bird).contains("B"));
        // the letter count of the word found before shows again
        assertEquals(View.VISIBLE, bird.getChildAt(2).getVisibility());
    }

    @Test
    public void backLeavesWithThePackForTheLevelList() {
        start(0, 0);
        activity.findViewById(R.id.back_ib).performClick();
        assertTrue(activity.isFinishing());
        // Back returns RESULT_OK with the pack under "arg_pack", for the level list to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Pack pack = shadowOf(activity).getResultIntent().getParcelableExtra("arg_pack");
        assertEquals("Beginner", pack.getName());
    }

    @Test
    public void helpMenuOpensTheTutorialTheBlockedPagesAndAMail() {
        start(0, 0);
        activity.findViewById(R.id.help_fl).performClick();
        idle(500);
        dialog("help_dialog_fragment").findViewById(R.id.how_to_play_btn).performClick();
        idle(500);
        assertTrue(shown("tuto_fragment"));
        // The tutorial has 4 pages and the blocked help has 3.
        assertEquals(4, ((ViewPager) dialog("tuto_fragment").findViewById(R.id.tuto_vp)).getAdapter().getCount());

        activity.findViewById(R.id.help_fl).performClick();
        idle(500);
        dialog("help_dialog_fragment").findViewById(R.id.blocked_btn).performClick();
        idle(500);
        assertTrue(shown("help_blocked_dialog_fragment"));
        assertEquals(3, ((ViewPager) dialog("help_blocked_dialog_fragment").findViewById(R.id.help_blocked_vp)).getAdapter().getCount());

        activity.findViewById(R.id.help_fl).performClick();
        idle(500);
        dialog("help_dialog_fragment").findViewById(R.id.contact_us_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Contact opens a SENDTO intent with a mailto address.
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void orderTutorialWhenAnotherWordIsFoundFirstOnA3x3Grid() {
        // false means the order tutorial has not been shown yet; showing it sets the flag back to
        // true.
        AppController.appPrefsEditor.putBoolean("display_order_tuto", false).commit();
        start(0, 1);
        // DOG before CAT
        swipe(new int[][]{{0, 2}, {1, 2}, {0, 1}});
        idle(3000);
        assertTrue(shown("order_tuto_fragment"));
        assertTrue(AppController.appPrefs.getBoolean("display_order_tuto", false));
        // after a second the tags' numbers turn white; a tap after three closes it and colours them
        idle(3000);
        int white = activity.getResources().getColor(R.color.text_on_white);
        assertEquals(white, numberColor(tag(1)));
        fragment("order_tuto_fragment").getView().performClick();
        idle(1000);
        assertFalse(shown("order_tuto_fragment"));
        // After the tap the number badge takes the first tag's own colour.
        assertEquals(activity.getResources().getColor(R.color.tag_1), numberColor(tag(1)));
    }

    static int numberColor(TagView tag) {
        return ((GradientDrawable) tag.getChildAt(1).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void firstTimeTutorialShowsOnce() {
        AppController.appPrefsEditor.putBoolean("display_popup_first_time", false).commit();
        start(0, 0);
        assertTrue(shown("tuto_fragment"));
        assertTrue(AppController.appPrefs.getBoolean("display_popup_first_time", false));
    }

    /** Ads started by an earlier screen, as the home screen does, with interstitial closes counted. */
    List<String> startAds() throws Exception {
        StubServer.start(StubServer.PORT, StubServer.FILES);
        final List<String> closed = new ArrayList<>();
        // Each interstitial close is counted, so tests can check how many were shown.
        AdsHelper.setInterstitialStateListener(new InterstitialStateListener() {
            public void onInterstitialClosed() { closed.add("closed"); }
            public void onInterstitialLoaded() { }
            public void onInterstitialLoadError() { }
        });
        // Initialization is given a bare activity built here, as the home screen would have done
        // before.
        AdsHelper.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        // Polls up to 100 times at 50 ms, about 5 s, for the interstitial manager to exist. The
        // looper is idled in between so that callbacks posted to it run.
        for (int i = 0; i < 100 && AdLifecycleManager.getInstance().interstitialManager == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        return closed;
    }

    @After
    public void stopServer() {
        // Stops the stub server after every test, including those that never started it.
        StubServer.stop();
    }

    void reachLastPack() {
        progress("pack_progression", "PACK_ID", 1, 1, null);
        progress("pack_progression", "PACK_ID", 2, 1, null);
        progress("pack_progression", "PACK_ID", 3, 0, null);
        resolved(1, 2, 3, 4, 5);
    }

    @Test
    public void interstitialBetweenLevelsFromThePackAtPositionTwo() throws Exception {
        List<String> closed = startAds();
        start(0, 0);
        playLevel();
        // No interstitial follows a level of the pack at position 0.
        assertEquals(0, closed.size());
        reachLastPack();
        start(2, 0);
        playLevel();
        // After a level of the pack at position 2, exactly one interstitial has been shown and
        // closed.
        assertEquals(1, closed.size());
    }

    @Test
    public void noInterstitialForAPaidPlayer() throws Exception {
        List<String> closed = startAds();
        // The paid_user preference is what suppresses interstitials.
        AppController.appPrefsEditor.putBoolean("paid_user", true).commit();
        reachLastPack();
        start(2, 0);
        playLevel();
        // and none at the end of the game either
        playLevel();
        assertTrue(shown("unlocked_pack_fragment"));
        assertEquals(0, closed.size());
    }

    // ---- the in-app base's jobs, through this screen ----------------------------------------

    /** Billing as Play answers once the player has paid: every product owned and priced. */
    void playAnswersPaid() throws Exception {
        // The private billingProcessor field of InAppActivity is replaced by reflection, since the
        // activity creates its own.
        Field field = InAppActivity.class.getDeclaredField("billingProcessor");
        field.setAccessible(true);
        field.set(activity, new BillingProcessor(activity, "", null) {
            @Override
            public boolean isPurchased(String productId) {
                return true;
            }

            @Override
            public SkuDetails getPurchaseListingDetails(String productId) {
                // 1 € for SKU_12, 2 € for SKU_40, and so on
                int euros = 1 + List.of("SKU_12", "SKU_40", "SKU_90", "SKU_240", "SKU_700", "products.solution").indexOf(productId);
                try {
                    // The amount in micros is euros × 1,000,000, so 2 € is 2,000,000.
                    return new SkuDetails(new JSONObject().put("productId", productId).put("price", euros + ",00 €")
                            .put("price_amount_micros", euros * 1000000L).put("price_currency_code", "EUR"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The activity is told billing is ready, so it reads products and prices from the
        // replacement.
        activity.onBillingInitialized();
    }

    static TransactionDetails purchase(String sku) {
        // A purchase record with state 0 and an empty signature, for the given SKU.
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"o\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseToken\":\"t\",\"purchaseState\":0}", ""));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries at 20 ms, about 5 s. It returns silently on timeout, and the caller's
        // next assertion then fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    String hintCount() {
        return ((TextView) activity.findViewById(R.id.count_indications_tv)).getText().toString();
    }

    void runOutOfHintsAndAskForOne() {
        // All hints are consumed, so the help button leads to the more-hints dialog.
        HintManager.consumeIndications(HintManager.getIndications());
        activity.findViewById(R.id.ib_help).performClick();
        idle(500);
        assertTrue(shown("more_indication_fragment"));
    }

    @Test
    public void moreHintsVideoCardShowsWhileARewardedAdIsReadyAndGrantsAHint() throws Exception {
        startAds();
        start(0, 0);
        runOutOfHintsAndAskForOne();
        View video = card("more_indication_fragment", 3);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        idle(500);
        // Watching the video grants one hint, from zero.
        assertEquals(1, HintManager.getIndications());
        assertEquals("1", hintCount());
    }

    @Test
    public void moreHintsNextCardOpensTheStoreWhoseBuyingStaysUnpaidUntilPlayReportsIt() throws Exception {
        start(0, 0);
        runOutOfHintsAndAskForOne();
        // Without ads started, no rewarded ad is ready and the video card is gone.
        assertEquals(View.GONE, card("more_indication_fragment", 3).getVisibility());
        card("more_indication_fragment", 4).performClick();
        idle(500);
        ListView list = fragment("store_fragment").getView().findViewById(R.id.store_lv);
        // The store lists 5 hint packs; row 1 holds 40 hints.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("40", ((TextView) row.findViewById(R.id.count_indications_store_tv)).getText().toString());
        // Before billing answers, the price field shows the buy label.
        assertEquals(activity.getString(R.string.common_btn_buy), ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        list.performItemClick(row, 1, 1);
        idle(500);
        // Tapping a row grants nothing until a purchase is reported.
        assertEquals(0, HintManager.getIndications());
        assertFalse(InAppCatalog.isPaidUser());

        playAnswersPaid();
        // once billing answers, the store shows the prices and the offers
        activity.onStoreError();
        await(() -> "2,00 €".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.price_tv)).getText().toString()));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("2,00 €", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        // Row 1 now shows its price from the fake billing and its free-hints offer.
        assertEquals("+16 free clues", ((TextView) row.findViewById(R.id.indications_offer_store_tv)).getText().toString());
        assertEquals("EUR", InAppCatalog.getCurrency("SKU_40"));
        activity.onProductPurchased("SKU_40", purchase("SKU_40"));
        await(() -> HintManager.getIndications() > 0);
        // The reported SKU_40 purchase grants its 40 hints and marks the player as paid.
        assertEquals(40, HintManager.getIndications());
        assertTrue(InAppCatalog.isPaidUser());
        assertEquals("40", hintCount());
    }

    /** No reward comes from an action thread, if one was started. */
    void noRewardSince(int hints) throws InterruptedException {
        // The sleep gives any action thread time to finish, and the idle delivers what it posted.
        Thread.sleep(300);
        idle(0);
        assertEquals(hints, HintManager.getIndications());
    }

    @Test
    public void clickedActionsPayWhenTheAppIsEnteredAgainNotWhenOneScreenFollowsAnother() throws Exception {
        // One action stored as JSON in preferences stands for the served actions. It is tied to a
        // partner package that installPartnerApp puts in place.
        AppController.appPrefsEditor.putString("action_source", "{\"actions\":[{\"t\":2,\"i\":\"again\",\"n\":\"Again\","
                + "\"l\":5,\"r\":1,\"q\":1,\"o\":{\"a\":\"com.example.partner.app\"}}]}").commit();
        BasesTest.installPartnerApp();
        start(0, 0);
        ActivityController<GameActivity> first = controller;
        int hints = HintManager.getIndications();
        // Marking the action clicked makes it due for payment at the next entry.
        NativeActionManager.findFirstAvailable().markClicked();
        // A second screen resumes before the first one stops, as when one screen follows another,
        // which is not an entry.
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class, activity.getIntent()).create().start().resume();
        first.pause().stop();
        noRewardSince(hints);
        second.pause().stop();
        // The first screen starts again after every screen has stopped; that is an entry, and it
        // pays.
        first.start().resume();
        // the payment ends by clearing the action's flags for its next use
        await(() -> !AppController.nativeActionPrefs.contains("incentive_clicked_id_again"));
        // The click paid one hint.
        assertEquals(hints + 1, HintManager.getIndications());

        // a pause alone is no entry; the screen goes off under the game, then the user unlocks
        NativeActionManager.findFirstAvailable().markClicked();
        first.pause().resume(); // a dialog over the game pauses it without stopping it
        noRewardSince(hints + 1);
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.POWER_SERVICE);
        // With the screen off, the pause is not treated as leaving the app.
        shadowOf(pm).setIsInteractive(false);
        first.pause();
        shadowOf(pm).setIsInteractive(true);
        first.resume();
        noRewardSince(hints + 1);
        // The unlock broadcast counts as an entry and pays the second click.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> HintManager.getIndications() > hints + 1);
        assertEquals(hints + 2, HintManager.getIndications());
    }

    @Test
    public void servedNativeActionIsACardWhoseAppRewardsOnceWhenThePlayerComesBack() throws Exception {
        StubServer.start(StubServer.PORT, StubServer.FILES);
        // the app enter hook fetches the served actions
        start(0, 0);
        // Waits for the served action JSON, which the entry hook fetches from the stub server.
        await(() -> DatabaseUpdater.getActionSourceJson() != null);
        runOutOfHintsAndAskForOne();
        // Code 5 is the served action's card. Its click opens the partner app's store page and
        // closes the dialog.
        card("more_indication_fragment", 5).performClick();
        idle(500);
        assertEquals("market://details?id=com.example.partner.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shown("more_indication_fragment"));

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.partner.app";
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = partner.packageName;
        // Installing the partner package is what makes the action pay at the next entry.
        shadowOf(activity.getPackageManager()).installPackage(partner);
        ActivityController<GameActivity> game = controller;
        // Stopping and starting the screen is an entry. It grants 3 hints from zero and shows the
        // credit toast.
        game.pause().stop();
        game.start().resume();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(3, HintManager.getIndications());
        assertEquals("3", hintCount());
        assertEquals(activity.getString(R.string.ntf_common_credit_indication_format, 3), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        game.pause().stop();
        // A second entry with the same app installed grants nothing more and shows no toast.
        game.start().resume();
        Thread.sleep(500);
        idle(0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(3, HintManager.getIndications());
    }
}
