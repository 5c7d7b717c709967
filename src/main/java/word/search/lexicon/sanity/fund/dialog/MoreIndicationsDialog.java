/*
 * Presents hint options as a one-column card list built by HintAdapter, with an optional native
 * action card. A rewarded-video broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, locks or unlocks the adapter as reward events arrive. The starting lock state follows
 * whether a rewarded ad is available. Card clicks reach onClick with an Integer tag. Each handled
 * tag performs its action, informs the host through StoreDialogListener when the host implements
 * it, and dismisses the dialog.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.helper.AdsHelper;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.CardAdapter;
import word.search.lexicon.sanity.fund.adapter.HintAdapter;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;
import word.search.lexicon.sanity.fund.listener.StoreDialogListener;
import word.search.lexicon.sanity.fund.receiver.RewardedVideoBroadcastReceiver;

public class MoreIndicationsDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private HintAdapter adapter;
    private StoreDialogListener listener;
    private NativeAction nativeAction;

    /**
     * A granted reward unlocks the adapter's cards, and a dismissed one locks them again.
     */
    RewardedVideoBroadcastReceiver rewardReceiver = new RewardedVideoBroadcastReceiver() {
        @Override
        public void onRewardGranted() {
            adapter.unlock();
        }

        @Override
        public void onRewardDismissed() {
            adapter.lock();
        }
    };

    public static MoreIndicationsDialog newInstance(NativeAction nativeAction) {
        MoreIndicationsDialog fragment = new MoreIndicationsDialog();
        // Without a native action no arguments are set; setupRecycler handles that case by testing
        // getArguments() for null.
        if (nativeAction != null) {
            Bundle args = new Bundle();
            args.putParcelable("native_action", nativeAction);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_indications_v2, container, false);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon_popup_iv);
        iconView.setImageResource(R.drawable.ic_helps_pop_up);

        TextView txtTitle = (TextView) view.findViewById(R.id.title_popup_tv);
        txtTitle.setText(getString(R.string.popup_indications_lbl_title));

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreIndicationsDialog.this.dismissAllowingStateLoss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(false);
        setupRecycler();
        return view;
    }

    private void setupRecycler() {
        adapter = new HintAdapter(true);
        nativeAction = getArguments() != null ? (NativeAction) getArguments().getParcelable("native_action") : null;
        if (nativeAction != null) {
            adapter.setNativeAction(nativeAction);
        }
        // The grid has a single span, but the lookup below still lets the adapter assign a span
        // size for each position.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        RecyclerView.ItemDecoration itemDecoration = new CardAdapter.SpacingDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.unlock_pack_card_padding));
        recyclerView.addItemDecoration(itemDecoration);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter.setClickListener(this);

        // Sets the starting lock state before the adapter is attached; later changes come from
        // rewardReceiver.
        if (AdsHelper.isRewardedAvailable()) {
            adapter.unlock();
        } else {
            adapter.lock();
        }
        recyclerView.setAdapter(adapter);
    }

    // card tags: 0 share, 3 rewarded video, 4 next button, 5 native action
    @Override
    public void onClick(View view) {
        // Unboxing requires every clickable card to carry an Integer tag, and a null tag throws
        // here. Any tag not handled below leaves the dialog open.
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0: {
                if (listener != null) {
                    // Tag 0 is the share card: the host is told the store closed, and then the
                    // dialog is dismissed.
                    listener.onStoreClosed();
                }
                dismissAllowingStateLoss();
                break;
            }
            case 4: {
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
                dismissAllowingStateLoss();
                break;
            }
            case 5: {
                // The click is recorded before the action opens. nativeAction is the value read
                // from the arguments in setupRecycler.
                nativeAction.markClicked();
                nativeAction.open(getActivity());
                dismissAllowingStateLoss();
                break;
            }
            case 3: {
                // The ad is requested before the dialog is dismissed.
                AdsHelper.showRewarded();
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the host activity only when it implements StoreDialogListener; otherwise
        // the listener calls in onClick are skipped.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof StoreDialogListener) {
            listener = (StoreDialogListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; both calls use the same receiver instance.
        RewardedVideoBroadcastReceiver.registerRewardedVideoReceiver(getActivity(), rewardReceiver);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onDestroy() {
        RewardedVideoBroadcastReceiver.unregisterRewardedVideoReceiver(getActivity(), rewardReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        int width, height;
        DisplayMetrics dp = new DisplayMetrics();
        this.getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dp);
        width = (int) (dp.widthPixels * 0.85f);

        // The width is 85% of the screen, and the height wraps the list content.
        height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }
}
