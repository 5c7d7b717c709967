/*
 * Abstract activity base that wires in-app billing into the game's screens. A BillingProcessor is
 * created in onCreate, released in onDestroy and fed activity results, and it reports back through
 * the IBillingHandler callbacks here. Purchases picked in the store dialog start only after
 * onBillingInitialized sets billingReady. Purchase and restore callbacks run ProductGrantTask,
 * which checks ownership on a background thread and then, on the main thread, credits hints, marks
 * a paid user and reports a tracking event with pack progress. SkuPriceTask reads store listings
 * for every catalog item and pushes the prices into an open store or solution dialog.
 */
package word.search.lexicon.sanity.fund;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.log.AppLog;

import java.util.HashMap;
import java.util.Map;

import word.search.lexicon.sanity.fund.challenge.EventTracker;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionManager;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.dialog.MoreIndicationsDialog;
import word.search.lexicon.sanity.fund.dialog.SolutionDialog;
import word.search.lexicon.sanity.fund.dialog.StoreDialog;
import word.search.lexicon.sanity.fund.listener.StoreDialogListener;
import word.search.lexicon.sanity.fund.listener.ToggleListener;
import word.search.lexicon.sanity.fund.model.item.InAppItem;

/**
 * Implements the billing, toggle and store-dialog listener interfaces, so the activity itself
 * receives all three kinds of event.
 */
public abstract class InAppActivity
	extends BaseActivity
	implements BillingProcessor.IBillingHandler,
	ToggleListener,
	StoreDialogListener {

	/**
	 * Created in onCreate and released in onDestroy; the tasks below reach it through the outer
	 * instance.
	 */
	private BillingProcessor billingProcessor;
	/**
	 * Set to true only in onBillingInitialized and never reset; purchaseProduct and buildSkuMap do
	 * nothing while it is false.
	 */
	private boolean billingReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.d("Initialize InApp");
		// Passing this as the handler routes every billing callback back to this activity.
		billingProcessor = new BillingProcessor(this, getString(R.string.billing_license_key), this);
	}

	@Override
	protected void onDestroy() {
		if (billingProcessor != null) {
			// Releases the billing connection before the base class tears the activity down.
			billingProcessor.release();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when it consumed the result of its own purchase flow,
		// and only other results are forwarded to super; when billingProcessor is null, nothing is
		// forwarded.
		if ((billingProcessor != null) && (!billingProcessor.handleActivityResult(requestCode, resultCode, data))) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void showHelp() {
		// The first available native action from NativeActionManager is handed to the help dialog.
		showMoreIndicationsDialog(NativeActionManager.findFirstAvailable());
	}

	private void showMoreIndicationsDialog(NativeAction nativeAction) {
		// show commits a fragment transaction, which throws IllegalStateException once the
		// activity state is saved; the exception is only printed, so the dialog is simply not
		// shown.
		try{
			AppLog.d("Open help fragment");

			MoreIndicationsDialog.newInstance(nativeAction).show(getSupportFragmentManager(), "more_indication_fragment");
		}catch(IllegalStateException ise){
			ise.printStackTrace();
		}
	}

	@Override
	public void onPurchaseFailed() {
		// A failed purchase reopens the store dialog.
		onOutOfIndications();
	}

	@Override
	public void onStoreError() {
		// Re-runs the price lookup so the store dialog gets fresh prices.
		new SkuPriceTask().execute();
	}

	@Override
	public void onHide() {
		new SkuPriceTask().execute();
	}

	/*-------------------------*
	 * StoreDialogListener
	 *-------------------------*/

	@Override
	public void onItemSelected(InAppItem item) {
		purchaseProduct(item.getProductId());
	}
	public void purchaseProduct(String sku) {
		Log.v("WA-DEB", "sku -> " + sku);
		// Requests made before billing is initialized are dropped without notice.
		if ((billingProcessor != null) && (billingReady)) {
			billingProcessor.purchase(this, sku);
		}
	}

	@Override
	public void onStoreClosed() {
		// Closing the store grants one hint and then opens a share chooser.
		HintManager.addIndications(1);
		onCreditsChanged();

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_ni_fb_caption));
		// The text is the formatted share name with the hashtag, a newline, and the frontend URL
		// followed directly by the current locale's ISO code, for example the URL ending in "en".
		shareIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				getString(R.string.share_ni_fb_name_format, getString(R.string.variables_hashtag)) + '\n' +
						getString(R.string.variables_frontend_url) + LocaleSettings.getCurrentLocale().getIso());

		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_title)));
	}

	/*--------------------------------*
	 * BillingProcessor.IBillingHandler
	 *--------------------------------*/

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		AppLog.d("[IAP] onProductPurchased - productId: " + productId);

		getString(R.string.adjust_iap_token);

		try {
			Toast.makeText(this,
					getString(R.string.ntf_purchase_succeed), Toast.LENGTH_LONG).show();


		}catch (Exception e){
			e.printStackTrace();
		}


		// The task expects exactly two strings: the product id as params[0] and the order id as
		// params[1].
		new ProductGrantTask().execute(new String[]{productId, details.orderId});
	}

	@Override
	public void onPurchaseHistoryRestored() {
		AppLog.d("[IAP] onPurchaseHistoryRestored");
		String token = null;
		for (String productId : billingProcessor.listOwnedProducts()) {
			// The token is the order id when transaction details exist and null otherwise; each
			// owned product gets its own grant task.
			token = (billingProcessor.getPurchaseTransactionDetails(productId) != null ? billingProcessor.getPurchaseTransactionDetails(productId).orderId : null);
			AppLog.d("[IAP] Owned Managed Product: " + productId);
			new InAppActivity.ProductGrantTask().execute(new String[]{productId, token});
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		AppLog.d("[IAP] onBillingError - errorCode: " + errorCode);

		// Without braces this if governs the whole try block, so codes 0 and 1 are only logged and
		// codes above 1 also show a toast.
		if(errorCode > 1)
		try {
			Toast.makeText(this,
					getString(R.string.ntf_common_error_format, errorCode), Toast.LENGTH_LONG).show();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBillingInitialized() {
		AppLog.d("[IAP] onBillingInitialized");

		billingReady = true;
	}


	/*--------------------------------*
	 * Public methods
	 *--------------------------------*/

	public void onSolutionPurchased(){

	}

	/*--------------------------------*
	 * Private methods
	 *--------------------------------*/

	private void grantProduct(String productId) {
		// Matches catalog ids case-insensitively and credits the first match's value in hints; an
		// id not in the catalog grants nothing.
		for (InAppItem item : InAppCatalog.getItems()) {
			if (item.getProductId().equalsIgnoreCase(productId)) {
				HintManager.addIndications(item.getValue());
				onCreditsChanged();
				break;
			}
		}
	}

	public void showPackUnlocked(String packId, String bid) {
		AppController.getInstance().getString(R.string.localytics_in_app_purchase_info);

		String[] localEvent = new String[1];

		localEvent[0] = packId;

		// Counted for every granted purchase, before any progress lookup.
		HintManager.incrementPurchases();

		InAppItem productPicked = null;

		for(InAppItem item : InAppCatalog.getItems()){
			if(item.getProductId().equalsIgnoreCase(packId)){
				productPicked = item;
				break;
			}
		}

		ContentResolver content = getContentResolver();
		Cursor cursor;

		// Packs in progress for the current locale, with resolved and total level counts per pack
		cursor = content.query(
				Uri.parse(DatabaseContract.CONTENT_URI + "/pack_level_progression"),
				new String[]{
						"P._id",
						"NAME",
						"POINTS",
						"POSITION",
						"(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP " +
								"WHERE LP.LEVEL_ID = E._id" +
								" AND LP.STATUS = ?" +
								" AND E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK_RESOLVED",
						"(SELECT COUNT(*) FROM LEVEL E " +
								"WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"},

				"P.LOCALE_ID = ? AND " +
						"PP.STATUS >= ? AND " +
						"PP.PACK_ID = P._id",

				new String[]{
						String.valueOf(1), String.valueOf(LocaleSettings.getCurrentLocale().getId()), String.valueOf(0)},

				"P._id ASC");

		if(cursor.getCount() != 0) {

			int currentLevel = 0;
			int levelCount = 0;
			int packPosition = 0;

			// Only the last row is read; with ascending P._id that is the pack with the highest
			// id.
			while (cursor.moveToNext()) {
				if (cursor.isLast()) {
					currentLevel = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED"));
					levelCount = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK"));
					packPosition = cursor.getInt(cursor.getColumnIndexOrThrow("POSITION"));
				}
			}

			// The resolved count plus one is the level in progress, and POSITION plus one makes
			// the position 1-based. A pack at POSITION 2 with 5 of 10 levels resolved reports "3 -
			// 6 - iso"; with all 10 resolved, 11 is capped to 10 below.
			currentLevel++;
			packPosition++;


			if (currentLevel > levelCount)
				currentLevel = levelCount;


			EventTracker.trackPurchase(this,
					packId,
					InAppCatalog.getCurrency(packId),
					InAppCatalog.getPrice(packId),
					String.format("%d - %d - %s", packPosition, currentLevel, LocaleSettings.getCurrentLocale().getIso())
			);
		}else {
			// With no pack in progress the event reports pack 1, level 1.
			EventTracker.trackPurchase(this,
					packId,
					InAppCatalog.getCurrency(packId),
					InAppCatalog.getPrice(packId),
					String.format("%d - %d - %s",1 , 1, LocaleSettings.getCurrentLocale().getIso())
			);
		}
	}

	private void onOutOfIndications() {
		AppLog.d("Open store fragment");
		// The "store_fragment" tag is what applySkuPrices looks up to push prices.
		StoreDialog.newInstance().show(getSupportFragmentManager(), "store_fragment");
	}




	/*--------------------*
	 * Listener methods
	 *--------------------*/

	@Override
	public void onToggle(boolean enabled) {

	}


	/*--------------------*
	 * Internal classes
	 *--------------------*/

	private class OwnedProduct {
		/**
		 * Pairs the ownership flag read from billing with the order id token that came with the
		 * purchase.
		 */
		private boolean purchased;
		private String token;

		private OwnedProduct(boolean purchased, String token) {
			this.purchased = purchased;
			this.token = token;
		}

		public String getToken() {
			return token;
		}

		public boolean getPurchased() {
			return purchased;
		}
	}

	/**
	 * Raw AsyncTask: execute must receive a String array of product id and token, since
	 * doInBackground casts its parameters to String[].
	 */
	private class ProductGrantTask
		extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {

			return buildPurchaseMap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object map) {
			grantPurchases((Map<String, OwnedProduct>) map);
		}

		protected Map<String, OwnedProduct> buildPurchaseMap(String... params) {
			Map <String, OwnedProduct> map = new HashMap<>(1);

			// Ownership is queried on the background thread, and the map holds that single
			// product.
			map.put(params[0], new OwnedProduct(billingProcessor.isPurchased(params[0]), params[1]));

			return map;
		}

		/**
		 * Runs on the main thread. Only owned products are handled; "products.solution" goes to
		 * onSolutionPurchased instead of the hint grant, and every owned product marks the user as
		 * paid and sends a tracking event.
		 */
		protected void grantPurchases(Map<String, OwnedProduct> purchases) {
			for (String productId : purchases.keySet()) {
				if (purchases.get(productId).getPurchased()) {
					if (productId.equalsIgnoreCase("products.solution") == true) {
						onSolutionPurchased();
					} else {
						grantProduct(productId);
					}
					InAppCatalog.markPaidUser();

					InAppActivity.this.showPackUnlocked(productId, purchases.get(productId).getToken());
				}
			}
		}
	}

	private class SkuPriceTask
		extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return buildSkuMap();
		}

		@Override
		protected void onPostExecute(Object map) {
			applySkuPrices((Map<String, SkuDetails>) map);
		}

		/**
		 * Returns null before billing is ready, and applySkuPrices then does nothing.
		 */
		protected Map<String, SkuDetails> buildSkuMap(Void... voids) {
			Map<String, SkuDetails> map = null;

			if ((billingProcessor != null) && (billingReady)) {
				map = new HashMap<>(InAppCatalog.getItems().size());

				for (InAppItem item : InAppCatalog.getItems()) {
					// Ids the store does not return map to null details; these are logged and
					// skipped when prices are applied.
					map.put(item.getProductId(), billingProcessor.getPurchaseListingDetails(item.getProductId()));
				}
			}

			return map;
		}

		protected void applySkuPrices(Map<String, SkuDetails> mapProductIdPrice) {
			FragmentManager fragmentManager = null;
			StoreDialog storeDialog = null;

			if (mapProductIdPrice != null) {
				fragmentManager = getSupportFragmentManager();
				// Prices reach the store dialog only when it is showing under its tag, and they
				// are saved to InAppCatalog only in that case.
				storeDialog = (StoreDialog) fragmentManager.findFragmentByTag("store_fragment");
				if (storeDialog != null) {
					for (String productId : mapProductIdPrice.keySet()) {
						if (storeDialog != null &&
								mapProductIdPrice != null &&
								mapProductIdPrice.get(productId) != null) {

							storeDialog.updatePrice(
									productId,
									mapProductIdPrice.get(productId).priceText,
									mapProductIdPrice.get(productId).priceValue
							);

							// The saved currency and price are what showPackUnlocked later reads
							// from InAppCatalog for tracking.
							InAppCatalog.savePrice(
									productId,
									mapProductIdPrice.get(productId).currency,
									mapProductIdPrice.get(productId).priceValue.doubleValue()
							);
						} else {
							if (storeDialog == null) {
								Log.d("GloboWord-L", "storeDialog is null");
							}
							if (mapProductIdPrice == null) {
								Log.d("GloboWord-L", "mapProductIdPrice is null");
							}
							if (mapProductIdPrice.get(productId) == null) {
								Log.d("GloboWord-L", "mapProductIdPrice.get(" + productId + ") is null");
							}
						}
					}
				}

				// Checked independently of the store dialog; only the "products.solution" entry
				// updates its button label and saved price.
				SolutionDialog solutionDialog = (SolutionDialog) fragmentManager.findFragmentByTag("solution_dialog_fragment");
				if (solutionDialog != null) {
					for (String productId : mapProductIdPrice.keySet()) {
						if ("products.solution".equals(productId) &&
								solutionDialog != null &&
								mapProductIdPrice != null &&
								mapProductIdPrice.get(productId) != null) {

							solutionDialog.updateButtonLabel(
									mapProductIdPrice.get(productId).priceText
							);
							InAppCatalog.savePrice(productId, mapProductIdPrice.get(productId).currency, mapProductIdPrice.get(productId).priceValue.doubleValue());
						} else {
							if (solutionDialog == null) {
								Log.d("GloboWord-L", "solutionDialog is null");
							}
							if (mapProductIdPrice == null) {
								Log.d("GloboWord-L", "mapProductIdPrice is null");
							}
							if (mapProductIdPrice.get(productId) == null) {
								Log.d("GloboWord-L", "mapProductIdPrice.get(" + productId + ") is null");
							}
						}
					}
				}
			}
		}
	}
}
