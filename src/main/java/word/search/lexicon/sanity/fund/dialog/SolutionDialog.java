/*
 * Offers the solution either as a free first try or as a purchase, depending on the
 * solution_free_used flag in AppController.appPrefs. updateButtonLabel builds the solution button
 * text from that flag and an optional price, so the host can call it again once a price is known.
 * Tapping the solution button dismisses the dialog and calls the host's ToggleListener.onToggle
 * with whether the free try is still available; the other two buttons only dismiss. The host's
 * onHide is called each time the view is created.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.listener.ToggleListener;

public class SolutionDialog extends DialogFragment {

  private ToggleListener listener;

  /**
   * Assigned in onCreateView; updateButtonLabel reads it, so calling that method before the view
   * exists throws a NullPointerException.
   */
  private Button solutionButton;


  public static SolutionDialog newInstance() {

    return new SolutionDialog();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.dialog_solution, container, false);

    // DIALOG
    final ImageView iconImgView = (ImageView) v.findViewById(R.id.icon_popup_iv);
    iconImgView.setImageResource(R.drawable.ic_solution_popup);

    ((TextView) v.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_solution_lbl_title));

    solutionButton = (Button) v.findViewById(R.id.get_solution_btn);
    // A null price makes the label fall back to the generic buy text until a price is supplied.
    updateButtonLabel(null);

    // CLOSE
    View closeIb = v.findViewById(R.id.close_ib);
    closeIb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();
      }
    });

    // BUTTON
    View btn = v.findViewById(R.id.i_understand_btn);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();
      }
    });

    // SOLUTION
    solutionButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();

        if (listener != null) {

          // The flag is read at click time, so true means the free try is still unused.
          listener.onToggle(!AppController.appPrefs.getBoolean("solution_free_used", false));
        }
      }
    });

    // onAttach runs before onCreateView, so the listener is already known here if the host
    // implements ToggleListener.
    if (listener != null) {

      listener.onHide();
    }

    return v;
  }


  /**
   * Gives one of three outcomes. If the free try is unused, the solution label sits over the
   * free-try text. If it is used and the price is null, the label sits over the buy text in
   * parentheses. If it is used and a price such as 1.99 is given, the label sits over that price,
   * inserted as given.
   */
  public void updateButtonLabel(String price) {

    if (!AppController.appPrefs.getBoolean("solution_free_used", false)) {

      solutionButton.setText(getString(R.string.popup_solution_btn_solution) + "\n" + getString
          (R.string.popup_solution_lbl_free_try));
    } else {

      if (price == null) {

        solutionButton.setText(getString(R.string.popup_solution_btn_solution) + "\n"
                               + "(" + getString(R.string.common_btn_buy) + ")");
      } else {

        solutionButton.setText(getString(R.string.popup_solution_btn_solution) + "\n" + price);
      }
    }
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

    if(getActivity() == null) {
      return;
    }

    if (getActivity() instanceof ToggleListener) {

      listener = (ToggleListener) getActivity();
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

    if (getDialog() == null) {

      return;
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int screenWidth = metrics.widthPixels;

    int width = (int) (screenWidth * .85f);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }
}
