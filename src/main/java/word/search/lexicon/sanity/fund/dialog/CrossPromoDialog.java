/*
 * Shows one promotion in a borderless, untitled dialog. newInstance stores the promotion as a
 * parcelable argument, and onCreateView reads it back to wire three controls. The close button
 * only dismisses the dialog, while the validate button and the image both open the promotion in
 * the host activity and then dismiss.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.common.crosspromo.CrossPromo;

public class CrossPromoDialog extends DialogFragment {

    /**
     * Creating the dialog any other way leaves getArguments() null, and onCreateView then fails.
     */
    public static CrossPromoDialog newInstance(CrossPromo promo) {
        CrossPromoDialog fragment = new CrossPromoDialog();
        Bundle args = new Bundle();
        args.putParcelable("cross_promo", promo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_crosspromo, container, false);
        ImageView imgCross = (ImageView) view.findViewById(R.id.iv_cross_promo);
        ImageButton btnValidate = (ImageButton) view.findViewById(R.id.ib_validate);
        ImageButton btnClose = (ImageButton) view.findViewById(R.id.ib_close);

        final CrossPromo crossPromos =  getArguments().getParcelable("cross_promo");

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still dismisses after the activity has saved its state,
                // where a plain dismiss would throw.
                CrossPromoDialog.this.dismissAllowingStateLoss();
            }
        });

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promotion opens before the dismiss, while getActivity() still returns the
                // host.
                crossPromos.open(getActivity());
                CrossPromoDialog.this.dismissAllowingStateLoss();
            }
        });

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crossPromos.open(getActivity());
                CrossPromoDialog.this.dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateDialog, so getDialog() is non-null here. The soft keyboard's
        // state is left as it was.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, for the style and the no-title
        // flag to apply.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

}
