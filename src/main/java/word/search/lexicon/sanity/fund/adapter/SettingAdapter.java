/*
 * Draws each SettingItem as a row of icon, title and value text, recycling rows through a
 * SettingHolder kept in the view tag. The value text is emptied when an item has none. Sound and
 * language rows get a highlight colour on their value. getPosition finds items by a linear equals
 * search that returns the list size when nothing matches.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.model.item.SettingItem;
import word.search.lexicon.sanity.fund.model.item.SettingItem.TypeSettingItem;

/**
 * Custom adapter to provide list view to settings.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {

	private List<SettingItem> items;
	private int layoutRes;

	public SettingAdapter(Context context, int layoutRes, List<SettingItem> items) {
		super(context, layoutRes, items);
		this.items = items;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getPosition(SettingItem setting) {
		return indexOfSetting(setting);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingHolder settingHolder;

		if (convertView == null) {
			// An Activity context is required for the inflater cast; rows are inflated with no
			// parent.
			convertView = ((Activity) getContext()).getLayoutInflater()
					.inflate(layoutRes, null);

			settingHolder = new SettingHolder();
			settingHolder.titleText = (TextView) convertView
					.findViewById(R.id.setting_title_tv);
			settingHolder.valueText = (TextView) convertView
					.findViewById(R.id.setting_value_tv);
			settingHolder.iconView = (ImageView) convertView
					.findViewById(R.id.setting_icon_iv);

			convertView.setTag(settingHolder);
		} else {
			settingHolder = (SettingHolder) convertView.getTag();
		}

		settingHolder.titleText.setText(getItem(position).getTitle());

		// A null value becomes an empty string, so a recycled row does not keep the previous
		// item's value.
		if (getItem(position).getValue() != null) {
			settingHolder.valueText.setText(getItem(position).getValue());
		} else {
			settingHolder.valueText.setText("");
		}

		settingHolder.iconView.setImageResource(getItem(position).getDrawableResource());

		// Only the sound and locale rows have their value colour set here; other rows keep the
		// colour already on the view.
		if (getItem(position).getType() != TypeSettingItem.TYPE_TUTO) {

			if (getItem(position).getType() == TypeSettingItem.TYPE_SOUND) {
				settingHolder.valueText.setTextColor(getContext().getResources()
						.getColor(R.color.com_smart_login_code));
			} else if (getItem(position).getType() == TypeSettingItem.TYPE_LOCALE) {
				settingHolder.valueText.setTextColor(getContext().getResources()
						.getColor(R.color.com_smart_login_code));
			}
		}

		return convertView;
	}

	/**
	 * Returns the first index whose item equals the argument, or the list size when none does.
	 */
	public int indexOfSetting(SettingItem inSetting) {
		int size = items.size();

		for (int i = 0; i < size; i++) {
			SettingItem setting = items.get(i);

			if (setting.equals(inSetting)) {
				return i;
			}
		}
		return size;
	}

	/**
	 * View holder for setting items.
	 */
	static class SettingHolder {
		/**
		 * Looked up once per inflated row and reused when the row is recycled.
		 */
		public TextView titleText;
		public TextView valueText;
		public ImageView iconView;
	}
}
