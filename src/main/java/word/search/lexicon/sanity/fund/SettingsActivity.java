/*
 * Shows a list of six setting rows (sound, language, tutorial, rating, contact, privacy policy)
 * and runs the action for the row that is tapped. onCreate builds the SettingItem list with
 * loadSettingItems and hands that same list object to a SettingAdapter, so later edits to the
 * items followed by notifyDataSetChanged redraw the rows in place. A sound tap flips the stored
 * setting and relabels its row. A language change arrives through onLocaleChanged, which marks the
 * launching intent so that closing the screen, by the back button or the header arrow, reports
 * result code 1818.
 */
package word.search.lexicon.sanity.fund;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.adapter.SettingAdapter;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.dialog.LocaleDialog;
import word.search.lexicon.sanity.fund.dialog.TutoDialog;
import word.search.lexicon.sanity.fund.listener.TickListener;
import word.search.lexicon.sanity.fund.model.item.SettingItem;
import word.search.lexicon.sanity.fund.ui.AppUtils;

/**
 * Settings screen: sound, language, tutorial, rating, contact and privacy policy.
 */
public class SettingsActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, TickListener {

	private ListView settingsList;
	/**
	 * Backing list shared by reference with the adapter, so rows are updated by mutating these
	 * items and then notifying the adapter.
	 */
	private List<SettingItem> settingItems;

	private SettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeSettings(view);
			}
		});

		// Capacity 5 is only a starting size; loadSettingItems adds six items and the ArrayList
		// grows to hold them.
		settingItems = new ArrayList<>(5);
		((TextView) findViewById(R.id.title_header_tv)).setText(getString(R.string.settings_lbl_title));
		settingsList = (ListView) findViewById(R.id.settings_lv);

		// Fills the list before the adapter is attached, so the rows are already present when the
		// list is first drawn.
		loadSettingItems();

		adapter = new SettingAdapter(this, R.layout.item_setting, settingItems);
		settingsList.setAdapter(adapter);
		settingsList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppController.getInstance().getString(R.string.localytics_screen_menu);
	}

	private void loadSettingItems() {
		// Clears the existing list instead of reallocating it, so the adapter keeps pointing at
		// the same object and a repeated call does not duplicate rows.
		if (settingItems == null) {
			settingItems = new ArrayList<>(5);
		} else {
			settingItems.clear();
		}

		// The order of the adds is the order shown on screen. The sound row's value is the on or
		// off label for the current LocaleSettings sound flag.
		SettingItem settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_SOUND,
				getString(R.string.settings_lbl_sound_title),
				R.drawable.ic_parametres_sons,
				getString(LocaleSettings.isSoundEnabled() ?
						R.string.settings_lbl_sound_on_action :
						R.string.settings_lbl_sound_off_action));
		settingItems.add(settingItem);

		// The language row shows the current locale's language as its value text; onLocaleChanged
		// later refreshes this value.
		settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_LOCALE,
				getString(R.string.settings_lbl_locale_title),
				R.drawable.ic_parametres_langues,
				LocaleSettings.getCurrentLocale().getLanguage());
		settingItems.add(settingItem);

		// Tutorial, rating, contact and privacy rows are built without a value text.
		settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_TUTO,
				getString(R.string.settings_lbl_help_title),
				R.drawable.btn_tuto);
		settingItems.add(settingItem);

		settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_RATE_APP,
				getString(R.string.settings_lbl_rate_title),
				R.drawable.ic_parametres_note);
		settingItems.add(settingItem);

		settingItem = new SettingItem(
				SettingItem.TypeSettingItem.TYPE_CONTACT, getString(R.string.settings_lbl_contact_title),
				R.drawable.ic_parametres_mail);
		settingItems.add(settingItem);

		settingItem = new SettingItem(
				SettingItem.TypeSettingItem.TYPE_PRIVACY_POLICY,
				getString(R.string.settings_lbl_privacy_policy),
				R.drawable.ic_privacy_policy);
		settingItems.add(settingItem);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
	                        int position, long id) {
		// Reads the item back from the adapter by position, which matches the settingItems order
		// because the adapter wraps that list.
		SettingItem settingItem = (SettingItem) adapterView.getItemAtPosition(position);

		// Dispatches on the item type; any type without a case falls to default and is only
		// logged.
		switch (settingItem.getType()) {
			case TYPE_SOUND:
				updateSoundItem();
				break;
			case TYPE_LOCALE:
				showLocaleDialog();
				break;
			case TYPE_TUTO:
				showTutorial();
				break;
			case TYPE_RATE_APP:
				rateApp();
				break;
			case TYPE_INVITE_APP:
				break;
			case TYPE_CONTACT:
				sendContactEmail();
				break;
			case TYPE_PRIVACY_POLICY:
				WebviewActivity.Launcher.start(this, getString(R.string.settings_lbl_privacy_policy), R.raw.privacy_policy);
				break;
			case TYPE_ADVERTISING_POLICY:
				WebviewActivity.Launcher.start(this, getString(R.string.settings_lbl_advertising_policy), R.raw.privacy_policy);
				break;
			default:
				AppLog.d("Warning! Unknown setting item: "
						+ settingItem.getType());
		}
	}

	private void updateSoundItem() {
		for (SettingItem item : settingItems) {
			if (item.getType() == SettingItem.TypeSettingItem.TYPE_SOUND) {

				// Uses the state returned by LocaleSettings.toggleSound() to choose the on or off
				// label, then redraws the list; the loop stops at the first sound row.
				item.setValue(getString(LocaleSettings.toggleSound() ?
						R.string.settings_lbl_sound_on_action :
						R.string.settings_lbl_sound_off_action));
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void showLocaleDialog() {
		LocaleDialog.newInstance().show(getSupportFragmentManager(),
				"select_locale_fragment");
	}

	private void showTutorial() {
		TutoDialog.newInstance().show(getSupportFragmentManager(),
				"tuto_fragment");
	}

	private void sendContactEmail() {

		// Builds an HTML footer for the email body: app version name and code, locale id and ISO
		// code, Android SDK level and release, and device model, separated by <br/> breaks. The %d
		// specifiers need integral arguments, or String.format throws
		// IllegalFormatConversionException.
		String version = String
				.format("<br/><br/><br/><br/>=================<br/>ver: %1$s (%2$d)<br/>"
								+ "lang: %3$d (%4$s)<br/>sdk: %5$d (%6$s)<br/>model: %7$s<br/>=================",
						AppUtils.getVersionName(this),
						AppUtils.getVersionCode(this),
						LocaleSettings.getCurrentLocale().getId(),
						LocaleSettings.getCurrentLocale().getIso(), Build.VERSION.SDK_INT,
						Build.VERSION.RELEASE, Build.MODEL);

		sendFeedbackEmail(getString(R.string.variables_contact_email),
				getString(R.string.contact_subject), version, null);
	}

	private void closeSettings(View view) {
		// The flag lives in the launching intent rather than in a field and is written by
		// onLocaleChanged, so an earlier language change still yields result code 1818 on close;
		// otherwise no result is set here.
		if (getIntent().getBooleanExtra("locale_changed", false)) {
			setResult(1818);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Routed through closeSettings instead of the default back handling, so the locale result
		// is set before finish.
		closeSettings(null);
	}

	@Override
	public void onLocaleChanged() {

		// Updates the language row, sets result 1818 at once and records the change in the intent,
		// then calls recreateActivity; the intent flag is what closeSettings checks when the
		// screen is later closed.
		for (SettingItem item : settingItems) {
			if (item.getType() == SettingItem.TypeSettingItem.TYPE_LOCALE) {
				item.setValue(LocaleSettings.getCurrentLocale().getLanguage());
				adapter.notifyDataSetChanged();
				setResult(1818);
				getIntent().putExtra("locale_changed", true);
				recreateActivity();
				break;
			}
		}
	}

}
