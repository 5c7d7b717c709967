/*
 * Robolectric tests for the settings screen, whose list rows are, in order, sound, language,
 * tutorial, rate, contact and privacy policy. Each test starts from imported data under the US
 * default locale. It then taps rows through helpers shared with ChooseLevelActivityTest and checks
 * the stored setting, the row's value text, the dialog that opens or the intent the screen starts.
 * The language tests follow the screen through its recreation and check the result code it hands
 * back. They also check that the pack list, built later, picks up the new language.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.lexicon.sanity.fund.ChooseLevelActivityTest.rows;
import static word.search.lexicon.sanity.fund.ChooseLevelActivityTest.tap;
import static word.search.lexicon.sanity.fund.ChooseLevelActivityTest.text;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import word.search.lexicon.sanity.fund.challenge.LocaleSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private AbsListView settings;

    @Before
    public void start() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        FoundationTest.importData();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // Holds the list of the first instance only; value() fetches the list again because a
        // recreated screen has a new one.
        settings = rows(activity, R.id.settings_lv, 6);
    }

    private String value(int position) throws InterruptedException {
        return text(rows(activity, R.id.settings_lv, 6).getChildAt(position), R.id.setting_value_tv);
    }

    private View dialogView(String tag) {
        // Throws if no DialogFragment with that tag is attached, or if the fragment has no view.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Row 1 opens the language dialog, whose list fills later. The loop polls up to 200 times,
     * sleeping 10 ms and advancing the looper 20 ms each time, until both the views and the
     * adapter hold the two languages.
     */
    private AbsListView openLocaleDialog() throws InterruptedException {
        tap(settings, 1);
        AbsListView locales = (AbsListView) dialogView("select_locale_fragment").findViewById(R.id.locale_lv);
        for (int i = 0; i < 200 && (locales.getChildCount() != 2 || locales.getAdapter().getCount() != 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(2, locales.getChildCount());
        return locales;
    }

    @Test
    public void soundRowFlipsTheSoundSetting() throws Exception {
        // Sound starts on, and each tap flips both LocaleSettings and the row text.
        assertEquals("On", value(0));
        tap(settings, 0);
        assertFalse(LocaleSettings.isSoundEnabled());
        // The default of true means the assert passes only if the key was actually written as
        // false.
        assertFalse(AppController.gamePrefs.getBoolean("sound_effects_state", true));
        assertEquals("Off", value(0));
        tap(settings, 0);
        assertTrue(LocaleSettings.isSoundEnabled());
        assertEquals("On", value(0));
    }

    @Test
    public void choosingTheOtherLanguageSavesItAndTellsHome() throws Exception {
        assertEquals("English", value(1));
        AbsListView locales = openLocaleDialog();
        assertEquals("English", text(locales.getChildAt(0), R.id.locale_tv));
        assertEquals("Français", text(locales.getChildAt(1), R.id.locale_tv));

        tap(locales, 1);
        dialogView("select_locale_fragment").findViewById(R.id.validate_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", LocaleSettings.getCurrentLocale().getIso());

        // The screen comes back (a new activity) in the new language. Android hands it the same
        // Intent object; Robolectric hands it a copy of the launch intent, so pass it on here.
        SettingsActivity recreated = controller.get();
        // Saving the language recreates the screen, so the controller now returns a new instance.
        assertNotSame(activity, recreated);
        recreated.setIntent(activity.getIntent());
        activity = recreated;
        assertEquals("Français", value(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // 1818 is the code home checks for a settings result.
        assertEquals(1818, shadowOf(activity).getResultCode());

        // A pack list built afterwards shows the French pack name, so the choice is stored beyond
        // this screen.
        ChooseLevelActivity packs = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        assertEquals("Débutant", text(rows(packs, R.id.pack_list, 3).getChildAt(0), R.id.name_pack_tv));
    }

    @Test
    public void validatingWithNoChangeKeepsTheLanguage() throws Exception {
        // Validating with no row tapped keeps the English default.
        openLocaleDialog();
        dialogView("select_locale_fragment").findViewById(R.id.validate_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", LocaleSettings.getCurrentLocale().getIso());
    }

    @Test
    public void tutorialPagerMovesBothWays() {
        tap(settings, 2);
        View tuto = dialogView("tuto_fragment");
        ViewPager pager = tuto.findViewById(R.id.tuto_vp);
        assertEquals(0, pager.getCurrentItem());
        tuto.findViewById(R.id.next_tuto_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        tuto.findViewById(R.id.previous_tuto_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void rateOpensTheStorePageOrElseTheWebPage() {
        tap(settings, 3);
        // With no activity check, the market intent is accepted even though nothing handles it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());

        // No store app: only a browser answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        tap(settings, 3);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void contactWritesAMailWithTheDeviceFooter() {
        tap(settings, 4);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.variables_contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The footer carries the build's version name and code, the current locale's number and
        // ISO code, the SDK level and the device model.
        assertTrue(body, body.contains("ver: 1.0 (1)"));
        assertTrue(body, body.contains("lang: 1 (en)"));
        assertTrue(body, body.contains("sdk: " + Build.VERSION.SDK_INT));
        assertTrue(body, body.contains("model: " + Build.MODEL));
    }

    @Test
    public void privacyPolicyOpensTheTitledPageAndUpOrBackCloseIt() {
        tap(settings, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());

        // The page is built from the very intent the settings screen started, so its extras pick
        // the title and content.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        Toolbar toolbar = page.findViewById(R.id.title);
        assertEquals("Privacy policy", toolbar.getTitle().toString());
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(html.contains("<h1>Privacy policy</h1>"));
        // Taps every ImageButton in the toolbar, which includes the Up button, because that button
        // has no id to look up.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());

        // A fresh page is needed to check Back, since the first one is already finishing.
        page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
