/*
 * Walks the user through a paged help dialog made of a ViewPager filled by SectionPagerAdapter, a
 * circle indicator tracking it, and one action button. The button steps forward one page at a time
 * and dismisses the dialog on the last page. A page listener relabels the button. onStart sizes
 * the window to 85% of the screen width and to a fixed height taken from a dimension resource.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.SectionPagerAdapter;
import word.search.lexicon.sanity.fund.customview.CircleIndicator;

public class HelpBlockedDialog extends DialogFragment {

    public static HelpBlockedDialog newInstance() {
        return new HelpBlockedDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help_blocked, container, false);
        final Button actionBtn = (Button) view.findViewById(R.id.action_btn);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.help_blocked_vp);
        // The child fragment manager is used because the pages are fragments nested inside this
        // dialog fragment.
        final SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        final CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
        // The indicator is bound to the pager, and the page-change listener below is registered on
        // the indicator, not directly on the pager.
        indicator.setViewPager(viewPager);

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares against the adapter's page count. With three pages, clicks on
                // pages 0 and 1 advance and a click on page 2 dismisses.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    HelpBlockedDialog.this.dismissAllowingStateLoss();
                }

            }
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label switches at the fixed index 2, independent of the adapter's count that
                // drives the click handler.
                if (position < 2) {
                    actionBtn.setText(getString(R.string.help_blocked_btn_next));
                } else {
                    actionBtn.setText(getString(R.string.help_blocked_btn_close));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is not shown as a dialog, so sizing is skipped.
        if (getDialog() == null) {
            return;
        }
        int width, height;
        DisplayMetrics dp = new DisplayMetrics();
        this.getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dp);
        // For example, a 1080-pixel-wide display gives a width of 918 pixels.
        width = (int) (dp.widthPixels * 0.85f);
        // Adding 0.5 before the int cast rounds the pixel dimension to the nearest whole pixel.
        height = (int) (getResources().getDimension(R.dimen.height_help_blocked_dialog) + 0.5f);
        getDialog().getWindow().setLayout(width, height);
    }

}
