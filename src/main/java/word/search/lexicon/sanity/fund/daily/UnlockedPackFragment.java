/*
 * Shows a reward screen either after a pack is unlocked, with the pack's name, its indications
 * reward and its large image, or at the end of the game with fixed texts. Below, a one-column
 * RecyclerView lists reward cards from RewardPackAdapter, whose locked state follows whether a
 * rewarded video is available and is updated by a broadcast receiver that lives from onCreate to
 * onDestroy. Card clicks are dispatched by view tag to sharing, showing a rewarded video or
 * closing, and a host activity implementing SoundToggleListener receives share and skip events.
 */
package word.search.lexicon.sanity.fund.daily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.helper.AdsHelper;

import word.search.lexicon.sanity.fund.GameActivity;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.CardAdapter;
import word.search.lexicon.sanity.fund.adapter.RewardPackAdapter;
import word.search.lexicon.sanity.fund.common.CommonState.ClueStats;
import word.search.lexicon.sanity.fund.listener.SoundToggleListener;
import word.search.lexicon.sanity.fund.model.Pack;
import word.search.lexicon.sanity.fund.receiver.RewardedVideoBroadcastReceiver;

/**
 * Fragment shown when a pack is unlocked or at the end of the game
 */
public class UnlockedPackFragment extends Fragment implements View.OnClickListener{

    private RecyclerView recycler;
    private RewardPackAdapter adapter;
    private Pack pack;
    private SoundToggleListener listener;
    private boolean isEndGame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws only when both keys are missing; with is_end_game alone, pack stays null and the
        // end-game texts are shown.
        if (!getArguments().containsKey("pack")
                && !getArguments().containsKey("is_end_game")) {
            throw new IllegalStateException("No pack object in args");
        }
        this.pack = getArguments().getParcelable("pack");
        this.isEndGame = getArguments().getBoolean("is_end_game", false);
        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the whole
        // fragment lifetime, across view recreation.
        RewardedVideoBroadcastReceiver.registerRewardedVideoReceiver(getActivity(), rewardedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unlocked_pack, container, false);
        // A null pack also falls through to the end-game texts, even when is_end_game is false.
        if(pack != null && !isEndGame) {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.transition_pack_lbl_title_format, pack.getName()));
            ((TextView) rootView.findViewById(R.id.count_indications_win_tv)).setText(getString(R.string.transition_pack_lbl_content_format, ClueStats.getPackIndicationsReward()));
            ((ImageView)rootView.findViewById(R.id.pack_iv)).setImageResource(
                    getResources().getIdentifier(pack.getBigResourceId(), "drawable", getActivity().getPackageName()));
        }
        else {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.endgame_lbl_title));
            ((TextView) rootView.findViewById(R.id.count_indications_win_tv)).setText(getString(R.string.endgame_lbl_content));
            ((ImageView)rootView.findViewById(R.id.pack_iv)).setImageResource(
                    R.drawable.ic_pack_last_big);
        }
        recycler = (RecyclerView)rootView.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        setupList();
        return rootView;
    }

    private void setupList() {
        adapter = new RewardPackAdapter(true);
        // One span per row; each item's span size comes from the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        recycler.addItemDecoration(new CardAdapter.SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.unlock_pack_card_padding)));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        recycler.setLayoutManager(layoutManager);
        adapter.setClickListener(this);
        // The starting lock state reflects availability at creation; afterwards only the receiver
        // and the video click change it.
        if(AdsHelper.isRewardedAvailable())
            adapter.unlock();
        else
            adapter.lock();

        recycler.setAdapter(adapter);
    }

    RewardedVideoBroadcastReceiver rewardedReceiver = new RewardedVideoBroadcastReceiver() {
        @Override public void onRewardGranted() {
            adapter.unlock();
        }

        @Override public void onRewardDismissed() {
            adapter.lock();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() == null) {
            return;
        }
        if ( getActivity() instanceof SoundToggleListener) {
            listener = (SoundToggleListener) getActivity();
        }
    }

    @Override public void onDestroy() {
        RewardedVideoBroadcastReceiver.unregisterRewardedVideoReceiver(getActivity(), rewardedReceiver);
        super.onDestroy();
    }

    @Override public void onClick(View view) {
        // View tags must be Integer, since unboxing a null tag throws NullPointerException. Tag 0
        // shares, 3 shows a rewarded video, 4 closes, and any other tag is ignored.
        switch ((Integer)view.getTag()) {
            case 0:
                if(listener != null) {
                    listener.onShare(isEndGame);
                }
                break;
            case 3:
                AdsHelper.showRewarded();
                // Locked right after the video is requested, so the card cannot start another one
                // until onRewardGranted unlocks it.
                adapter.lock();
                break;
            case 4:
                // The fragment is removed before onSkip, and onSkip is called only on the end-game
                // screen. After an unlock the game continues, offering the rate prompt when due.
                if (isEndGame) closeFragment();
                else ((GameActivity) getActivity()).continueOnClick(view);
                if(isEndGame && listener != null) {
                    listener.onSkip();
                }
                break;
        }
    }

    private void closeFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_unlocked_pack_enter_anim, 0 , 0, R.anim.fragment_unlocked_pack_exit_anim);
        transaction.remove(this);
        // Recording the removal on the back stack lets a back press bring this screen back.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }
}
