/*
 * Shows a mixed list of objects in which Pack entries are drawn with name, grid size, total points
 * and icon, and unavailable packs are dimmed. getView recycles rows through a PackHolder tag and
 * binds only items that are Pack instances. Other entries return the inflated or recycled view
 * without new data. Positions are resolved by a linear equals search that yields the list size
 * when nothing matches.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.model.Pack;
import word.search.lexicon.sanity.fund.ui.PackIcons;

/**
 * Custom adapter for the packs selector.
 */
public class PackAdapter extends ArrayAdapter<Object> {

	private List<Object> items;
	private int layoutRes;

	public PackAdapter(Context context, int layoutRes,
	                   List<Object> items) {
		super(context, layoutRes, items);
		this.items = items;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getPosition(Object obj) {
		// Calls equals on each stored entry, so entries must be non-null; an absent object gives
		// the size rather than -1.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (items.get(i).equals(obj)) {
				return i;
			}
		}
		return size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides which branch builds the row; only type 0 inflates and binds a view.
		int type = getItemViewType(position);

		switch (type) {
			case 0:
				PackHolder packHolder;

				if (convertView == null) {
					// Requires an Activity context for its inflater; the row is inflated without a
					// parent.
					convertView = ((Activity) getContext()).getLayoutInflater()
							.inflate(layoutRes, null);

					packHolder = new PackHolder();
					packHolder.nameText = (TextView) convertView
							.findViewById(R.id.name_pack_tv);
					packHolder.sizeText = (TextView) convertView
							.findViewById(R.id.size_pack_tv);
					packHolder.pointsText = (TextView) convertView
							.findViewById(R.id.point_pack_tv);
					packHolder.iconView = (ImageView) convertView
							.findViewById(R.id.icon_pack_iv);

					convertView.setTag(packHolder);
				} else {
					packHolder = (PackHolder) convertView.getTag();
				}

				// Non-Pack items skip binding, so their row keeps whatever the inflated layout or
				// recycled view already shows.
				if (getItem(position) instanceof Pack) {
					Pack item = (Pack) getItem(position);

					packHolder.nameText.setText(item.getName());
					// The pack size fills both placeholders of the grid-size format; a size of 8
					// passes 8 and 8.
					packHolder.sizeText.setText(getContext().getString(
									R.string.pack_lbl_size_grid_format,
							((Pack) getItem(position)).getSize(),
							((Pack) getItem(position)).getSize())
					);
					packHolder.pointsText
							.setText(String.valueOf(((Pack) getItem(position))
									.getTotalPoints()));
					// PackIcons resolves the icon resource id from the context and the pack.
					packHolder.iconView.setImageResource(
							PackIcons.getPackIconId(getContext(), item));

					// Alpha is set on both paths so a recycled row does not keep a previous pack's
					// dimming.
					if (!((Pack) getItem(position)).isAvailable()) {
						com.nineoldandroids.view.ViewHelper.setAlpha(convertView, 0.5f);
					} else {
						com.nineoldandroids.view.ViewHelper.setAlpha(convertView, 1.0f);
					}

				}
				break;
			case 1:
				break;
			case 2:
				break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// ListView sizes its view recycling by this count, and every value returned by
		// getItemViewType must be below it.
		return 3;
	}

	/**
	 * View holder for pack items.
	 */
	static class PackHolder {
		/**
		 * The four views bound for a Pack row, found once at inflation and reused on recycling.
		 */
		public TextView nameText;
		public TextView sizeText;
		public TextView pointsText;
		public ImageView iconView;
	}

	static class RatedPackHolder {
		public TextView nameText;
		public Button actionButton;
		public RatingBar ratingBar;
		public ImageView iconView;
	}

	static class ButtonPackHolder {
		public TextView nameText;
		public Button actionButton;
		public RatingBar ratingBar;
		public ImageView iconView;
	}
}
