/*
 * Holds a list of card descriptors as int arrays and shows them in a RecyclerView, followed by one
 * extra position for a next button. Subclasses supply the list through createItems, which the
 * constructor calls and then trims according to the unlock flag passed in. Each position maps to a
 * view type (0 button card, 2 text card, 1 trailing next button), and createCardHolder turns that
 * type into a layout. The unlocked field and the click listener are read by subclass binding, and
 * lock and unlock trigger a full redraw.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.gutils.ThreadUtil;

/**
 * Base adapter for reward card lists; the last position is a "next" button.
 */
public abstract class CardAdapter extends RecyclerView.Adapter {

	/**
	 * Each entry is either a button card {text, icon, tag} or a one-element text card {text}.
	 */
	final List<int[]> items;
	View.OnClickListener clickListener;
	boolean unlocked;

	protected abstract List<int[]> createItems();

	/**
	 * createItems runs from this constructor before any subclass field is initialised, so it must
	 * not rely on subclass state, and the list it returns must be mutable. Removal order matters:
	 * index 1 goes first while it still names the second entry, then index 0. With HintAdapter's
	 * three entries, locked leaves only the text card, and unlocked leaves the video card and the
	 * text card.
	 */
	public CardAdapter(boolean isUnlocked) {
		items = createItems();

		if (!isUnlocked) {
			items.remove(1);
		}

		items.remove(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createCardHolder(parent, viewType);
	}

	public CardHolder createCardHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_unlocked_pack_button_next, parent,
							false);
			return new CardHolder(view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_unlocked_pack_text, parent, false);
			return new CardHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_unlocked_pack_button, parent, false);
			return new CardHolder(view);
		}
	}

	@Override
	public int getItemCount() {
		// One more than the list size, to make room for the trailing next button.
		return items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The extra last position is the next button; it is checked before items.get so the lookup
		// never indexes past the list.
		if (position == items.size()) {
			return 1;
		}

		if (items.get(position).length == 1) {
			return 2;
		}

		return 0;
	}

	/**
	 * Every position spans one column.
	 */
	public int getSpanSize(int position) {
		return 1;
	}

	class CardHolder extends RecyclerView.ViewHolder {
		TextView titleText;
		TextView subtitleText;
		ImageView iconView;

		CardHolder(View itemView) {
			super(itemView);

			titleText = (TextView) itemView.findViewById(R.id.textView1);
			subtitleText = (TextView) itemView.findViewById(R.id.textView2);
			iconView = (ImageView) itemView.findViewById(R.id.imageView2);
		}
	}

	public static class SpacingDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Adds the spacing below each item only, with no left offset.
			outRect.bottom = spacing;
			outRect.left = 0;
		}
	}

	public void unlock() {
		unlocked = true;

		// The redraw is handed to ThreadUtil.runOnUiThread; the unlocked flag is set first so the
		// rebind reads the new value.
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void lock() {
		unlocked = false;

		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
