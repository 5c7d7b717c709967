/*
 * Robolectric tests that drive the home screen through its lifecycle and check what it shows and
 * what it starts: the first data import behind a loading dialog, a failing import, results coming
 * back from the pack list and from settings, the hint counter, the video-hint button, the
 * challenge button, an ended challenge and the cross-promotion dialog. Each test builds the
 * activity with an ActivityController and then polls the main looper, because the screen loads on
 * other threads and posts the results back. The waitFor and started helpers give that work up to
 * 500 rounds of 10 ms each. The @After step drains what is left and stops the stub server, so no
 * work carries over into the next test.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.model.Challenge;
import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() or by the test itself; a test that recreates the activity must read home
     * again from controller.get().
     */
    ActivityController<MainActivity> controller;
    MainActivity home;

    @Before
    public void language() {
        // A fixed default locale keeps the English expected texts and the locale-dependent
        // toUpperCase() in the assertions from varying with the machine.
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    @After
    public void finish() throws InterruptedException {
        // The screen's own threads end here, not in the next test.
        Thread.sleep(200);
        // Runs whatever the finishing threads posted, while the server they may talk to is still
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        StubServer.stop();
    }

    /** Starts home as Android does and waits until the import is done and the packs are shown. */
    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        waitFor(() -> text(R.id.pack_level_name_tv).length() > 0);
        return home;
    }

    /**
     * Stops as soon as the condition holds; otherwise each of up to 500 rounds sleeps 10 ms of
     * real time, so other threads get about 5 s, then runs the tasks posted to the main looper.
     * The final assert fails the test if the condition never became true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the paused main looper's clock and runs the tasks due in that window, with no real
     * sleep; the challenge test uses it to reach the 2 s refresh.
     */
    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String text(int id) {
        // Assumes home is set and the id belongs to a TextView; otherwise the cast throws.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Waits for home to start the given screen. */
    static Intent started(Class<?> screen) throws InterruptedException {
        // Each round takes one intent from the application's queue of started activities. An
        // intent for another screen is dropped and the next one is read at once, while an empty
        // queue costs a 10 ms sleep and a looper idle.
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
            if (next == null) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    @Test
    public void firstStartImportsThenShowsTheCurrentPack() throws Exception {
        // The import thread waits on the Application's lock (AppController.getInstance) while the
        // player opens home and leaves it again.
        synchronized (AppController.class) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.pause().stop();
        }
        home = controller.get();
        // The loading dialog is the latest dialog right after setup; the cast fails if something
        // else was shown.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ntf_loading_data), shadowOf(loading).getMessage().toString());
        // Half a second of real time plus an idle still leaves the dialog up while home is
        // stopped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isShowing());

        // Back on home: the import goes on.
        controller.restart().resume();
        waitFor(() -> text(R.id.pack_level_name_tv).length() > 0);
        assertFalse(loading.isShowing());
        // Values for a fresh install: first pack, first of its three levels, no points, and the
        // stored hint count.
        assertEquals("Beginner", text(R.id.pack_level_name_tv));
        assertEquals("1/3", text(R.id.pack_level_progression_tv));
        assertEquals("0%", text(R.id.points_percent));
        assertEquals("0", text(R.id.knowledge_level));
        assertEquals(String.valueOf(HintManager.getIndications()), text(R.id.count_indications_tv));
        ImageView icon = home.findViewById(R.id.home_level_img);
        assertEquals(R.drawable.ic_pack_00, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Compare the cross-promotion test, which stores a crosspromo_app before start and then
        // finds this fragment.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("cross_promo"));
    }

    @Test
    public void aDataErrorShowsTheErrorAndItsOkClosesTheApp() throws Exception {
        // Data already there while its version is not recorded: the import's inserts fail.
        FoundationTest.importData();
        AppPrefs.setVersionDataInserted(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        // ProgressDialog is a subclass of AlertDialog, so the second check keeps the loading
        // dialog from matching at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ntf_error_loading_data), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error's positive button finishes home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void playOpensThePackListAndComingBackRefreshesTheProgress() throws Exception {
        start();
        home.findViewById(R.id.play_btn).performClick();
        ShadowActivity.IntentForResult packs = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChooseLevelActivity.class.getName(), packs.intent.getComponent().getClassName());

        // The first level of the first pack solved in the game.
        controller.pause().stop();
        new Level(1, "[]", "[]", Level.STATUS_UNRESOLVED, 0, 0f, "[]", false).setResolved();
        // The pack list's result is delivered while home is stopped, so the restart and resume see
        // both the result and the new progress.
        shadowOf(home).receiveResult(packs.intent, Activity.RESULT_OK, null);
        controller.restart().resume();
        waitFor(() -> text(R.id.pack_level_progression_tv).equals("2/3"));
        // Worked number: 1/7 is about 14.3%, and 15% is expected, so the percentage is rounded up.
        assertEquals("15%", text(R.id.points_percent)); // 1 of 7 levels
        assertEquals("10", text(R.id.knowledge_level));
    }

    @Test
    public void aLanguageChangeInSettingsBringsHomeBackInThatLanguage() throws Exception {
        start();
        home.findViewById(R.id.settings_ib).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // French chosen there.
        LocaleSettings.saveLocale(new Locale(2, "fr", "Français"));
        // 1818 is the result code SettingsActivity returns on back; the locale_changed extra makes
        // home recreate itself.
        shadowOf(home).receiveResult(settings.intent, 1818, new Intent().putExtra("locale_changed", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The controller follows the recreation, so a different instance shows that home was
        // rebuilt.
        assertTrue(controller.get() != home);
        home = controller.get();
        waitFor(() -> text(R.id.pack_level_name_tv).length() > 0);
        assertEquals("Débutant", text(R.id.pack_level_name_tv));
    }

    @Test
    public void theHintCounterOpensTheMoreHintsDialog() throws Exception {
        start();
        home.findViewById(R.id.count_indications_tv).performClick();
        // Fragment transactions commit on the main looper, so the dialog fragment can only be
        // found after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("more_indication_fragment");
        assertTrue(more.getDialog().isShowing());
    }

    @Test
    public void theOneClueButtonShowsWhileAVideoIsReadyAndGrantsOneHint() throws Exception {
        // Started before home, so the video that the button waits for can load.
        StubServer.start(StubServer.PORT, StubServer.FILES);
        start();
        View oneClue = home.findViewById(R.id.home_one_clue_tv);
        waitFor(() -> oneClue.getVisibility() == View.VISIBLE);
        int hints = HintManager.getIndications();

        oneClue.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click adds exactly one hint, both to the stored count and to the counter label.
        assertEquals(hints + 1, HintManager.getIndications());
        assertEquals(String.valueOf(hints + 1), text(R.id.count_indications_tv));
        // That video is spent.
        assertEquals(View.GONE, oneClue.getVisibility());
    }

    @Test
    public void theChallengeButtonShowsTheChallengeAndATapOpensItsIntro() throws Exception {
        start();
        // The challenge button appears only after loading, so it is polled like the pack name.
        waitFor(() -> home.findViewById(R.id.challenge_btn_layout).getVisibility() == View.VISIBLE);
        Challenge challenge = ChallengeManager.Companion.getInstance().getChallenge();
        assertEquals(challenge.getName(), text(R.id.challenge_btn_title));
        ImageView icon = home.findViewById(R.id.home_challenge_img);
        assertEquals(challenge.getIconId(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Available now: the word on a badge of the challenge's colour.
        TextView subtitle = home.findViewById(R.id.challenge_btn_subtitle);
        assertEquals(home.getString(R.string.home_challenge_available).toUpperCase(), subtitle.getText().toString());
        // Exactly one ReplacementSpan lies on the subtitle text.
        assertEquals(1, ((Spanned) subtitle.getText()).getSpans(0, subtitle.length(), ReplacementSpan.class).length);

        // Not yet available: the time left, refreshed every 2 s.
        AppPrefs.setChallengeNextTimePlayTimestamp(System.currentTimeMillis() + (2 * 3600 + 30) * 1000L);
        idleFor(2000);
        assertEquals((home.getString(R.string.home_challenge_available_in) + " "
                + home.getString(R.string.home_challenge_available_in_hours, 2L, "01")).toUpperCase(), subtitle.getText().toString());

        home.findViewById(R.id.challenge_btn_layout).performClick();
        // The loader shows as soon as the button is tapped, before the intro screen is started.
        assertEquals(View.VISIBLE, home.findViewById(R.id.challenge_loader).getVisibility());
        started(ChallengeIntroActivity.class);
        // Opening the challenge stores its grid in the preferences.
        assertNotNull(AppPrefs.getChallengeGrid());
    }

    @Test
    public void anEndedChallengeOpensChallengeTimeFinished() throws Exception {
        FoundationTest.importData();
        // Points made in a challenge whose period is over.
        AppPrefs.setChallengeCurrent(1);
        ChallengeManager.Companion.getInstance().setProgress(120);
        start();
        // started() fails the test if home never opens ChallengeTimeFinished within its 500
        // rounds.
        started(ChallengeTimeFinished.class);
    }

    @Test
    public void theCrossPromotionShowsOncePerSessionAndOpensTheStorePage() throws Exception {
        // commit() writes the app to promote before home starts; its package name goes into the
        // store link checked below.
        AppController.appPrefsEditor.putString("crosspromo_app", "com.example.words").commit();
        start();
        DialogFragment promo = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("cross_promo");
        promo.getView().findViewById(R.id.ib_validate).performClick();
        assertEquals("market://details?id=com.example.words",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the dialog's dismissal complete before the fragment is looked up.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("cross_promo"));

        // Same session: not again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("cross_promo"));

        // The app left the foreground and came back: a new session.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("cross_promo"));
    }
}
