/*
 * Checks NativeActionManager against action lists stored as JSON under the action_source app
 * preference. One test marks the first available action clicked and runs processActions to collect
 * rewards, twice. The other loads a list that mixes a malformed entry with a well-formed one. The
 * repeatable action names the package that installPartnerApp registers with Robolectric's package
 * manager, and the test installs that package before the first click is processed.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionManager;

/** Native actions: when an action pays, starts over, or hides the list. */
@RunWith(RobolectricTestRunner.class)
public class BasesTest {

    /**
     * Registers a minimal PackageInfo with a matching ApplicationInfo in the shadow package
     * manager, so the app sees that package as installed.
     */
    static void installPartnerApp() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.partner.app";
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = partner.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
    }

    @Test
    public void repeatableActionStartsOverAfterItsRewardUntilItsLimit() {
        AppController.appPrefsEditor.putString("action_source", "{\"actions\":[{\"t\":2,\"i\":\"again\",\"n\":\"Again\","
                + "\"l\":2,\"r\":1,\"q\":1,\"o\":{\"a\":\"com.example.partner.app\"}}]}").commit();
        installPartnerApp();
        List<NativeAction> rewarded = new ArrayList<>();
        NativeActionManager.findFirstAvailable().markClicked();
        NativeActionManager.processActions(rewarded::add);
        assertEquals(1, rewarded.size());
        // After the first reward, no rewarded marker is stored for the id again, and the next
        // findFirstAvailable still returns the action.
        assertFalse(AppController.nativeActionPrefs.contains("incentive_rewarded_id_again"));
        NativeActionManager.findFirstAvailable().markClicked();
        NativeActionManager.processActions(rewarded::add);
        assertEquals(2, rewarded.size());
        // After the second reward has been collected, no action is available any more.
        assertNull(NativeActionManager.findFirstAvailable());
    }

    @Test
    public void oneBadActionHidesTheWholeList() {
        AppController.appPrefsEditor.putString("action_source",
                "{\"actions\":[{\"t\":3,\"i\":\"x\",\"n\":\"x\",\"o\":{}},{\"t\":1,\"i\":\"y\",\"n\":\"y\",\"o\":{\"u\":\"https://example.com\"}}]}").commit();
        // The first entry has an empty o object while the second looks complete, yet loadActions
        // returns null for the whole list rather than keeping the second entry.
        assertNull(NativeActionManager.loadActions());
    }
}
