/*
 * Supplies a fixed four-page tutorial pager. Each page is a new TutoPageFragment whose arguments
 * carry the constructor's challenge-mode flag and the page position.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import word.search.lexicon.sanity.fund.daily.TutoPageFragment;

public class ModePagerAdapter extends FragmentPagerAdapter {

    private boolean challengeMode;

    public ModePagerAdapter(FragmentManager fm, boolean challengeMode) {
        super(fm);
        this.challengeMode = challengeMode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TutoPageFragment();
        // The capacity 1 is only a sizing hint; the bundle still holds both entries.
        Bundle arguments = new Bundle(1);
        arguments.putBoolean("challenge_mode", challengeMode);
        arguments.putInt("arg_position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
