/*
 * Lists LocaleItems by language name and highlights the selected one. Recycled rows keep their
 * TextView in a LocaleHolder tag. Each bind sets both the text colour and the background for the
 * selected or plain state. getPosition uses a linear equals search that returns the list size when
 * the item is absent.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.model.item.LocaleItem;

/**
 * Custom adapter for the locales selector.
 */
public class LocaleAdapter extends ArrayAdapter<LocaleItem> {

	private List<LocaleItem> locales;
	private int layoutRes;

	public LocaleAdapter(Context context, int layoutRes,
			List<LocaleItem> locales) {
		super(context, layoutRes, locales);
		this.locales = locales;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getPosition(LocaleItem localeItem) {
		return indexOfLocale(localeItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocaleHolder localeHolder;

		if (convertView == null) {
			// The context must be an Activity, or the cast throws ClassCastException. Inflating
			// without a parent means the layout root's layout parameters are not applied.
			convertView = ((Activity) getContext()).getLayoutInflater()
					.inflate(layoutRes, null);

			localeHolder = new LocaleHolder();
			localeHolder.nameText = (TextView) convertView
					.findViewById(R.id.locale_tv);

			convertView.setTag(localeHolder);
		} else {
			localeHolder = (LocaleHolder) convertView.getTag();
		}

		localeHolder.nameText.setText(getItem(position)
				.getLocale().getLanguage());

		// The plain branch resets both colour and background, so a recycled row that was selected
		// does not stay highlighted.
		if (getItem(position).isSelected()) {
			localeHolder.nameText.setTextColor(getContext()
					.getResources().getColor(R.color.com_smart_login_code));
			localeHolder.nameText
					.setBackgroundResource(R.drawable.bg_locale_selected);
		} else {
			localeHolder.nameText.setTextColor(getContext()
					.getResources().getColor(R.color.text_on_white));
			localeHolder.nameText.setBackgroundColor(
					getContext().getResources().getColor(
							android.R.color.transparent));
		}

		return convertView;
	}

	/**
	 * Returns the first index whose item equals the argument, or the list size when none does.
	 */
	public int indexOfLocale(LocaleItem inLocale) {
		int size = locales.size();

		for (int i = 0; i < size; i++) {
			LocaleItem locale = locales.get(i);

			if (locale.equals(inLocale)) {
				return i;
			}
		}

		return size;
	}

	/**
	 * View holder for locale items.
	 */
	static class LocaleHolder {
		/**
		 * The single name view, found when the row is inflated.
		 */
		public TextView nameText;
	}
}
