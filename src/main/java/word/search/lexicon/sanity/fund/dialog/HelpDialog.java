/*
 * Shows a help menu whose buttons pass the user's choice to the hosting activity, when it
 * implements GameEventListener, and then dismiss the dialog. A challenge-mode flag stored in the
 * arguments swaps the title and the how-to-play label, and it removes the blocked row. onAttach
 * picks up the listener, onCreate sets the untitled style, onCreateDialog clears the window
 * background and onStart sizes the window. The acted flag links the button handlers to the
 * challenge-mode branch in onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.listener.GameEventListener;

public class HelpDialog extends DialogFragment {

  /**
   * Set in onAttach only when the host activity implements GameEventListener; while it is null,
   * every button just dismisses.
   */
  public GameEventListener listener;

  /**
   * Becomes true only on how-to-play, or on contact-us in challenge mode, and in both cases only
   * when a listener exists. onDestroy runs its challenge-mode branch only while this is still
   * false, that is, when the dialog closed without one of those actions.
   */
  private boolean acted = false;


  public static HelpDialog newInstance() {
    return newInstance(false);
  }

  /**
   * Keeps the flag in the arguments bundle, which the framework restores with the fragment, so the
   * mode survives recreation.
   */
  public static HelpDialog newInstance(boolean challengeMode) {

    HelpDialog dialog = new HelpDialog();
    Bundle args = new Bundle(1);
    args.putBoolean("challenge_mode", challengeMode);
    dialog.setArguments(args);
    return dialog;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Arguments are set only by newInstance; a HelpDialog built with the bare constructor has none
    // and would fail here.
    final boolean challengeMode = getArguments().getBoolean("challenge_mode");

    View v = inflater.inflate(R.layout.dialog_help, container, false);

    // DIALOG
    final ImageView iconImgView = (ImageView) v.findViewById(R.id.icon_popup_iv);
    iconImgView.setImageResource(R.drawable.btn_tuto);
    iconImgView.getDrawable();

    if (!challengeMode) {
      ((TextView) v.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_help_lbl_title));
    } else {

      ((TextView) v.findViewById(R.id.title_popup_tv)).setText(getString(R.string.challenge_tuto_title));
    }


    // CLOSE
    View closeIb = v.findViewById(R.id.close_ib);
    closeIb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // dismissAllowingStateLoss does not throw when the activity has already saved its state.
        dismissAllowingStateLoss();
      }
    });

    TextView howToPlayBtn = (TextView) v.findViewById(R.id.how_to_play_btn);


    if (challengeMode) {

      howToPlayBtn.setText(R.string.challenge_tuto_button_title);
    }

    // HOW TO PLAY
    howToPlayBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (listener != null) {

          acted = true;

          listener.onHowToPlay();
        }

        // Dismisses whether or not a listener was attached.
        dismissAllowingStateLoss();
      }
    });

    if (!challengeMode) {

      // BLOCKED
      View blockedBtn = v.findViewById(R.id.blocked_btn);
      blockedBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if (listener != null) {

            listener.onBlocked();
          }

          dismissAllowingStateLoss();
        }
      });
    } else {

      // BLOCKED
      LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_root_layout);
      // In challenge mode the whole blocked row is removed, so its button never gets a click
      // handler; removeView only detaches direct children of the root layout.
      layout.removeView(v.findViewById(R.id.blocked_btn_layout));
    }

    // CONTACT US
    View contactUsBtn = v.findViewById(R.id.contact_us_btn);
    contactUsBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (listener != null) {

          if (challengeMode) {

            acted = true;

            Map<String, String> values = new HashMap<>();
            values.put("Type", "contact_us");
            values.put("LeaveAt", "none");
            values.put("SlideSeen", "none");
            getString(R.string.localytics_event_tuto);
          }

          listener.onContactUs();
        }

        dismissAllowingStateLoss();
      }
    });

    return v;
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // A colour of 0 is fully transparent, so only the inflated layout's own background shows
    // around the content.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    return dialog;
  }


  @Override
  public void onAttach(Context activity) {

    super.onAttach(activity);

    if (getActivity() == null) {
      return;
    }

    if (getActivity() instanceof GameEventListener) {

      listener = (GameEventListener) getActivity();
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The style has to be set here, before onCreateDialog builds the dialog, to take effect.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
  }


  @Override
  public void onStart() {

    super.onStart();

    // No dialog exists when the fragment is shown embedded, so there is no window to size.
    if (getDialog() == null) {
      return;
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int screenWidth = metrics.widthPixels;

    // 85% of the screen width, truncated: a 1080 px wide screen gives 918 px, and the height
    // follows the content.
    int width = (int) (screenWidth * .85f);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }


  @Override
  public void onDestroy() {

    super.onDestroy();

    if (!acted && getArguments().getBoolean("challenge_mode")) {

      Map<String, String> values = new HashMap<>();
      values.put("Type", "close");
      values.put("LeaveAt", "none");
      values.put("SlideSeen", "none");
      getString(R.string.localytics_event_tuto);
    }
  }
}
