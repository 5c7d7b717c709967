/*
 * Tests the home screen's wheel overlay under Robolectric, driving the home activity through a
 * shared MainActivityTest helper that starts it in startHome and finishes it after each test.
 * Before each test the install timestamp is moved two days back so the wheel's content shows; the
 * last test removes that key to check the opposite. A spin is started by a button tap or by a
 * synthetic fling on the wheel. The main looper is then idled long enough for the spin to stop.
 * The hint count is checked against the sector under the indicator, which landedHints reads back
 * from the wheel's final rotation and the wheel_actions resource array.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.lexicon.sanity.fund.MainActivityTest.idleFor;
import static word.search.lexicon.sanity.fund.MainActivityTest.waitFor;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ads.helper.AdsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.customview.WheelView;

@RunWith(RobolectricTestRunner.class)
public class DailyWheelTest {
    /**
     * The helper owns the home activity and its controller, so each start() in startHome needs the
     * finish() run after every test.
     */
    private final MainActivityTest home = new MainActivityTest();
    private View wheelRoot;
    private TextView button;
    private WheelView wheel;

    @Before
    public void notTheInstallDay() {
        java.util.Locale.setDefault(java.util.Locale.US);
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days. The final long literal makes the last
        // product long. The default locale is set to US so that the string comparisons below
        // match.
        AppController.appPrefsEditor.putLong("freshInstallLaunchTimestamp", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
    }

    @After
    public void finish() throws InterruptedException {
        home.finish();
    }

    private void startHome() throws InterruptedException {
        home.start();
        // The wheel is a fragment under the tag "wheel". Its root view is the dimmed overlay whose
        // click closes it and whose clickability shows whether it blocks home.
        wheelRoot = home.home.getSupportFragmentManager().findFragmentByTag("wheel").getView();
        button = wheelRoot.findViewById(R.id.wheel_button);
        wheel = wheelRoot.findViewById(R.id.wheel);
        // The slide-in is animated, so the looper must advance before the button text or the
        // visibility can be read.
        idleFor(2000); // the wheel's content slides in over a dimmed home
    }

    /** The hints of the sector under the indicator (6 o'clock) once the wheel stopped. */
    private int landedHints() {
        Resources res = home.home.getResources();
        TypedArray actions = res.obtainTypedArray(R.array.wheel_actions);
        // The rotation taken modulo 360 and divided by one sector's width gives the sector index,
        // truncated by the int cast. For example, with 8 sectors each spans 45°, so a rotation of
        // 1000° leaves 280°, and 280 / 45 = 6.2 gives index 6.
        int index = (int) ((wheel.getRotation() % 360) / (360f / actions.length()));
        // Each entry of wheel_actions is itself a typed array, and its first integer is the
        // sector's hint count.
        TypedArray sector = res.obtainTypedArray(actions.getResourceId(index, 0));
        int hints = sector.getInt(0, 0);
        // Both typed arrays are recycled after use, the inner one before the outer one it was read
        // from.
        sector.recycle();
        actions.recycle();
        return hints;
    }

    private String string(int id) {
        return home.home.getString(id);
    }

    @Test
    public void tutorialThenASpinByButtonGrantsTheHintsItLandsOn() throws Exception {
        startHome();
        // A clickable root means the overlay catches taps over home.
        assertTrue(wheelRoot.isClickable());
        assertEquals(string(R.string.wheel_tuto_button), button.getText().toString());
        // Before the tutorial step the wheel itself is hidden, and the button carries the tutorial
        // label.
        assertEquals(View.GONE, wheel.getVisibility());

        button.performClick();
        idleFor(2000);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(string(R.string.wheel_throw), button.getText().toString());

        // The count and the launch counter are snapshots taken before the spin, so the assertions
        // below compare differences.
        int hints = HintManager.getIndications();
        int launched = AppPrefs.getWheelLaunchedCount();
        button.performClick();
        button.performClick(); // a second tap while the button fades out starts no second spin
        idleFor(10000);
        // The launch counter grew by exactly one despite the double tap.
        assertEquals(launched + 1, AppPrefs.getWheelLaunchedCount());
        assertEquals(hints + landedHints(), HintManager.getIndications());
        // The home counter label shows the same total as HintManager.
        assertEquals(String.valueOf(HintManager.getIndications()), home.text(R.id.count_indications_tv));

        // No video to offer: tapping outside closes the wheel.
        assertEquals(string(R.string.wheel_noted), button.getText().toString());
        // A click on the overlay root stands for a tap outside the wheel and removes the fragment
        // once its exit has run.
        wheelRoot.performClick();
        idleFor(2000);
        assertNull(home.home.getSupportFragmentManager().findFragmentByTag("wheel"));
    }

    @Test
    public void aFlingSpinsThenAVideoOffersOneMoreSpin() throws Exception {
        // With the tutorial marked as passed, the wheel opens straight on the throw label.
        AppController.appPrefsEditor.putBoolean("wheelTutorialPassed", true).commit();
        // The stub server serves the ad files, and waitFor blocks until a rewarded ad is loaded,
        // so a video can be offered after the spin.
        StubServer.start(StubServer.PORT, StubServer.FILES);
        startHome();
        waitFor(AdsHelper::isRewardedAvailable);
        assertEquals(string(R.string.wheel_throw), button.getText().toString());

        int hints = HintManager.getIndications();
        long t = SystemClock.uptimeMillis();
        // The fling runs along a horizontal line at three quarters of the wheel's height, below
        // its centre, moving left from x = 400 to x = 150 within 50 ms; all events share the down
        // time t.
        float y = wheel.getHeight() * 0.75f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, y, 0));
        idleFor(10000);
        // The sector is read right after the stop, before the second spin changes the rotation.
        int won = landedHints();
        assertEquals(hints + won, HintManager.getIndications());

        // The video gives one more spin, not home's hint.
        assertEquals(string(R.string.wheel_throw_again), button.getText().toString());
        // The activity is paused and resumed around the click, as the video would pause it by
        // covering it.
        home.controller.pause(); // the video is its own activity on a device
        button.performClick();
        home.controller.resume(); // home caches the next video at once
        // Idling delivers the reward callback posted on resume.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is unchanged here: the video's reward is the relabelled button, not hints.
        assertEquals(hints + won, HintManager.getIndications());
        assertEquals(string(R.string.wheel_throw), button.getText().toString());
        button.performClick();
        idleFor(10000);
        // The second spin adds the hints of its own landing sector to both earlier amounts.
        assertEquals(hints + won + landedHints(), HintManager.getIndications());
        assertEquals(String.valueOf(HintManager.getIndications()), home.text(R.id.count_indications_tv));

        assertEquals(string(R.string.wheel_noted), button.getText().toString());
        wheelRoot.performClick();
        idleFor(2000);
        assertNull(home.home.getSupportFragmentManager().findFragmentByTag("wheel"));
    }

    @Test
    public void onTheInstallDayTheHiddenWheelLeavesHomeFree() throws Exception {
        // Without the timestamp key, the wheel fragment is still added.
        AppController.appPrefsEditor.remove("freshInstallLaunchTimestamp").commit();
        startHome();
        // The overlay's main content stays gone and its root does not catch clicks, so home stays
        // usable.
        assertEquals(View.GONE, wheelRoot.findViewById(R.id.main_content).getVisibility());
        assertFalse(wheelRoot.isClickable());
    }
}
