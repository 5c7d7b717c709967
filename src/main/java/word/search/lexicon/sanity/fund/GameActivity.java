/*
 * Hosts one word-search level. It builds a Game from the pack and level number in the launching
 * intent, places a GameFragment for the grid, and answers that fragment's callbacks for hints,
 * tutorials, solutions, sharing, rating and ads. When a level is completed, onLevelCompleted
 * totals the player's points from the content provider and starts a chain of animations: the top
 * background collapses, the points counter climbs and pulses for a newly solved level, and
 * transitionToNextLevel grows the background back and tells the fragment to advance. The field
 * levelResolved is read from the current level before play; it decides whether points are counted
 * and which delays apply, and it is refreshed after each advance. The views these animations use
 * are looked up only after the first layout pass, and on finish the pack goes back to the caller
 * as the activity result.
 */
package word.search.lexicon.sanity.fund;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdsHelper;
import com.ads.helper.RewardedStateListener;
import com.log.AppLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.EventTracker;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.challenge.RatePrompt;
import word.search.lexicon.sanity.fund.challenge.SoundManager;
import word.search.lexicon.sanity.fund.common.CommonState;
import word.search.lexicon.sanity.fund.daily.GameFragment;
import word.search.lexicon.sanity.fund.daily.OrderTutoFragment;
import word.search.lexicon.sanity.fund.daily.UnlockedPackFragment;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.dialog.HelpBlockedDialog;
import word.search.lexicon.sanity.fund.dialog.RateDialog;
import word.search.lexicon.sanity.fund.dialog.SolutionDialog;
import word.search.lexicon.sanity.fund.dialog.TutoDialog;
import word.search.lexicon.sanity.fund.gate.AppGate;
import word.search.lexicon.sanity.fund.listener.ActionListener;
import word.search.lexicon.sanity.fund.listener.ConfirmListener;
import word.search.lexicon.sanity.fund.listener.GameEventListener;
import word.search.lexicon.sanity.fund.listener.SoundToggleListener;
import word.search.lexicon.sanity.fund.model.Game;
import word.search.lexicon.sanity.fund.model.Pack;
import word.search.lexicon.sanity.fund.receiver.RewardedVideoBroadcastReceiver;

public class GameActivity extends InAppActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        GameFragment.GameFragmentListener, GameEventListener, ConfirmListener, ActionListener, SoundToggleListener, RewardedStateListener {

    /**
     * Current game state. It is built from the intent extras, or taken from the existing
     * GameFragment when the activity is recreated, and the completion, share and solution paths
     * all read it.
     */
    private Game mGame;
    private TextView pointsView;
    private TextView winPointsView;
    private View winLevelView;
    private View backgroundView;
    private View topBackgroundView;
    /**
     * Layout params of the top background. The height animators change them in place and reapply
     * them on every frame, and they stay null until initViews has run.
     */
    private RelativeLayout.LayoutParams topBackgroundParams;
    /**
     * True when the level on screen had already been solved before this play. In that case no
     * points are added, and the win panel's exit and the next-level transition wait 800 ms instead
     * of 400 ms.
     */
    private boolean levelResolved;
    /**
     * Stays true until the first app share, so every share up to and including that one earns a
     * hint.
     */
    private boolean rewardOnShare = true;

    @Override
    public void onBackPressed() {
        // Overlay fragments on the back stack, such as the unlocked-pack or order tutorial screen,
        // are popped first; only with an empty back stack does Back leave the activity.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // manager data transfer
        boolean containsExtra = getIntent().getExtras().containsKey("word.search.lexicon.sanity.fund.pack");
        // Both the pack and the level-number extras are required. If either is missing, creation
        // stops with an IllegalStateException that notes whether state was being restored.
        if (!containsExtra) {
            throw new IllegalStateException("No extra pack, saveState : " + (savedInstanceState != null));
        }

        containsExtra = getIntent().getExtras().containsKey("word.search.lexicon.sanity.fund.num_level");
        if (!containsExtra) {
            throw new IllegalStateException("No extra level, saveState : " + (savedInstanceState != null));
        }
        Bundle extras = getIntent().getExtras();
        Pack argument = extras.getParcelable("word.search.lexicon.sanity.fund.pack");
        // The Game pairs the pack with the level index that is used below to look up the current
        // level.
        mGame = new Game(argument, extras.getInt("word.search.lexicon.sanity.fund.num_level"));

        // Create game fragment
        if (savedInstanceState == null && findViewById(R.id.root_fl) != null) {
            // On a fresh start the fragment is created with the game as its "game" argument and
            // added to game_fl. After recreation the fragment manager restores it, and the else
            // branch adopts the Game it returns.
            FragmentManager fragmentManager = getSupportFragmentManager();
            GameFragment gameFragment = (GameFragment) fragmentManager.findFragmentByTag("game_fragment");
            if (gameFragment == null) {
                gameFragment = new GameFragment();
                Bundle args = new Bundle(1);
                args.putParcelable("game", mGame);
                gameFragment.setArguments(args);
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.game_fl, gameFragment, "game_fragment");
            // commitAllowingStateLoss lets the add go through even after state was saved, at the
            // cost of losing it on a later restore.
            fragmentTransaction.commitAllowingStateLoss();

            // The first-run tutorial is scheduled only on a fresh start, never on recreation.
            showFirstTimeTutorial();

        } else {
            GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");
            if (gameFragment != null) {
                // The restored fragment's Game replaces the one just built from the extras, so
                // progress made before recreation is kept.
                mGame = gameFragment.getGame();
            }
        }

        // Relies on getNumLevel being a valid index into the pack's level list. This flag then
        // steers the completion animations and their delays.
        levelResolved = mGame.getPack().getLevels().get(mGame.getNumLevel()).isResolved();

        // Animation views
        backgroundView = findViewById(R.id.background_rl);
        // initViews needs the measured background height, so it waits for the first global layout.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Ads
        AdsHelper.setRewardedStateListener(this);
        // Rewarded and interstitial ads are preloaded here so they are ready to show later.
        AdsHelper.cacheRewarded();
        cacheInterstitialAd();

    }

    @Override
    public void onRewarded() {
        // A finished rewarded video grants one hint, and the fragment's counter is refreshed if
        // the fragment exists.
        HintManager.addIndications(1);
        GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");
        if (gameFragment != null) {
            gameFragment.updateIndicationCount();
        }
    }

    /**
     * Runs from onGlobalLayout once background_rl has a height. It assigns every view the
     * completion animations touch, so those views are null before it runs.
     */
    private void initViews() {
        pointsView = (TextView) findViewById(R.id.points_tv);
        winPointsView = (TextView) findViewById(R.id.win_points_tv);
        winLevelView = findViewById(R.id.win_level_rl);
        // The win panel starts at zero scale so that animateWinLevelIn can grow it from nothing.
        ViewHelper.setScaleX(winLevelView, 0.0F);
        ViewHelper.setScaleY(winLevelView, 0.0F);
        topBackgroundView = findViewById(R.id.top_background_fl);

        // top background covers the header plus 3/4 of the grid container height
        float gridContainerHeight = backgroundView.getHeight() - getResources().getDimension(R.dimen.header_height_game)
                - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10);

        // Example: a background of 1000 px, a header of 100, a footer button of 80 and spacing of
        // 10 give a grid height of 810, so the top background becomes round(100 + 607.5) = 708 px.
        topBackgroundParams = (RelativeLayout.LayoutParams) topBackgroundView.getLayoutParams();
        topBackgroundParams.height = Math.round(getResources().getDimension(R.dimen.header_height_game) + 0.75f * gridContainerHeight);

    }

    private void cacheInterstitialAd() {
        AdsHelper.cacheInterstitial();
    }

    /**
     * Proceeds at once without waiting for the ad to close, with the start and end point totals.
     */
    private void showInterstitialAndProceed(final int startPoints, final int endPoints) {
        // A cached interstitial is shown only when AppGate allows ads. The level-finished
        // animations start right after, whether or not an ad appeared.
        if (AppGate.shouldShowAds())
            AdsHelper.showInterstitial(); // show cached ad or not...
        onLevelFinished(startPoints, endPoints);
    }

    /**
     * Package-visible so LevelFinishedAdListener can call it. It re-caches an interstitial, then
     * starts the background collapse and the win-panel pop together; the end of the collapse
     * drives the rest of the completion sequence.
     */
    final void onLevelFinished(int startPoints, int endPoints) {
        cacheInterstitialAd(); // cache ad again
        animateTopBackgroundThenNext(startPoints, endPoints);
        animateWinLevelIn();
    }

    private void showInterstitialAd() {
        AppLog.d("Try show InterstitialAd. Finish new pack");
        // Used when the unlocked-pack screen is shown. It loads and shows an interstitial in one
        // call when ads are allowed, then queues the next one for caching.
        if (AppGate.shouldShowAds())
            AdsHelper.loadAndShowInterstitial();
        reloadInterstitialAd();
    }

    /**
     * Package-visible so ReloadInterstitialAdListener can re-cache after an ad closes.
     */
    final void reloadInterstitialAd() {
        cacheInterstitialAd();
    }

    private void showUnlockedPackFragment(boolean isEndGame) {
        // Plays the success sound for the pack's size and tries an interstitial before placing the
        // unlocked-pack screen over the game.
        SoundManager.getInstance().playSuccess(mGame.getPack().getSize());
        showInterstitialAd();
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            UnlockedPackFragment fragment = (UnlockedPackFragment) fragmentManager.findFragmentByTag("unlocked_pack_fragment");
            if (fragment == null) {
                fragment = new UnlockedPackFragment();
                Bundle args = new Bundle(1);
                // The fragment gets either the pack that was unlocked or, at the end of the game,
                // only the is_end_game flag, never both.
                if (!isEndGame) {
                    args.putParcelable("pack", mGame.getPack());
                } else {
                    args.putBoolean("is_end_game", isEndGame);
                }
                fragment.setArguments(args);
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_unlocked_pack_enter_anim, 0, 0,
                    R.anim.fragment_unlocked_pack_exit_anim);
            fragmentTransaction.add(R.id.fragment_fl, fragment, "unlocked_pack_fragment");
            // The screen is added to the back stack, so Back or continueOnClick removes it and
            // returns to the grid.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            // A failing transaction is logged, and the screen is then simply not shown.
            e.printStackTrace();
        }
    }

    private void animateWinLevelIn() {
        // The panel is made visible when the animation starts and scales from 0 to 1 over 500 ms
        // after a 400 ms delay, overshooting with tension 1.5.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(winLevelView, "scaleX", new float[]{0F, 1F}),
                ObjectAnimator.ofFloat(winLevelView, "scaleY", new float[]{0F, 1F}));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                winLevelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

        });
        set.setStartDelay(400);
        set.setDuration(500);
        set.setInterpolator(new OvershootInterpolator(1.5f));
        set.start();
    }

    private void animateWinLevelOut() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(winLevelView, "scaleX", new float[]{1F, 0F}),
                ObjectAnimator.ofFloat(winLevelView, "scaleY", new float[]{1F, 0F}));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                winLevelView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

        });
        set.setDuration(500);
        // This start delay matches the one in transitionToNextLevel, so the panel shrinks while
        // the background grows back. It is hidden only once fully scaled down.
        if (levelResolved)
            set.setStartDelay(800);
        else
            set.setStartDelay(400);
        set.start();
    }

    private void animateTopBackgroundThenNext(final int startPoints, final int endPoints) {
        // Collapses the top background from its current height to 0 over 400 ms, after a 500 ms
        // delay, writing each frame's height into the shared layout params.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                topBackgroundView.getHeight(),
                0
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                topBackgroundParams.height = ((Integer) animation.getAnimatedValue()).intValue();
                topBackgroundView.setLayoutParams(topBackgroundParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newly solved level goes through the points count and pulse, which then choose
                // the next step. An already solved level skips the points and chooses here.
                if (!levelResolved) {
                    animatePointsCounter(startPoints, endPoints);
                } else {
                    // time to show unlocked pack fragment
                    if (mGame.isLastLevelOfPack() && mGame.isEndGame()) {
                        // On the last level of the final pack, the end-of-game screen is shown and
                        // nothing advances.
                        showUnlockedPackFragment(true);
                    } else if (mGame.isLastLevelOfPack()) {
                        // On the last level of any other pack, the game moves to the next pack
                        // before the transition loads that pack's first level.
                        mGame.moveToNextPack();
                        transitionToNextLevel();
                    } else {
                        transitionToNextLevel();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

        });
        animator.setDuration(400);
        animator.setStartDelay(500);
        animator.start();

    }

    /**
     * Counts the points text from startPoints up to endPoints. Example: 50 to 70 shows 50, ..., 70.
     */
    private void animatePointsCounter(final int startPoints, final int endPoints) {

        ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                startPoints,
                endPoints
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                pointsView.setText(String.format("%d", ((Integer) animation.getAnimatedValue()).intValue()));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The pulse starts only once the count has reached endPoints.
                pulsePoints();
            }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

        });
        animator.setDuration(500);
        animator.start();

    }

    private void pulsePoints() {
        getResources().getColor(R.color.yellow);
        getResources().getColor(R.color.text_on_color);
        AnimatorSet pulseSet = new AnimatorSet();
        // Scales the points text to 1.2 and back in one run. When that ends, the next step is
        // chosen from the pack state.
        pulseSet.playTogether(
                ObjectAnimator.ofFloat(pointsView, "scaleX", new float[]{1.0F, 1.2F, 1.0F}),
                ObjectAnimator.ofFloat(pointsView, "scaleY", new float[]{1.0F, 1.2F, 1.0F})
        );

        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // time to show unlocked pack fragment
                if (mGame.isLastLevelOfPack() && mGame.isEndGame()) {
                    showUnlockedPackFragment(true);
                } else if (mGame.isLastLevelOfPack() && mGame.hasNewPackUnlocked()) {
                    // A newly unlocked pack opens its screen on top while the grid transition to
                    // the next level starts at the same time.
                    showUnlockedPackFragment(false);
                    transitionToNextLevel();
                } else {
                    transitionToNextLevel();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

        });
        pulseSet.start();
    }

    private void transitionToNextLevel() {
        final GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");

        // Same target height as in initViews, computed again from the current background height.
        // The animator grows the top background from 0 back to that height.
        float gridContainerHeight = backgroundView.getHeight() - getResources().getDimension(R.dimen.header_height_game)
                - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10);

        ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                0,
                Math.round(getResources().getDimension(R.dimen.header_height_game) + 0.75f * gridContainerHeight),
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topBackgroundParams.height = ((Integer) animation.getAnimatedValue()).intValue();
                topBackgroundView.setLayoutParams(topBackgroundParams);

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (gameFragment != null) {
                    // advanceToNextLevel reports whether a new level was loaded. Only then is
                    // levelResolved refreshed for that level, so the next completion takes the
                    // right branch and delays.
                    if (gameFragment.advanceToNextLevel()) {
                        levelResolved = mGame.getPack().getLevels().get(mGame.getNumLevel()).isResolved();

                        gameFragment.updateIndicationCount();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }
        });
        animator.setDuration(500);
        // Waits 800 ms when the finished level had already been solved and 400 ms otherwise,
        // matching the win panel's exit.
        if (levelResolved)
            animator.setStartDelay(800);
        else
            animator.setStartDelay(400);
        animator.start();

        // The win panel shrinks in parallel with the background growth.
        animateWinLevelOut();

        // reset header and bottom
        if (gameFragment != null) {
            // The fragment resets its header and footer with the resolved flag of the finished
            // level, because this runs before the animator's end callback updates the flag.
            gameFragment.animateHeaderFooter(levelResolved);
        }
    }

    private void showTutorialDialog() {
        try {
            // If the dialog cannot be shown from a saved state, the exception is caught and
            // logged, and the tutorial is skipped.
            TutoDialog.newInstance().show(getSupportFragmentManager(), "tuto_fragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void showFirstTimeTutorial() {
        final boolean isShown = AppController.appPrefs.getBoolean("display_popup_first_time", false);
        if (!isShown) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTutorialDialog();
                }
            }, 750);
            // The flag is committed at once, before the delayed dialog opens, so the tutorial is
            // offered only once even if the activity closes within the 750 ms.
            AppController.appPrefsEditor.putBoolean("display_popup_first_time", true).commit();
            AppLog.d("SEND EVENT TUTORIAL COMPLETED");
            getApplicationContext();
        }
    }

    private void showRateDialog() {
        RateDialog.newInstance().show(getSupportFragmentManager(), "rate_dialog");
    }


    /**
     * Shows the rate dialog when due, otherwise continues to the next level
     */
    public void continueOnClick(View view) {
        // The rate check is keyed on the pack position. When no prompt is due, the top back-stack
        // entry, such as the unlocked-pack screen, is popped. The view argument is never read, so
        // callers pass null.
        if (RatePrompt.shouldPrompt(mGame.getPack().getPosition())) {
            showRateDialog();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (mGame != null) {
            // Records the pack and level positions each time the activity returns to the
            // foreground.
            AppPrefs.saveCurrentLocation(mGame.getPack().getPosition(), mGame.getLevel().getPosition());
        }

        AppController.getInstance().getString(R.string.localytics_screen_game);

        // Rewarded ads are cached again on every resume.
        AdsHelper.cacheRewarded();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {

        Intent returnIntent = new Intent();
        // Every finish, Back included, returns the pack with RESULT_OK, so the caller receives the
        // pack as it stands now.
        returnIntent.putExtra("arg_pack", mGame.getPack());
        setResult(RESULT_OK, returnIntent);

        super.finish();
    }

    @Override
    public void onGlobalLayout() {
        initViews();
        // Removing the listener after the first call makes initViews run only once, even though
        // layouts repeat.
        backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code gets extra handling here; other codes get just the superclass
        // behaviour.
        if (requestCode == 4) {
            int indicationsAdded = CommonState.ClueStats.getRateRewardIndications();

            if (indicationsAdded > 0) {
                // Example: 3 credited hints show the formatted count, exactly 1 shows the
                // single-clue text, and 0 shows no toast.
                Toast.makeText(this, indicationsAdded > 1 ?
                        getString(R.string.ntf_common_credit_indication_format, indicationsAdded) : getString(R.string.unlock_pack_one_clue), Toast.LENGTH_LONG).show();
            }

            // Relaunch normal activity behavior
            continueOnClick(null);
        }
    }

    @Override
    public void onOutOfIndications() {
        showHelp();
    }

    @Override
    public void onTutorialRequested() {
        // An IllegalStateException anywhere in this block also skips the failure tracking and grid
        // clearing that follow.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            OrderTutoFragment orderTutoFragment = (OrderTutoFragment) fragmentManager.findFragmentByTag("order_tuto_fragment");
            if (orderTutoFragment == null) {
                orderTutoFragment = new OrderTutoFragment();
                Bundle args = new Bundle(2);
                // Both bottom-line measurements are passed to the tutorial as 0.
                args.putFloat("height_all_bottom_line", 0);
                args.putFloat("spacing_between_bottom_line", 0);
                orderTutoFragment.setArguments(args);
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_fl, orderTutoFragment, "order_tuto_fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();

            // Each tutorial request is also logged as a level failure for the current pack and
            // level positions.
            EventTracker.trackLevelFailure(this, mGame.getPack().getPosition(),
                    mGame.getLevel().getPosition());

            // Reset selection on grid
            GameFragment gameFragment = (GameFragment) fragmentManager.findFragmentByTag("game_fragment");
            if (gameFragment != null) {
                // The grid selection is cleared so no partial selection remains behind the
                // tutorial.
                gameFragment.clearGridSelection();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSolutionRequested() {
        try {
            SolutionDialog.newInstance().show(getSupportFragmentManager(), "solution_dialog_fragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfirm() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Closes the top overlay if there is one, then stops the grid highlights whether or
            // not anything was popped.
            fragmentManager.popBackStack();
        }

        GameFragment gameFragment = (GameFragment) fragmentManager.findFragmentByTag("game_fragment");
        if (gameFragment != null) {
            gameFragment.stopHighlights();
        }
    }

    @Override
    public void onHighlightTags() {
        GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");
        if (gameFragment != null) {
            gameFragment.highlightTags(getResources().getColor(R.color.text_on_white));
        }
    }

    @Override
    public void onLevelCompleted() {
        getString(R.string.adjust_gameplayed_token);
        // One row per pack of the current locale that has a progression row. The three arguments
        // bind in order to the status in the resolved-count subquery, the locale id and the
        // minimum pack progression status.
        Cursor cursor = getContentResolver()
                .query(
                        Uri.parse(DatabaseContract.CONTENT_URI + "/pack_level_progression"),
                        new String[]{
                                "P._id",
                                "NAME",
                                "POINTS",
                                "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id)" +
                                        " as COUNT_LEVEL_BY_PACK_RESOLVED",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id)" +
                                        " as COUNT_LEVEL_BY_PACK"
                        },
                        "P.LOCALE_ID = ? AND PP.STATUS >= ? AND PP.PACK_ID = P._id",
                        new String[]{
                                String.valueOf(1),
                                String.valueOf(LocaleSettings.getCurrentLocale().getId()),
                                String.valueOf(0)
                        },
                        "P._id ASC"
                );

        // no pack progression found: add one for the current pack and query again
        if (cursor.getCount() == 0) {
            cursor.close();
            // The new pack_progression row gets status 0, the lowest status the query's >=
            // condition accepts.
            ContentValues values = new ContentValues(2);
            values.put("STATUS", 0);
            values.put("PACK_ID", mGame.getPack().getId());
            AppController.getInstance().getContentResolver()
                    .insert(Uri.parse(DatabaseContract.CONTENT_URI + "/pack_progression"), values);

            cursor = getContentResolver()
                    .query(
                            Uri.parse(DatabaseContract.CONTENT_URI + "/pack_level_progression"),
                            new String[]{
                                    "P._id",
                                    "NAME",
                                    "POINTS",
                                    "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id)" +
                                            " as COUNT_LEVEL_BY_PACK_RESOLVED",
                                    "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id)" +
                                            " as COUNT_LEVEL_BY_PACK"
                            },
                            "P.LOCALE_ID = ? AND PP.STATUS >= ? AND PP.PACK_ID = P._id",
                            new String[]{
                                    String.valueOf(1),
                                    String.valueOf(LocaleSettings.getCurrentLocale().getId()),
                                    String.valueOf(0)
                            },
                            "P._id ASC"
                    );
        }

        // If the cursor is still empty, both totals stay 0.
        int points = 0;
        int packPoints = 0;
        while (cursor.moveToNext()) {
            // Example: packs worth 10 and 20 points with 5 and 3 resolved levels sum to 10*5 +
            // 20*3 = 110.
            points += (cursor.getInt(cursor.getColumnIndexOrThrow("POINTS"))
                    * cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED")));

            // The gain is the points of the pack just played, which the game still holds here.
            if (cursor.isLast()) {
                packPoints = mGame.getPack().getPoints();
            }

        }
        cursor.close();


        // Continuing the example with a current pack worth 20, the counter will start at 90 and
        // climb to 110.
        int startPoints = points - packPoints;

        // For a replayed level, the final total is shown directly with the already-found label,
        // and the points label is hidden. Otherwise the text starts at the total before the gain
        // and the win text shows +gain.
        if (levelResolved) { // level was already resolved before
            pointsView.setText(String.format("%d", points));
            winPointsView.setText(getString(R.string.transition_level_lbl_already_find));
            getResources().getColor(R.color.text_on_color);
            findViewById(R.id.points_lbl_tv).setVisibility(View.GONE);
        } else {
            pointsView.setText(String.valueOf(startPoints));
            getResources().getColor(R.color.text_on_color);
            winPointsView.setText(String.format("+%d", packPoints));
            getResources().getColor(R.color.yellow);
            findViewById(R.id.points_lbl_tv).setVisibility(View.VISIBLE);
        }

        // From pack position 2 onward, levels that do not end a pack get an interstitial first.
        // Last levels and early packs start the same two animations directly, without re-caching
        // an ad.
        if (mGame.getPack().getPosition() >= 2 && !mGame.isLastLevelOfPack()) {
            showInterstitialAndProceed(startPoints, points);
        } else {
            animateTopBackgroundThenNext(startPoints, points);
            animateWinLevelIn();
        }

    }

    @Override
    public void onCreditsChanged() {
        super.onCreditsChanged();
        // Keeps the fragment's hint counter in step after the superclass updates credits.
        GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");
        if (gameFragment != null) {
            gameFragment.updateIndicationCount();
        }
    }

    @Override
    public void onShare(boolean appShare) {
        // award one indication per share until the app itself has been shared
        if (rewardOnShare) {
            HintManager.addIndications(1);
        }

        // Example: sharing a pack twice and then the app gives three hints, and shares after the
        // app share give none.
        if (appShare) {

            rewardOnShare = false;
            Intent theIntent = new Intent(Intent.ACTION_SEND);
            theIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            theIntent.setType("text/plain");
            // The app share uses the hashtag formats and appends the locale ISO code to the
            // frontend URL string.
            theIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_eg_fb_name_format, getString(R.string.variables_hashtag)));
            theIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_eg_fb_caption_format, getString(R.string.variables_hashtag))
                    + "\n" + getString(R.string.variables_frontend_url) + LocaleSettings.getCurrentLocale().getIso());
            startActivity(Intent.createChooser(theIntent, getResources().getText(R.string.share_title)));

        } else {

            Intent theIntent = new Intent(Intent.ACTION_SEND);
            theIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            theIntent.setType("text/plain");
            theIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.share_cp_fb_name_format, mGame.getNameLastPack(), getString(R.string.variables_hashtag)));
            theIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_cp_fb_caption) + "\n"
                    + getString(R.string.variables_frontend_url) +
                    LocaleSettings.getCurrentLocale().getIso());
            startActivity(Intent.createChooser(theIntent, getResources().getText(R.string.share_title)));
        }

    }

    @Override
    public void onSkip() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task forward and closes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onRate() {
        // After rateApp, the prompt is marked as rated and the hint counter is refreshed.
        rateApp();
        RatePrompt.markRated();
        onCreditsChanged();
    }

    @Override
    public void onLater() {
        // Postpones the prompt, then calls continueOnClick, which checks the prompt again before
        // popping the overlay.
        RatePrompt.postpone();
        continueOnClick(null);
    }

    @Override
    public void onNeverAsk() {
        // Declines the prompt, then continues through the same check as onLater.
        RatePrompt.decline();
        continueOnClick(null);
    }

    @Override
    public void onHowToPlay() {
        showTutorialDialog();
    }

    @Override
    public void onBlocked() {
        try {
            HelpBlockedDialog.newInstance().show(getSupportFragmentManager(), "help_blocked_dialog_fragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onContactUs() {
        // Opens a feedback email to the configured contact address with the help subject.
        sendFeedbackEmail(getString(R.string.variables_contact_email),
                getString(R.string.popup_help_mail_subject),
                null,
                null);
    }

    @Override
    public void onToggle(boolean isFree) {
        super.onToggle(isFree);
        AppLog.d("onSolutionClicked");
        // A free solution is marked as used in preferences and applied at once. A paid one starts
        // the solution purchase, and onSolutionPurchased applies it when that callback arrives.
        if (isFree) {

            // use the free solution
            AppController.appPrefsEditor.putBoolean("solution_free_used", true).commit();

            mGame.getLevel().useSolution();

            // refresh fragment
            refreshFragmentAfterSolution();

        } else {
            purchaseProduct("products.solution");
        }
    }

    @Override
    public void onSolutionPurchased() {
        super.onSolutionPurchased();

        // use the purchased solution
        mGame.getLevel().useSolution();

        // refresh fragment
        refreshFragmentAfterSolution();
    }

    private void refreshFragmentAfterSolution() {
        GameFragment gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag("game_fragment");
        if (gameFragment != null) {
            // Refreshes the help button first, then resets the level state in the fragment.
            // Nothing happens if the fragment is absent.
            gameFragment.updateHelpButton();
            gameFragment.resetLevelState();
        }
    }

    @Override
    public void onRewardLoaded() {
        // Each loaded rewarded ad is announced by broadcast with result code 0.
        RewardedVideoBroadcastReceiver.sendRewardedVideoResult(this, 0);
    }

    @Override
    public void onRewardClosed() {
    }

    @Override
    public void onRewardLoadError() {
    }

}
