/*
 * Lets the player choose a pack and then a level inside one screen. The pack list fragment is
 * added first, and selecting an available pack swaps in the level list with a back-stack entry.
 * The header back button either pops back to the packs or finishes the screen. Choosing an
 * available level starts GameActivity for a result. When the game returns a pack, it is handed to
 * the level list so the list can refresh. Fragments set the header title through onStringResult.
 */
package word.search.lexicon.sanity.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import word.search.lexicon.sanity.fund.daily.LevelListFragment;
import word.search.lexicon.sanity.fund.daily.PackFragment;
import word.search.lexicon.sanity.fund.listener.LevelPackListener;
import word.search.lexicon.sanity.fund.listener.PackListener;
import word.search.lexicon.sanity.fund.listener.StringCallback;
import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Pack;

public class ChooseLevelActivity extends BaseActivity
        implements StringCallback, LevelPackListener, PackListener {

    /**
     * Holds the header title, which fragments change through the StringCallback result.
     */
    private TextView mTitleView;
    private View mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);

        mHeader = findViewById(R.id.header_fl);
        mTitleView = findViewById(R.id.title_header_tv);

        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack(v);
            }
        });

        // Only on a fresh start; after recreation the FragmentManager restores its fragments
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null)
        {
            if (findViewById(R.id.fragment_fl) != null) {
                // Call a new fragment immediately
                FragmentManager fragmentManager = getSupportFragmentManager();

                // Reuses a pack fragment already registered under this tag before making a new
                // one.
                PackFragment packFragment = (PackFragment) fragmentManager.findFragmentByTag("pack_fragment");
                if (packFragment == null) {
                    // In case this activity was started with special instructions from an
                    // Intent, pass the Intent's extras to the fragment as arguments
                    packFragment = new PackFragment();
                    // The launching intent's extras, which may be null, become the fragment's
                    // arguments.
                    packFragment.setArguments(getIntent().getExtras());
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Add the fragment to the 'fragment_fl' FrameLayout
                fragmentTransaction.add(R.id.fragment_fl, packFragment, "pack_fragment");
                // Allows the commit even after state was saved; the transaction may then be lost
                // if the activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();

                String tag = AppController.getInstance().getString(R.string.localytics_screen_pack);
            }
        }
    }

    private void navigateBack(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A back-stack entry exists only while the level list is shown, so popping returns to the
        // packs; with none left, the screen closes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            String tag = AppController.getInstance().getString(R.string.localytics_screen_pack);
        } else {
            finish();
        }
    }

    @Override
    public void onPackSelected(Pack pack) {
        // Selecting a pack that is not available does nothing.
        if (pack.isAvailable()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle b = new Bundle(1);
            b.putParcelable("arg_pack", pack);

            LevelListFragment levelFragment = new LevelListFragment();
            levelFragment.setArguments(b);

            // The first pair animates moving forward to the levels; the second pair animates
            // popping back to the packs.
            fragmentTransaction.setCustomAnimations(
                    R.anim.fragment_level_enter_anim, R.anim.fragment_pack_exit_anim,
                    R.anim.fragment_pack_enter_anim, R.anim.fragment_level_exit_anim);

            fragmentTransaction.replace(R.id.fragment_fl, levelFragment, "level_fragment");
            // This entry is what navigateBack counts, and it lets the system back key return to
            // the pack list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();

            String tag = AppController.getInstance().getString(R.string.localytics_screen_level);
        }
    }

    @Override
    public void onLevelPackChosen(Level level, Pack pack) {
        if (level.isAvailable()) {
            // Written only the first time any level is opened, so later launches leave the flag
            // untouched.
            if (!AppController.appPrefs.contains("game_started")) {
                AppController.appPrefsEditor.putBoolean("game_started", true).apply();
            }

            Intent i = new Intent(this, GameActivity.class);
            i.putExtra("word.search.lexicon.sanity.fund.pack", pack);
            // The level's position is 1-based while the game takes an index, so level 1 is sent as
            // 0.
            i.putExtra("word.search.lexicon.sanity.fund.num_level", level.getPosition() - 1);
            // Request code 2 is matched in onActivityResult to refresh the level list.
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onStringResult(String result) {
        mTitleView.setText(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // With no result data, the level list is left as it was.
            if (data != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Grab the level fragment by tag and refresh its pack
                LevelListFragment levelFragment = (LevelListFragment) fragmentManager.findFragmentByTag("level_fragment");
                // The level fragment is absent if the player went back to the packs, and then the
                // returned pack is ignored.
                if (levelFragment != null) {
                    Pack pack = data.getParcelableExtra("arg_pack");
                    levelFragment.setPack(pack);
                }

                String tag = AppController.getInstance().getString(R.string.localytics_screen_level);
            }
        }
    }
}
