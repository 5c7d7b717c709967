/*
 * Shows a paged tutorial: a ViewPager filled by ModePagerAdapter, built with the challenge-mode
 * flag from the arguments, with a CircleIndicator and previous/next arrows. Page changes are
 * observed through the indicator's listener, which records the current and highest pages and hides
 * the arrow that would lead past either end. In challenge mode, onDestroy turns both page indexes
 * into 1-based strings. Unlike the other dialogs, the window height comes from a dimension
 * resource instead of wrapping the content.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.ModePagerAdapter;
import word.search.lexicon.sanity.fund.customview.CircleIndicator;

public class TutoDialog extends DialogFragment {

  /**
   * Highest page index selected so far; it starts at 0 because the pager opens on the first page,
   * and it never decreases.
   */
  private int maxPageReached = 0;
  /**
   * Index of the last selected page, read only in onDestroy.
   */
  private int currentPage = 0;

  public static TutoDialog newInstance() {

    return newInstance(false);
  }

  public static TutoDialog newInstance(boolean challengeMode) {

    TutoDialog dialog = new TutoDialog();

    Bundle args = new Bundle(1);
    args.putBoolean("challenge_mode", challengeMode);
    dialog.setArguments(args);

    return dialog;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Requires the arguments set by newInstance; without them this call fails.
    final boolean challengeMode = getArguments().getBoolean("challenge_mode");

    View v = inflater.inflate(R.layout.dialog_tuto, container, false);

    // DIALOG
    final Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_tuto);
    final ImageView iconImgView = (ImageView) v.findViewById(R.id.icon_popup_iv);
    iconImgView.setImageDrawable(iconDrawable);

    v.findViewById(R.id.title_popup_tv).setVisibility(View.GONE);

    // CLOSE
    View closeIb = v.findViewById(R.id.close_ib);
    closeIb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();
      }
    });

    // ModePagerAdapter
    final ViewPager vp = (ViewPager) v.findViewById(R.id.tuto_vp);
    // The pages are fragments inside this fragment, so they go through the child fragment manager.
    final ModePagerAdapter adapter = new ModePagerAdapter(getChildFragmentManager(), challengeMode);
    vp.setAdapter(adapter);

    final CircleIndicator ci = (CircleIndicator) v.findViewById(R.id.circle_indicator);
    ci.setViewPager(vp);

    final View previousTutoBtn = v.findViewById(R.id.previous_tuto_ib);
    final View nextTutoBtn = v.findViewById(R.id.next_tuto_ib);

    ci.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        currentPage = position;

        if (position > maxPageReached) {
          // Paging 0, 1, 2 and back to 1 leaves currentPage at 1 and maxPageReached at 2.
          maxPageReached = position;
        }

        // With three pages, page 0 hides previous, page 2 hides next and page 1 shows both. The
        // first two branches only hide, so both arrows reappear once a middle page is selected.
        if (position == 0) {

          previousTutoBtn.setVisibility(View.GONE);
        } else if (position == adapter.getCount() - 1) {

          nextTutoBtn.setVisibility(View.GONE);
        } else {

          if (previousTutoBtn.getVisibility() != View.VISIBLE) {

            previousTutoBtn.setVisibility(View.VISIBLE);
          }

          if (nextTutoBtn.getVisibility() != View.VISIBLE) {

            nextTutoBtn.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // The pager starts on page 0, so there is nothing before it.
    previousTutoBtn.setVisibility(View.GONE);
    previousTutoBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // This guard keeps the index from going below 0.
        if (vp.getCurrentItem() > 0) {

          vp.setCurrentItem(vp.getCurrentItem() - 1, true);
        }
      }
    });

    nextTutoBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (vp.getCurrentItem() < adapter.getCount()) {

          vp.setCurrentItem(vp.getCurrentItem() + 1, true);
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
    // The dimension comes back in pixels as a float; adding 0.5 before the int cast rounds it, so
    // 400.6 becomes 401.
    int height = (int) (getResources().getDimension(R.dimen.height_tuto_dialog) + 0.5f);

    getDialog().getWindow().setLayout(width, height);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();

    // Runs only in challenge mode: leaving on index 2 after reaching index 3 gives LeaveAt "3" and
    // SlideSeen "4".
    if (getArguments().getBoolean("challenge_mode")) {

      Map<String, String> values = new HashMap<>();
      values.put("Type", "rules");
      values.put("LeaveAt", "" + (currentPage + 1));
      values.put("SlideSeen", "" + (maxPageReached + 1));
      getString(R.string.localytics_event_tuto);
    }
  }

}
