/*
 * Opens ChallengeIntroActivity with preset progress, discovered bonus words and wait times. It
 * checks the texts, the points bar and the tier tooltips, and what Play or the reward button
 * start. The wait is the manager's next play time, which waitRunning puts four hours ahead. The
 * rewarded-video tests start StubServer to serve the ads configuration, then loadRewarded
 * initializes AdsHelper from the activity and caches a video. During a wait the reward button
 * shows for grid index 3 but not for grid index 1, and stopServer runs after every test.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.ads.helper.AdsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.server.StubServer;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.customview.ChallengeProgressBar;

/** ChallengeIntroActivity: the challenge, its points bar and tiers, Play and the rewarded skip. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeIntroTest {

    @Before
    public void setUp() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
    }

    @After
    public void stopServer() {
        // Stops the stub server after each test, so each test starts its own server on the same
        // port.
        StubServer.stop();
    }

    ChallengeIntroActivity start() {
        ChallengeIntroActivity intro = Robolectric.buildActivity(ChallengeIntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the wait of a finished grid: four hours from now. */
    static void waitRunning(int gridIndex) {
        // The grid index is compared with the last rewarded skip to decide whether the reward
        // button is offered.
        AppPrefs.setChallengeGridIndex(gridIndex);
        ChallengeManager.Companion.getInstance().setNextPlayTime(System.currentTimeMillis() + 4 * 3600 * 1000L);
    }

    @Test
    public void showsTheChallengeItsPointsAndTiersAndPlayOpensTheGame() {
        // 150 of a 300-point maximum: the bar reads 0.5, and only the 100-point tier is passed.
        AppPrefs.setChallengeProgress(150);
        // SNOW is the one bonus word that should appear struck through.
        ChallengeManager.Companion.getInstance().setDiscoveredBonusWords(java.util.List.of("SNOW"));
        ChallengeIntroActivity intro = start();

        assertEquals("Winter", text(intro, R.id.challenge_name));
        // Whole days left, from integer division of the milliseconds until the challenge end; the
        // text is only checked to start with this, since more follows.
        long days = (ChallengeManager.Companion.getInstance().getChallenge().getEndTime() - System.currentTimeMillis()) / (24 * 3600 * 1000L);
        assertTrue(text(intro, R.id.time_text), text(intro, R.id.time_text).startsWith("Challenge in progress: " + days + " days left"));
        assertEquals("Find as many words as you can before the snow melts. Each bonus word is worth 10 points.",
                text(intro, R.id.challenge_description_text));
        // The eight bonus words are laid out four per column.
        assertEquals("FROST\nSNOW\nWINTER\nSLEIGH", text(intro, R.id.world_list_column_1));
        assertEquals("SCARF\nICICLE\nMITTEN\nSNOWMAN", text(intro, R.id.world_list_column_2));
        Spanned column1 = (Spanned) ((TextView) intro.findViewById(R.id.world_list_column_1)).getText();
        // Exactly one strikethrough span is expected, and it must cover SNOW.
        StrikethroughSpan[] struck = column1.getSpans(0, column1.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("SNOW", column1.subSequence(column1.getSpanStart(struck[0]), column1.getSpanEnd(struck[0])).toString());

        assertEquals(0.5f, ((ChallengeProgressBar) intro.findViewById(R.id.progress_bar)).getProgress(), 0.001f);
        assertEquals("150", text(intro, R.id.progress_label));
        assertEquals("300", text(intro, R.id.progress_max_label));
        int[] tooltips = {R.id.tooltip, R.id.tooltip2, R.id.tooltip3};
        // Tier rewards are +1, +2 and +5 at 100, 200 and 300 points.
        String[] rewards = {"+1", "+2", "+5"};
        for (int i = 0; i < 3; i++) {
            View tooltip = intro.findViewById(tooltips[i]);
            assertEquals(rewards[i], text(intro, tooltips[i], R.id.joker_label));
            assertEquals((i + 1) * 100 + " points", text(intro, tooltips[i], R.id.points_label));
            // Only the first tier (100 points) is reached.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, tooltip.findViewById(R.id.check_picture).getVisibility());
        }

        // No wait: Play opens the game, and the intro closes once the game reports a finished grid.
        assertEquals("PLAY", text(intro, R.id.play_btn));
        intro.findViewById(R.id.play_btn).performClick();
        ShadowActivity.IntentForResult game = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(ChallengeGameActivity.class.getName(), game.intent.getComponent().getClassName());
        // Hands back RESULT_OK, as the game does after a finished grid; the intro must finish in
        // response.
        shadowOf(intro).receiveResult(game.intent, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
    }

    static String text(Activity activity, int parent, int id) {
        return ((TextView) activity.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test
    public void whileTheWaitRunsPlayShowsTheTimeLeftAndOpensNothing() throws Exception {
        // A rewarded video is ready, but only one grid was played since the last skip.
        StubServer.start(StubServer.PORT, StubServer.FILES);
        // Resets AdsHelper's rewarded-state listener, which is static state shared between tests.
        AdsHelper.setRewardedStateListener(null);
        waitRunning(1);
        ChallengeIntroActivity intro = start();
        loadRewarded(intro);
        // Two seconds of looper time for the screen to react to the loaded video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Play becomes a countdown label that starts with AVAILABLE IN and a line break.
        assertTrue(text(intro, R.id.play_btn), text(intro, R.id.play_btn).startsWith("AVAILABLE IN\n"));
        assertEquals(View.INVISIBLE, rewardButton(intro).getVisibility());
        intro.findViewById(R.id.play_btn).performClick();
        // A click during the wait starts no activity.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /** Starts the ads from the intro with the served config and loads a rewarded video. */
    static void loadRewarded(Activity activity) throws InterruptedException {
        AdsHelper.initialize(activity);
        // 40 rounds of 50 ms give the initialization, which works with the served config, time to
        // complete before caching.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdsHelper.cacheRewarded();
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the test early if no video was cached, so the later button checks are not misread.
        assertTrue(AdsHelper.isRewardedAvailable());
    }

    static View rewardButton(Activity activity) {
        // The reward button is the parent of timer_label, so its visibility and clicks are taken
        // from there.
        return (View) activity.findViewById(R.id.timer_label).getParent();
    }

    @Test
    public void aWatchedRewardedVideoEndsTheWaitAndOpensTheGame() throws Exception {
        StubServer.start(StubServer.PORT, StubServer.FILES);
        // Grid index 3, unlike grid index 1 above, lets the reward button show while Play is
        // hidden.
        waitRunning(3);
        ChallengeIntroActivity intro = start();
        loadRewarded(intro);

        View reward = rewardButton(intro);
        assertEquals(View.VISIBLE, reward.getVisibility());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.play_btn).getVisibility());
        reward.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ChallengeGameActivity.class.getName(), game.getComponent().getClassName());
        // Watching the video moves the next play time to now or earlier and records grid 3 as the
        // last rewarded skip.
        assertTrue(ChallengeManager.Companion.getInstance().getNextPlayTime() <= System.currentTimeMillis());
        assertEquals(3, AppPrefs.getChallengeLastRewardIndex());
    }

    @Test
    public void aRewardedVideoClosedBeforeTheRewardKeepsTheWait() throws Exception {
        // Writes a separate ads_config.json into a temporary directory and serves it instead of
        // StubServer.FILES; its only reward entry names the STUB network with empty params.
        File dir = Files.createTempDirectory("ads").toFile();
        Files.writeString(new File(dir, "ads_config.json").toPath(),
                "{\"reward\":[{\"network\":\"STUB\",\"params\":\"\"}]}");
        StubServer.start(StubServer.PORT, dir.getPath());
        waitRunning(3);
        long end = ChallengeManager.Companion.getInstance().getNextPlayTime();
        ChallengeIntroActivity intro = start();
        loadRewarded(intro);

        rewardButton(intro).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(intro).getNextStartedActivity());
        // The wait end is unchanged to the millisecond, and the intro stays open.
        assertEquals(end, ChallengeManager.Companion.getInstance().getNextPlayTime());
        assertFalse(intro.isFinishing());
    }
}
