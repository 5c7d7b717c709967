/*
 * Opens ChallengeGridFinishActivity and ChallengeTimeFinished under Robolectric after seeding
 * AppPrefs, then reads their texts and the drawable resource ids behind their pictures. The grid
 * screen works from the stored grid time in milliseconds and shows that time, a score and a grade
 * picture. Its share button wraps an ACTION_SEND intent in a chooser, and its next button finishes
 * the screen and resets the stored time to zero. The ended-challenge screen reads the challenge
 * that updateChallenge moved into the temporary slot, and it clears that slot and the stored
 * average once it has shown them.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;

/** The grid-finished screen and the challenge-finished screen. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFinishTest {

    @Before
    public void setUp() throws Exception {
        // Fixes number and text formatting, such as the 95.33 below, whatever the machine's locale
        // is.
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so pictures are compared
     * by resource and not by pixels.
     */
    static int picture(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFinishedGridShowsTimeScoreAndGradeAndShares() {
        // 7 min 30 s: half-way between 300 and 600 s.
        AppPrefs.setChallengeGridTime(450_000);
        ChallengeGridFinishActivity finish = Robolectric.buildActivity(ChallengeGridFinishActivity.class).setup().get();
        // Runs the posted main-looper work so the views hold their final texts before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Winter", text(finish, R.id.title_textview));
        assertEquals("Grid completed in 7 min 30 s", text(finish, R.id.subtitle_textview1));
        assertEquals("Score: 94", text(finish, R.id.subtitle_textview2));
        assertEquals(R.drawable.ic_note_amoins, picture(finish, R.id.mention_picture));
        assertEquals(R.drawable.ic_challenge_2, picture(finish, R.id.icon_picture));

        finish.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I completed a challenge grid with the grade A-. Can you do better?", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached image Uri uses the app package name followed by .files as its authority.
        assertEquals("word.search.lexicon.sanity.fund.files", image.getAuthority());

        // Next finishes the screen and resets the stored grid time to zero.
        finish.findViewById(R.id.next_btn).performClick();
        assertTrue(finish.isFinishing());
        assertEquals(0, AppPrefs.getChallengeGridTime());
    }

    @Test
    public void theGradeFallsWithTheTime() {
        // Times in seconds, multiplied to milliseconds below, each mapped to the next lower grade:
        // A+ at 300, A at 380, A- at 460, B+ at 530 and B at 600.
        long[] seconds = {300, 380, 460, 530, 600};
        int[] grades = {R.drawable.ic_note_aplus, R.drawable.ic_note_a, R.drawable.ic_note_amoins, R.drawable.ic_note_bplus, R.drawable.ic_note_b};
        for (int i = 0; i < seconds.length; i++) {
            AppPrefs.setChallengeGridTime(seconds[i] * 1000);
            Activity finish = Robolectric.buildActivity(ChallengeGridFinishActivity.class).setup().get();
            // The seconds value is the assertion message, so a failure names the time that got the
            // wrong grade.
            assertEquals(seconds[i] + " s", grades[i], picture(finish, R.id.mention_picture));
        }
    }

    @Test
    public void theEndedChallengeShowsItsAverageAndMentionAndIsCleared() {
        // The Autumn challenge (id 1) was played and has ended; Winter (id 2) runs now.
        AppPrefs.setChallengeCurrent(1);
        // Progress 120 and an average of 400 000 ms, shown as 6 min 40 s, are the data the ended
        // screen reports.
        AppPrefs.setChallengeProgress(120);
        AppPrefs.setChallengeAvgGridTime(400_000);
        // updateChallenge finds that challenge 1 is no longer the running one, and the test
        // expects its id to be copied into the temporary slot that ChallengeTimeFinished reads.
        ChallengeManager.Companion.getInstance().updateChallenge();
        assertEquals(1, AppPrefs.getChallengeTmp());

        ChallengeTimeFinished ended = Robolectric.buildActivity(ChallengeTimeFinished.class).setup().get();
        assertEquals("The Autumn challenge is over", text(ended, R.id.title_textview));
        assertEquals("Average time per grid: 6 min 40 s\nAverage score: 95.33", text(ended, R.id.subtitle_textview1));
        // The time and the score share the first subtitle, so the second subtitle is hidden.
        assertEquals(View.GONE, ended.findViewById(R.id.subtitle_textview2).getVisibility());
        assertEquals("You finished with honours!", text(ended, R.id.mention_text));
        assertEquals(R.drawable.ic_challenge_1, picture(ended, R.id.icon_picture));
        // Showing the ended challenge resets the temporary id to -1 and the average grid time to
        // 0.
        assertEquals(-1, AppPrefs.getChallengeTmp());
        assertEquals(0, AppPrefs.getChallengeAvgGridTime());
    }
}
