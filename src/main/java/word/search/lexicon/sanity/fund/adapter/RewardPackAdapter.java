/*
 * Builds the card list of reward options: a share card and a rewarded-video card, each with text,
 * an icon and a click tag that the shared click listener reads. The unlocked flag passed to the
 * constructor decides whether the video card is shown or collapsed. Holders are inflated by view
 * type in createCardHolder and bound in bindCardHolder. The view types and the item list belong to
 * the base CardAdapter.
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

public class RewardPackAdapter extends CardAdapter {

    public RewardPackAdapter(boolean unlocked) {
        super(unlocked);
        // The base drops the first item, the share card, which this list shows.
        items.add(0, createItems().get(0));
    }

    // each item: text, icon, click tag (0 share, 3 rewarded video)
    @Override
    protected List<int[]> createItems() {
        // Returns a new mutable list on every call.
        return new ArrayList<int[]>(Arrays.asList(
                new int[]{R.string.unlock_pack_sharing_news, R.drawable.bt_reward_share, 0},
                new int[]{R.string.unlock_pack_watching_video, R.drawable.bt_reward_ad, 3}
        ));
    }

    // view types: 1 next button, 2 text, otherwise reward button
    @Override
    public CardHolder createCardHolder(ViewGroup viewGroup, int typeView) {
        View mainView;
        switch (typeView) {
            case 1:
                mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_unlocked_pack_button_next, viewGroup, false);
                break;
            case 2:
                mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_unlocked_pack_text, viewGroup, false);
                break;
            default:
                mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_unlocked_pack_button, viewGroup, false);
                break;
        }
        return new CardHolder(mainView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always produces a CardHolder through
        // createCardHolder.
        bindCardHolder((CardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
        return createCardHolder(viewGroup, typeView);
    }

    public void bindCardHolder(CardHolder viewHolder, int position) {
        // Binding follows the same view types that createCardHolder inflates. Any other type is
        // left untouched.
        switch (getItemViewType(position)) {
            case 0: {
                viewHolder.subtitleText.setText(items.get(position)[0]);
                viewHolder.iconView.setImageResource(items.get(position)[1]);
                // The click tag stored here is the value the click listener switches on.
                viewHolder.itemView.setTag(items.get(position)[2]);
                viewHolder.itemView.setVisibility(View.VISIBLE);

                // Tag 3 is the rewarded-video card. Its title shows the schemaVersion count when
                // that count is above one.
                if (items.get(position)[2] == 3) {
                    int schemaVersion = AppPrefs.getSchemaVersion();
                    if (schemaVersion > 1) {
                        // The title's current text serves as the format pattern. For example, with
                        // schemaVersion 3, a %d in the layout text becomes 3.
                        viewHolder.titleText.setText(String.format(viewHolder.titleText.getText().toString(), schemaVersion));
                    } else {
                        viewHolder.titleText.setText(R.string.unlock_pack_one_clue);
                    }

                    // When locked, the card is disabled and collapsed by both zero height and
                    // GONE, so the list leaves no gap. Unlocking restores wrap-content height and
                    // visibility.
                    viewHolder.itemView.setEnabled(unlocked);
                    ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
                    if (unlocked) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                    } else {
                        lp.height = 0;
                        viewHolder.itemView.setVisibility(View.GONE);
                    }
                } else {
                    // Any other tag is the share card, whose title counts the share clue total
                    // instead.
                    int clueFound = ClueStats.getShareClueCount();
                    if (clueFound > 1) {
                        viewHolder.titleText.setText(String.format(viewHolder.titleText.getText().toString(), clueFound));
                    } else {
                        viewHolder.titleText.setText(R.string.unlock_pack_one_clue);
                    }
                }
                viewHolder.itemView.setOnClickListener(clickListener);
                break;
            }
            case 1: {
                // Tag 4 marks the next button for the click listener.
                viewHolder.itemView.setTag(4);
                viewHolder.itemView.setOnClickListener(clickListener);
                break;
            }
            case 2: {
                viewHolder.titleText.setText(items.get(position)[0]);
                break;
            }
            default:
                break;
        }
    }
}
