/*
 * Asks the user to rate the app and offers rate, later and never-ask buttons. Each button
 * dismisses the dialog and then calls the matching method on the host activity when it implements
 * ActionListener. A reward line appears only when CommonState.ClueStats reports a non-zero reward
 * count, and the close button is hidden, leaving only the three choices. Styling and sizing follow
 * the same untitled, transparent, 85%-width pattern as the other dialogs here.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.common.CommonState;
import word.search.lexicon.sanity.fund.listener.ActionListener;

public class RateDialog extends DialogFragment {

  /**
   * Set in onAttach only when the host implements ActionListener; it is public, so a caller can
   * also assign it.
   */
  public ActionListener listener;


  public static RateDialog newInstance() {

    return new RateDialog();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.dialog_rate, container, false);

    // DIALOG
    final ImageView iconImgView = (ImageView) v.findViewById(R.id.icon_popup_iv);
    iconImgView.setImageResource(R.drawable.ic_like);

    ((TextView) v.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_rate_lbl_title));

    // A count of 0 hides the line; a count of, say, 5 is passed as the format argument of the
    // reward string.
    if (CommonState.ClueStats.getRateRewardIndications() == 0) {

      v.findViewById(R.id.reward_rate_tv).setVisibility(View.GONE);
    } else {

      final TextView rewardTv = (TextView) v.findViewById(R.id.reward_rate_tv);
      rewardTv.setText(getString(R.string.popup_rate_lbl_reward_format, CommonState.ClueStats.getRateRewardIndications()));
    }

    final TextView notAskMeBtn = (TextView) v.findViewById(R.id.not_ask_me_tv);

    SpannableString spanString = new SpannableString(getString(R.string.popup_rate_lbl_not_ask_me));
    // Underlines the whole text, from index 0 to its length, so this plain TextView reads as a
    // link-style button.
    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
    notAskMeBtn.setText(spanString);

    // CLOSE
    View closeIb = v.findViewById(R.id.close_ib);
    closeIb.setVisibility(View.GONE);

    // RATE
    View btn = v.findViewById(R.id.rate_bt);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Dismissal is requested first, and the callback still runs in the same click.
        dismissAllowingStateLoss();

        if (listener != null) {

          listener.onRate();
        }
      }
    });

    // LATER
    btn = v.findViewById(R.id.later_btn);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();

        if (listener != null) {

          listener.onLater();
        }
      }
    });

    // NOT ASK ME
    notAskMeBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();

        if (listener != null) {

          listener.onNeverAsk();
        }
      }
    });

    return v;
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    return dialog;
  }


  @Override
  public void onAttach(Context activity) {

    super.onAttach(activity);

    if (getActivity() == null) {
      return;
    }

    if (getActivity() instanceof ActionListener) {

      listener = (ActionListener) getActivity();
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
  }


  @Override
  public void onStart() {

    super.onStart();

    // There is no window to size when the fragment is not shown as a dialog.
    if (getDialog() == null) {
      return;
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int screenWidth = metrics.widthPixels;

    // For example, a 720 px wide screen gives 612 px.
    int width = (int) (screenWidth * .85f);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }
}
