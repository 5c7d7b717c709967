/*
 * Walks ChooseLevelActivity from its pack list to a pack's levels and on into GameActivity,
 * checking names, sizes, points, locked rows and back navigation. Loaders fill the lists on their
 * own threads, so rows polls with real sleeps and main-looper idling until both the views and the
 * adapter reach the expected count. Taps go through performItemClick followed by an idle. A locked
 * row has an alpha of 0.5 and an open one an alpha of 1. Unlocking is checked by polling that
 * alpha after the model objects are marked solved or completed.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Pack;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelActivityTest {
    private ChooseLevelActivity activity;

    @Before
    public void start() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
        activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
    }

    /** Runs the main looper until the list shows that many rows (loaders run on their own threads). */
    static AbsListView rows(Activity activity, int id, int count) throws InterruptedException {
        AbsListView list = activity.findViewById(id);
        // Up to 200 rounds of a 10 ms sleep plus 20 ms of looper time; the list is looked up again
        // each round because it may be null until its fragment is shown.
        for (int i = 0; i < 200 && (list == null || list.getChildCount() != count || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list = activity.findViewById(id);
        }
        // Only the child count is asserted here, so a timeout in the loop surfaces as this
        // failure.
        assertEquals(count, list.getChildCount());
        return list;
    }

    static void tap(AbsListView list, int position) {
        // Passes the row view, its position and the adapter's item id, as a real click would.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String title() {
        // title_header_tv is looked up in the whole window's decor view.
        return text(activity.getWindow().getDecorView(), R.id.title_header_tv);
    }

    private void back() {
        activity.findViewById(R.id.back_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheLocalePacksAndIgnoresTapsOnLockedOnes() throws Exception {
        AbsListView packs = rows(activity, R.id.pack_list, 3);
        assertEquals("Packs", title());
        String[] names = {"Beginner", "Explorer", "Expert"};
        // Expected points per pack: 30, 30 and 40.
        int[] points = {10 * 3, 15 * 2, 20 * 2};
        for (int i = 0; i < 3; i++) {
            View row = packs.getChildAt(i);
            assertEquals(names[i], text(row, R.id.name_pack_tv));
            // Pack i is an (i + 3) x (i + 3) grid: 3 x 3, 4 x 4 and 5 x 5.
            assertEquals(activity.getString(R.string.pack_lbl_size_grid_format, i + 3, i + 3), text(row, R.id.size_pack_tv));
            assertEquals(String.valueOf(points[i]), text(row, R.id.point_pack_tv));
            assertNotNull(((ImageView) row.findViewById(R.id.icon_pack_iv)).getDrawable());
            // Only Beginner starts unlocked.
            assertEquals(i == 0 ? 1f : 0.5f, row.getAlpha(), 0f);
        }

        // Tapping the locked Explorer opens no level fragment and leaves the title at Packs.
        tap(packs, 1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("level_fragment"));
        assertEquals("Packs", title());
    }

    @Test
    public void availablePackShowsItsLevelsWithTheirLetters() throws Exception {
        tap(rows(activity, R.id.pack_list, 3), 0);
        AbsListView levels = rows(activity, R.id.level_gv, 3);
        assertEquals("Beginner", title());
        for (int i = 0; i < 3; i++) {
            View row = levels.getChildAt(i);
            assertEquals(activity.getString(R.string.levels_lbl_title_format, i + 1), text(row, R.id.level_tv));
            assertEquals(i == 0 ? 1f : 0.5f, row.getAlpha(), 0f);

            final List<String> drawn = new ArrayList<>();
            // A Canvas whose drawText records each string captures the letters the preview draws,
            // in order, without reading pixels.
            row.findViewById(R.id.preview_grid).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            List<String> letters = new ArrayList<>();
            for (String[] line : ((Level) levels.getAdapter().getItem(i)).getGrid()) {
                for (String letter : line) {
                    letters.add(letter);
                }
            }
            // Beginner levels are 3 x 3, so nine letters, which must be drawn row by row in the
            // grid's order.
            assertEquals(9, letters.size());
            assertEquals(letters, drawn);
        }
    }

    @Test
    public void availableLevelStartsTheGameAndASolvedLevelUnlocksTheNext() throws Exception {
        tap(rows(activity, R.id.pack_list, 3), 0);
        AbsListView levels = rows(activity, R.id.level_gv, 3);
        ShadowActivity shadow = shadowOf(activity);

        // Level 2 is locked, so tapping it starts nothing.
        tap(levels, 1);
        assertNull(shadow.getNextStartedActivity());

        tap(levels, 0);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        // The game gets request code 2, the pack, and the zero-based level number 0.
        assertEquals(2, started.requestCode);
        Pack pack = started.intent.getParcelableExtra("word.search.lexicon.sanity.fund.pack");
        assertEquals("Beginner", pack.getName());
        assertEquals(0, started.intent.getIntExtra("word.search.lexicon.sanity.fund.num_level", -1));

        // The game solves the level and hands the pack back.
        ((Level) levels.getAdapter().getItem(0)).setResolved();
        // The level is marked solved on the adapter's own object, then the pack comes back through
        // arg_pack, as the game would return it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("arg_pack", pack));
        // Polls until the reload gives row 1 full alpha; row 2 stays locked.
        for (int i = 0; i < 200 && levels.getChildAt(1).getAlpha() != 1f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1f, levels.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.5f, levels.getChildAt(2).getAlpha(), 0f);
        tap(levels, 1);
        // The second level now starts, with level number 1.
        assertEquals(1, shadow.getNextStartedActivity().getIntExtra("word.search.lexicon.sanity.fund.num_level", -1));
    }

    @Test
    public void backGoesFromTheLevelsToThePacksThenLeaves() throws Exception {
        tap(rows(activity, R.id.pack_list, 3), 0);
        rows(activity, R.id.level_gv, 3);
        assertEquals("Beginner", title());

        // The first back returns to the pack list without finishing the activity; the second back
        // leaves it.
        back();
        rows(activity, R.id.pack_list, 3);
        assertEquals("Packs", title());
        assertFalse(activity.isFinishing());

        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completedPackUnlocksTheNextOneWhenTheListShowsAgain() throws Exception {
        AbsListView packs = rows(activity, R.id.pack_list, 3);
        Pack first = (Pack) packs.getAdapter().getItem(0);
        tap(packs, 0);
        rows(activity, R.id.level_gv, 3);

        // Beginner is marked completed on the adapter's object, and the test expects the pack list
        // to unlock Explorer once it is shown again.
        first.setCompleted();
        back();
        packs = rows(activity, R.id.pack_list, 3);
        for (int i = 0; i < 200 && packs.getChildAt(1).getAlpha() != 1f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1f, packs.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.5f, packs.getChildAt(2).getAlpha(), 0f);

        tap(packs, 1);
        // Explorer has two levels.
        rows(activity, R.id.level_gv, 2);
        assertEquals("Explorer", title());
    }
}
