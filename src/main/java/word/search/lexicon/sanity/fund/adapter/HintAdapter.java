/*
 * Fills CardAdapter's cards with offers of clues: a share card, a rewarded video card, a text
 * card, and optionally a native action card inserted at the front. Each button card stores a tag
 * (0 share, 3 video, 5 native action, 4 next button) on its view and shares one click listener, so
 * the listener tells the cards apart by tag. Titles are filled in at bind time from counts read
 * from AppPrefs, ClueStats or the NativeAction. The video card's visibility follows the unlocked
 * flag.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;

public class HintAdapter extends CardAdapter {

	private NativeAction nativeAction;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindItem((CardHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCardHolder(parent, viewType);
	}

	public HintAdapter(boolean isUnlocked) {
		super(isUnlocked);
	}

	/**
	 * Adds the action as the first card, tag 5.
	 */
	public void setNativeAction(NativeAction action) {
		nativeAction = action;
		// Inserting at 0 shifts every other card down one position; nothing is notified here, and
		// each call adds another card. The action is stored before the card is added, so binding
		// tag 5 finds it.
		items.add(0, new int[]{R.string.native_action_lbl_default, R.drawable.bt_reward_ad, 5});
	}

	@Override
	protected List<int[]> createItems() {
		// Wrapped in an ArrayList because CardAdapter removes entries and setNativeAction inserts
		// one, which the fixed-size Arrays.asList list would reject.
		return new ArrayList<>(Arrays.asList(
				new int[]{R.string.unlock_pack_sharing_news, R.drawable.bt_reward_share, 0},
				new int[]{R.string.unlock_pack_watching_video, R.drawable.bt_reward_ad_incentive, 3},
				new int[]{R.string.popup_indications_lbl_subtitle}
		));
	}

	@Override
	public CardHolder createCardHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_more_hint_button_next, parent, false);
			return new CardHolder(view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_more_hint_text, parent, false);
			return new CardHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.card_more_hint_button, parent, false);
			return new CardHolder(view);
		}
	}

	public void bindItem(CardHolder holder, int position) {

		// Dispatch uses CardAdapter's view types, so the text card and the next button are told
		// apart from button cards by array length and position.
		switch (getItemViewType(position)) {
			case 0:

				holder.subtitleText.setText(items.get(position)[0]);
				holder.iconView.setImageResource(items.get(position)[1]);

				holder.itemView.setTag(items.get(position)[2]);
				holder.itemView.setVisibility(View.VISIBLE);

				// Video card: when the AppPrefs count is above 1, it is put into the title view's
				// current text, used as a format pattern (a count of 3 fills its placeholder with
				// 3); a count of 1 or less shows the single-clue string.
				if (items.get(position)[2] == 3) {
					int versions = AppPrefs.getSchemaVersion();

					if (versions > 1) {
						holder.titleText.setText(String.format(holder.titleText.getText().toString(), versions));
					} else {
						holder.titleText.setText(R.string.unlock_pack_one_clue);
					}

					// When locked, the row is disabled and also collapsed to zero height and GONE,
					// so it takes no space in the list; when unlocked, its height returns to
					// WRAP_CONTENT.
					holder.itemView.setEnabled(unlocked);

					ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
					if (unlocked) {
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.itemView.setVisibility(View.VISIBLE);
					} else {
						lp.height = 0;
						holder.itemView.setVisibility(View.GONE);
					}
				} else if (items.get(position)[2] == 5) {
					// Native action card: a reward above 1 uses the credit format with the amount,
					// otherwise the single-clue string. The subtitle keeps the default label set
					// above unless the action supplies one.
					int amount = nativeAction.getRewardAmount();
					holder.titleText.setText(amount > 1
							? holder.itemView.getContext().getString(R.string.ntf_common_credit_indication_format, amount)
							: holder.itemView.getContext().getString(R.string.unlock_pack_one_clue));
					if (nativeAction.getLabel() != null) {
						holder.subtitleText.setText(nativeAction.getLabel());
					}
				} else {
					// Share card: same pattern as the video card, but with the ClueStats share
					// count.
					int clues = ClueStats.getShareClueCount();
					if (clues > 1) {
						holder.titleText.setText(String.format
								(holder.titleText.getText().toString(), clues));
					} else {
						holder.titleText.setText(R.string.unlock_pack_one_clue);
					}
				}

				holder.itemView.setOnClickListener(clickListener);

				break;
			case 1:
				// Tag 4 marks the next button for the shared click listener.
				holder.itemView.setTag(4);
				holder.itemView.setOnClickListener(clickListener);
				break;
			case 2:
				// Text cards show their only array element as the title and get no listener.
				holder.titleText.setText(items.get(position)[0]);
				break;
		}
	}

}
