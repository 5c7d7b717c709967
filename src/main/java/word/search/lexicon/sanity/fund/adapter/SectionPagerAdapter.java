/*
 * Supplies a fixed three-page pager, creating a HelpBlockedFragment for each page with its index
 * passed as the "arg_position" argument.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import word.search.lexicon.sanity.fund.daily.HelpBlockedFragment;

/**
 * Pager adapter with three pages, each passed its position.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

	public SectionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment on each call; FragmentPagerAdapter calls getItem only when it
		// holds no fragment for that position, and it keeps the ones it creates.
		HelpBlockedFragment fragment = new HelpBlockedFragment();

		Bundle args = new Bundle(1);
		args.putInt("arg_position", position);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getCount() {
		// Pages are numbered 0 to 2.
		return 3;
	}

}
