package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.common.data.DatabaseUpdater;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionManager;
import word.search.lexicon.sanity.fund.dialog.StoreDialog;

/** The activity bases, billing, the hint dialogs, native actions and cross-promotion. */
@RunWith(RobolectricTestRunner.class)
public class BasesTest {

    /** An app screen on the real bases, recording the enter and exit hooks. */
    public static class Screen extends InAppActivity {
        static final List<String> hooks = new ArrayList<>();

        @Override
        protected boolean onAppEnter() {
            boolean entered = super.onAppEnter();
            if (entered) hooks.add("enter");
            return entered;
        }

        @Override
        protected boolean onAppExit() {
            boolean left = super.onAppExit();
            if (left) hooks.add("exit");
            return left;
        }
    }

    /** Billing as Play would answer once paid: only SKU_40 owned, every pack priced. */
    static class PaidBilling extends BillingProcessor {
        PaidBilling(Context context) {
            super(context, "", null);
        }

        @Override
        public boolean isPurchased(String productId) {
            return "SKU_40".equals(productId);
        }

        @Override
        public SkuDetails getPurchaseListingDetails(String productId) {
            // 1 € for SKU_12, 2 € for SKU_40, and so on
            int euros = 1 + List.of("SKU_12", "SKU_40", "SKU_90", "SKU_240", "SKU_700", "products.solution").indexOf(productId);
            try {
                return new SkuDetails(new JSONObject().put("productId", productId).put("price", euros + ",00 €")
                        .put("price_amount_micros", euros * 1000000L).put("price_currency_code", "EUR"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @After
    public void stopServer() {
        StubServer.stop();
        Screen.hooks.clear();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View card(DialogFragment dialog, int tag) {
        RecyclerView recycler = dialog.getView().findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(recycler.getChildAt(i).getTag())) return recycler.getChildAt(i);
        }
        return null;
    }

    static DialogFragment showHelp(Screen screen) {
        screen.showHelp();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("more_indication_fragment");
    }

    static void setBilling(Screen screen, BillingProcessor billing) throws Exception {
        Field field = InAppActivity.class.getDeclaredField("billingProcessor");
        field.setAccessible(true);
        field.set(screen, billing);
        screen.onBillingInitialized();
    }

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
        assertFalse(AppController.nativeActionPrefs.contains("incentive_rewarded_id_again"));
        NativeActionManager.findFirstAvailable().markClicked();
        NativeActionManager.processActions(rewarded::add);
        assertEquals(2, rewarded.size());
        assertNull(NativeActionManager.findFirstAvailable());
    }

    @Test
    public void oneBadActionHidesTheWholeList() throws Exception {
        AppController.appPrefsEditor.putString("action_source",
                "{\"actions\":[{\"t\":3,\"i\":\"x\",\"n\":\"x\",\"o\":{}},{\"t\":1,\"i\":\"y\",\"n\":\"y\",\"o\":{\"u\":\"https://example.com\"}}]}").commit();
        assertNull(NativeActionManager.loadActions());
        // a failed fetch keeps what was kept
        DatabaseUpdater.update();
        Thread.sleep(300);
        assertTrue(DatabaseUpdater.getActionSourceJson().contains("example.com"));
    }

    @Test
    public void enterAndExitHooksFollowTheFirstAndLastVisibleActivity() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).create().start().resume();
        first.pause().stop();
        assertEquals(List.of("enter"), Screen.hooks);
        second.pause().stop();
        first.start().resume();
        assertEquals(List.of("enter", "exit", "enter"), Screen.hooks);

        // the screen goes off under a paused activity, then the user unlocks
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        first.pause();
        shadowOf(pm).setIsInteractive(true);
        first.resume();
        assertEquals(List.of("enter", "exit", "enter", "exit"), Screen.hooks);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("enter", "exit", "enter", "exit", "enter"), Screen.hooks);
    }

    @Test
    public void nextCardOpensTheStoreWhichShowsBuyThenPrices() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        DialogFragment dialog = showHelp(screen);
        assertEquals(View.GONE, card(dialog, 3).getVisibility()); // no rewarded video ready
        card(dialog, 4).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("store_fragment") != null);
        assertFalse(dialog.isAdded());
        StoreDialog store = (StoreDialog) screen.getSupportFragmentManager().findFragmentByTag("store_fragment");
        ListView list = store.getView().findViewById(R.id.store_lv);
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("40", ((TextView) row.findViewById(R.id.count_indications_store_tv)).getText().toString());
        assertEquals("Buy", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());

        // buying asks billing, which stays unpaid here
        int hints = HintManager.getIndications();
        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints, HintManager.getIndications());
        assertFalse(InAppCatalog.isPaidUser());

        // once billing answers, the store shows the prices and the offers
        setBilling(screen, new PaidBilling(screen));
        screen.onStoreError();
        await(() -> "2,00 €".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.price_tv)).getText().toString()));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("2,00 €", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("+16 free clues", ((TextView) row.findViewById(R.id.indications_offer_store_tv)).getText().toString());
        assertEquals("EUR", InAppCatalog.getCurrency("SKU_40"));
    }
}
