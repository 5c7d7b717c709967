/*
 * Shows a one-off tutorial overlay: it records in the app preferences that the order tutorial was
 * displayed, then, once the root has a height, adds a dimmed band across the upper screen and a
 * text bubble resting on its lower edge. The host activity, when it implements ConfirmListener, is
 * told to highlight tags after one second, and a tap confirms only after the three-second block
 * lifts.
 */
package word.search.lexicon.sanity.fund.daily;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.customview.TextViewRobotoSlabRegular;
import word.search.lexicon.sanity.fund.listener.ConfirmListener;

public class OrderTutoFragment extends Fragment {

    private ConfirmListener listener;
    /**
     * Taps arriving while clickBlocked is true are dropped, not queued.
     */
    View.OnClickListener onDismissConfirmationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickBlocked) return;
            if (listener != null) {
                listener.onConfirm();
            }
        }
    };
    /**
     * Set true in onCreateView and cleared by the delayed runnable, so a recreated view blocks
     * taps again for three seconds.
     */
    private boolean clickBlocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order_tuto, container, false);

        // The preference is written as soon as the view is created, not when the user confirms,
        // and commit writes it synchronously.
        AppController.appPrefsEditor.putBoolean("display_order_tuto", true).commit();
        clickBlocked = true;
        final FrameLayout root = (FrameLayout) rootView.findViewById(R.id.root_fl);
        // Sizes depend on the root's measured height, known only after layout; the listener
        // removes itself at the end so the views are added once rather than on every layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Band height: the space left after the header, footer button and spacing_10 is
                // scaled by 0.75, then the header height is added back and spacing_3 taken off.
                // For a root of 1000 px, header 100, footer 80, spacing_10 20 and spacing_3 6,
                // that is 800 x 0.75 + 100 - 6 = 694.
                int ratio = Math.round((root.getHeight() - getResources().getDimension(R.dimen.header_height_game) - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10))*0.75f + getResources().getDimension(R.dimen.header_height_game) - getResources().getDimension(R.dimen.spacing_3));

                View header_needed = new View(getActivity());
                // #7F000000 in ARGB is black at about half opacity, so the game stays visible
                // under the band.
                header_needed.setBackgroundColor(Color.parseColor("#7F000000"));
                header_needed.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ratio));

                root.addView(header_needed);

                TextViewRobotoSlabRegular pop_bubble = new TextViewRobotoSlabRegular(getActivity());
                pop_bubble.setBackgroundResource(R.drawable.bg_bloque);
                pop_bubble.setText(getString(R.string.tutorial_reset_content_lbl));
                pop_bubble.setTextColor(getResources().getColor(R.color.text_on_color));
                pop_bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
                pop_bubble.setGravity(Gravity.CENTER_VERTICAL);
                pop_bubble.setPadding((int) getResources().getDimension(R.dimen.spacing_15), 0, (int) getResources().getDimension(R.dimen.padding_left_order_tuto_bubble), 0);
                FrameLayout.LayoutParams pop_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.height_order_tuto_bubble));
                pop_bubble.setLayoutParams(pop_params);
                // The margins are set after setLayoutParams but on the same params object, so they
                // still apply when the bubble is laid out.
                pop_params.leftMargin = (int) getResources().getDimension(R.dimen.spacing_15);
                pop_params.rightMargin = (int) getResources().getDimension(R.dimen.spacing_15);
                root.addView(pop_bubble);
                // The bubble starts at the top; shifting it by ratio minus its height plus
                // spacing_5 puts its bottom edge spacing_5 below the band's bottom.
                ViewHelper.setTranslationY(pop_bubble, ratio - getResources().getDimension(R.dimen.height_order_tuto_bubble) + getResources().getDimension(R.dimen.spacing_5));

                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // onHighlightTags fires after one second whatever the user does. Confirmation is only
        // possible after three seconds.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onHighlightTags();
                }
            }
        }, 1000L);

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBlocked = false;
            }
        }, 3000L);

        rootView.setOnClickListener(onDismissConfirmationListener);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof ConfirmListener) {
            listener = (ConfirmListener) getActivity();
        }
    }
}
