/*
 * Fills the shared help layout with one of three title, text and image sets, chosen by the page
 * number in the arguments, and shows the retry row only on the second and third pages.
 */
package word.search.lexicon.sanity.fund.daily;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import word.search.lexicon.sanity.fund.R;

/**
 * Help page whose content depends on the position passed in the arguments.
 */
public class HelpBlockedFragment extends Fragment {

	/**
	 * Stays 0, the first page, when the argument is missing; getArguments must be non-null.
	 */
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey("arg_position")) {
			page = getArguments().getInt("arg_position");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View contentView = inflater.inflate(
				R.layout.fragment_help_blocked, container, false);

		// Pages 0 to 2 each set a title, content and image; any other value leaves the layout's
		// own defaults, including the retry row's visibility.
		switch (page) {
			case 0:
				((TextView) contentView.findViewById(R.id.title_tv))
						.setText(getString(R.string.help_blocked_page1_title));
				((TextView) contentView.findViewById(R.id.content_tv))
						.setText(getString(R.string.help_blocked_page1_content));
				((ImageView) contentView.findViewById(R.id.content_iv))
						.setImageResource(R.drawable.ic_tuto_aide_1);
				// The first page hides the retry row, while pages 1 and 2 show it.
				contentView.findViewById(R.id.retry_ll).setVisibility(View.GONE);
				break;
			case 1:
				((TextView) contentView.findViewById(R.id.title_tv))
						.setText(getString(R.string.help_blocked_page2_title));
				((TextView) contentView.findViewById(R.id.content_tv))
						.setText(getString(R.string.help_blocked_page2_content));
				((ImageView) contentView.findViewById(R.id.content_iv))
						.setImageResource(R.drawable.ic_tuto_aide_2);
				contentView.findViewById(R.id.retry_ll).setVisibility(View.VISIBLE);
				break;
			case 2:
				((TextView) contentView.findViewById(R.id.title_tv))
						.setText(getString(R.string.help_blocked_page3_title));
				((TextView) contentView.findViewById(R.id.content_tv))
						.setText(getString(R.string.help_blocked_page3_content));
				((ImageView) contentView.findViewById(R.id.content_iv))
						.setImageResource(R.drawable.ic_tuto_aide_3);
				contentView.findViewById(R.id.retry_ll).setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		return contentView;
	}

}
