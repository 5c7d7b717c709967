/*
 * Shows a daily prize wheel in a fragment that slides up over the host activity. It allows one
 * free spin per day and, while a rewarded video is loaded and not yet used today, one more spin
 * after watching it. onCreate picks a WheelState from saved timestamps and the ad's availability,
 * and onCreateView applies that state to the views. Each spin runs through the WheelView, which
 * calls back onSpinFinished with the chosen item. The result is saved to preferences, added as
 * hints and passed to the hosting activity, then the result text and the button's next action are
 * animated in. The host forwards rewarded-video events to the public ad methods, which resolve the
 * state again or bring the wheel back for the extra spin.
 */
package word.search.lexicon.sanity.fund.daily;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.helper.AdsHelper;
import com.ads.helper.RewardedStateListener;
import com.log.AppLog;

import java.util.HashMap;
import java.util.Map;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.customview.WheelView;
import word.search.lexicon.sanity.fund.gutils.ThreadUtil;
import word.search.lexicon.sanity.fund.ui.AppUtils;

/**
 * spinWheel passes this fragment to the wheel's spin call as its SpinListener, and the wheel
 * reports the chosen item through onSpinFinished.
 */
public class DailyWheelFragment extends Fragment implements WheelView.SpinListener {

    /**
     * Implemented by the hosting activity. getListener returns null when the activity doesn't
     * implement it, and then no result or dismissal is reported.
     */
    public interface DailyLaunchListener {

        void onDailyResult(LaunchType launchType, int won);
        void onDailyDismissed(DailyWheelFragment fragment);

        /**
         * DAILY_LAUNCH covers the free spin, including the one after the tutorial.
         * REWARD_VIDEO_LAUNCH covers the spin unlocked by a video. The value decides which
         * timestamp onSpinFinished saves.
         */
        enum LaunchType {DAILY_LAUNCH, REWARD_VIDEO_LAUNCH}
    }

    /**
     * resolveState computes the state and applyState turns it into views. HIDDEN collapses the
     * content, TUTO shows the announce panel before the wheel, NORMAL_LAUNCH shows the wheel at
     * once, and EXTRA_LAUNCH offers the video first.
     */
    private enum WheelState { HIDDEN, TUTO, NORMAL_LAUNCH, EXTRA_LAUNCH }

    private ImageView indicationsView;
    /**
     * Built in setupGestures and fed every touch on the wheel, so a horizontal fling can start a
     * spin.
     */
    protected GestureDetector gestureDetector;

    private TextView title;
    private ViewGroup announceContainer;
    private TextView announceText;
    private TextView announceText2;
    private TextView wheelButton;
    private WheelView wheel;
    private ImageView wheelIndicator;

    private ViewGroup mainContent;

    /**
     * Set in onCreate and again whenever a rewarded ad finishes loading. The views read it only
     * through applyState and checkDailyReward.
     */
    private WheelState state;
    /**
     * Set by applyState, and switched to REWARD_VIDEO_LAUNCH when a result screen offers the
     * video, so the next spin records the video timestamp instead of the daily one.
     */
    private DailyLaunchListener.LaunchType launchType;
    /**
     * Changes only in animateContent's end listener, so it reflects the last completed slide, not
     * one still running.
     */
    private boolean contentShown;
    /**
     * True from the start to the end of the whole spin animation set. Title taps, background taps
     * and flings are ignored while it is set.
     */
    private boolean spinning;
    /**
     * Completed spins, incremented when each spin animation ends: 1 after the first spin and 2
     * after the video spin. It drives the dismiss decisions and the launch stats.
     */
    private int spinCount;
    /**
     * Each key is hintsWon.size() at insert time, so entries land at 0 and 1 in spin order.
     */
    private SparseIntArray hintsWon; // hints won for each spin, key=spin index, value=won

    private Object rewardVideoAd;
    /**
     * Set by onRewarded when the video grants its reward. After that the close handler reveals the
     * wheel again, the result shows the total won, and the button dismisses.
     */
    private boolean rewarded;
    private boolean videoShown; // the video on screen is this wheel's, so its events are this wheel's

    /**
     * Registered on the local broadcast manager between onAttach and onDetach. The custom.daily.bg
     * action triggers reportLaunchStats.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("custom.daily.bg".equals(action)) {
                reportLaunchStats();
            }
        }
    };


    /**
     * Looked up on every call instead of being cached, so it follows the current activity and is
     * null while the fragment is detached.
     */
    private DailyLaunchListener getListener() {
        return getActivity() instanceof DailyLaunchListener ? (DailyLaunchListener) getActivity() : null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state is resolved before any view exists; onCreateView applies it. The rewarded
        // listener is set first, before resolveState may start loading an ad.
        super.onCreate(savedInstanceState);
        hintsWon = new SparseIntArray(2);
        setAdListener();
        state = resolveState();
    }


    /**
     * The host (MainActivity) is the AdsHelper listener and passes the rewarded events on to the
     * wheel while it is shown.
     */
    private void setAdListener() {
        if (getActivity() instanceof RewardedStateListener) AdsHelper.setRewardedStateListener((RewardedStateListener) getActivity());
    }


    private void loadRewardedAd() {
        AppLog.d("FRAG - loadAd()");
        // Posted: a load can report at once, and the views must exist by then.
        ThreadUtil.post(AdsHelper::cacheRewarded);
    }


    /**
     * Checks in priority order. An expired fresh-install window hides the wheel outright. A
     * pending tutorial or an unclaimed daily spin shows the wheel, and if the video reward is
     * still due it starts an ad load so the video can be offered after the spin. With only the
     * video reward left, the wheel shows only if the ad is already loaded; otherwise it stays
     * hidden until onRewardedVideoAdLoaded resolves again. Example: tutorial passed, daily spin
     * given today, video not given, no ad loaded returns HIDDEN and starts a load.
     */
    private WheelState resolveState() {

        if (AppPrefs.hasFreshInstallExpired()) {
            return WheelState.HIDDEN;

        } else if (isTutorialPending()) {
            if (isExtraVideoRewardDue()) {
                if (!isRewardedAdLoaded())
                    loadRewardedAd();
            }
            return WheelState.TUTO;

        } else if (isDailyRewardDue()) {
            if (isExtraVideoRewardDue()) {
                if (!isRewardedAdLoaded())
                    loadRewardedAd();
            }
            return WheelState.NORMAL_LAUNCH;

        } else if (isExtraVideoRewardDue()) {
            if (isRewardedAdLoaded()) {
                return WheelState.EXTRA_LAUNCH;
            } else {
                loadRewardedAd();
                return WheelState.HIDDEN;
            }

        } else {
            return WheelState.HIDDEN;
        }
    }


    /**
     * Needs the views from onCreateView. Each visible case also sets launchType; HIDDEN leaves it
     * unchanged.
     */
    private void applyState() {
        switch (state) {
            case HIDDEN: hideWheel(); break;

            case TUTO:
                launchType = DailyLaunchListener.LaunchType.DAILY_LAUNCH;
                showTutorial();
                break;
            case NORMAL_LAUNCH:
                launchType = DailyLaunchListener.LaunchType.DAILY_LAUNCH;
                revealWheel(false);
                break;
            case EXTRA_LAUNCH:
                launchType = DailyLaunchListener.LaunchType.REWARD_VIDEO_LAUNCH;
                showRewardVideoPrompt();
                break;
        }
    }


    // =============================================================================================
    // HELPERS
    // =============================================================================================

    private void checkDailyReward() {
        // Runs on every onStart but slides the content up at most once per day as judged by
        // isToday, because the timestamp is saved before the animation starts. A HIDDEN wheel
        // never slides in.
        if (state != WheelState.HIDDEN && isWheelRewardDue()) {
            markWheelRewardShown();
            animateContent(getView(), true);
        }
    }

    private boolean isWheelRewardDue() {
        long lastShown = AppController.appPrefs.getLong("lastWheelRewardShown", 0L);
        return !AppUtils.isToday(lastShown);
    }

    private void markWheelRewardShown() {
        AppController.appPrefsEditor.putLong("lastWheelRewardShown", AppUtils.currentTimeMillis()).commit();
    }


    // =============================================================================================
    // Daily launch
    // =============================================================================================

    private boolean isTutorialPending() {
        // A missing key counts as pending, so a new install sees the tutorial first. The tutorial
        // button sets the key to true.
        return !AppController.appPrefs.getBoolean("wheelTutorialPassed", false);
    }


    private boolean isDailyRewardDue() {
        long lastReward = AppController.appPrefs.getLong("lastWheelDailyRewardGiven", 0L);
        return !AppUtils.isToday(lastReward);
    }

    private boolean isExtraVideoRewardDue() {
        long lastReward = AppController.appPrefs.getLong("lastWheelExtraVideoRewardGiven", 0L);
        return !AppUtils.isToday(lastReward);
    }

    /**
     * Both values go out in one commit. getTotalWon reads indicationsWonFirstLaunch back when only
     * a video spin is in this session's hintsWon: 2 saved this morning plus 1 from a later video
     * spin gives a total of 3.
     */
    private void saveDailyReward(int indications) {
        AppController.appPrefsEditor.putLong("lastWheelDailyRewardGiven", AppUtils.currentTimeMillis());
        AppController.appPrefsEditor.putInt("indicationsWonFirstLaunch", indications);
        AppController.appPrefsEditor.commit();
    }


    // =============================================================================================
    // Reward video launch
    // =============================================================================================

    private void markExtraVideoRewardGiven() {
        // Once saved, isExtraVideoRewardDue is false for the rest of the day, so neither
        // resolveState nor the short-of-video checks offer the video again.
        AppController.appPrefsEditor.putLong("lastWheelExtraVideoRewardGiven", AppUtils.currentTimeMillis()).commit();
    }


    // =============================================================================================
    // Lifecycle
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are looked up before applyState, which writes to them. The click and touch
        // listeners are attached after it.
        View root = inflater.inflate(R.layout.fragment_daily_wheel, container, false);

        title = root.findViewById(R.id.title);
        announceContainer = root.findViewById(R.id.wheel_announce_container);
        announceText = root.findViewById(R.id.wheel_announce);
        announceText2 = root.findViewById(R.id.wheel_announce_2);
        wheelButton = root.findViewById(R.id.wheel_button);

        wheel = root.findViewById(R.id.wheel);
        wheelIndicator = root.findViewById(R.id.wheel_indicator);
        mainContent = root.findViewById(R.id.main_content);
        indicationsView = root.findViewById(R.id.wheel_indications_animated);

        // Relies on the layout giving the announce container a LayoutTransition. Child visibility
        // changes inside it then animate at the medium duration.
        announceContainer.getLayoutTransition().setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // Title and content start pushed down by the content height, out of view. animateContent
        // slides them back to 0.
        float contentHeight = getResources().getDimension(R.dimen.wheel_main_content_height);
        title.setTranslationY(contentHeight);
        mainContent.setTranslationY(contentHeight);

        root.setBackgroundColor(Color.TRANSPARENT); // Set transparent so we can animate it later


        applyState();

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a spin is ignored. After two spins the tap closes the wheel;
                // otherwise it slides the content up or down.
                if (spinning) return;
                if (spinCount > 1) {
                    dismissWheel(root);
                } else {
                    toggleContent(root);
                }
            }
        });
        mainContent.setOnClickListener(v -> {
            // Consumes clicks so they don't reach the background underneath.
        });

        setupGestures();
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so getView returns the root whose background animateContent
        // tints.
        checkDailyReward();
    }

    private void setContentVisible(boolean visible) {
        // Only the title and content change visibility. The root stays in place, transparent
        // unless animateContent tints it.
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void hideWheel() {
        // Returns early when the fragment isn't attached to an activity, for instance if
        // applyState runs from a late ad-load callback.
        if (!isAdded() || isDetached() || getActivity() == null) return;
        setContentVisible(false);
    }


    private void showTutorial() {
        if (!isAdded() || isDetached() || getActivity() == null) return;
        setContentVisible(true);

        // The wheel and pointer are parked at the fully hidden offset and set to GONE. The
        // tutorial button then raises them to the half-hidden position.
        int translation = getResources().getDimensionPixelOffset(R.dimen.wheel_fully_hidden_translation);
        announceContainer.setVisibility(View.VISIBLE);
        wheel.setVisibility(View.GONE);
        wheel.setTranslationY(translation);
        wheelIndicator.setVisibility(View.GONE);
        wheelIndicator.setTranslationY(translation);
        wheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the reveal, so the next resolveState skips TUTO even if this
                // session ends mid-animation.
                AppController.appPrefsEditor.putBoolean("wheelTutorialPassed", true).apply();
                revealWheel(true);
            }
        });
    }


    /**
     * Used for EXTRA_LAUNCH. The wheel stays gone and the button plays the video. After a rewarded
     * close, onRewardedVideoAdClosed reveals the wheel for the extra spin.
     */
    private void showRewardVideoPrompt() {
        if (!isAdded() || isDetached() || getActivity() == null) return;
        setContentVisible(true);

        announceContainer.setVisibility(View.VISIBLE);
        announceText.setText(getString(R.string.wheel_see_video));
        wheelButton.setText(getString(R.string.wheel_throw_again));
        wheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.logo_partial, 0);
        wheel.setVisibility(View.GONE);
        wheelIndicator.setVisibility(View.GONE);
        wheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }


    protected void setupGestures() {

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (!spinning) {
                    // A fling of more than 120 px horizontally at above 200 px/s, in either
                    // direction, starts a spin. For example, a swipe from x=400 to x=250 at 500
                    // px/s qualifies. The method returns true either way, so the gesture is
                    // consumed.
                    if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                        spinWheel(); // right-left
                    } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                        spinWheel(); // left - right
                    }
                }
                return true;
            }
        });


        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so the wheel consumes the touches the
                // detector handles.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("custom.daily.bg");
        // Paired with the unregister in onDetach, so the receiver is live only while the fragment
        // is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(backgroundReceiver, filter);
    }


    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(backgroundReceiver);
        super.onDetach();
    }


    private void toggleContent(final View background) {
        // contentShown flips only when an animation ends, so a second tap during a slide repeats
        // the same direction.
        animateContent(background, !contentShown);
    }


    /**
     * Fades the root background between transparent and half black while the title and content
     * slide together, either to 0 (shown) or down by the content height (hidden). The flag and the
     * background's click handler change only when the set ends, so the background catches outside
     * taps only while the content is shown. Hiding also triggers reportLaunchStats.
     */
    private void animateContent(final View background, final boolean visible) {
        int color = ContextCompat.getColor(getContext(), R.color.black_50);
        ValueAnimator backgroundColor = ValueAnimator.ofObject(new ArgbEvaluator(),
            visible ? Color.TRANSPARENT : color,
            visible ? color : Color.TRANSPARENT);
        backgroundColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                background.setBackgroundColor((int)animator.getAnimatedValue());
            }
        });

        float contentHeight = getResources().getDimension(R.dimen.wheel_main_content_height);
        ObjectAnimator titleTransY = ObjectAnimator.ofFloat(title, "translationY", visible ? 0 : contentHeight);
        ObjectAnimator contentTransY = ObjectAnimator.ofFloat(mainContent, "translationY", visible ? 0 : contentHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(backgroundColor, titleTransY, contentTransY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                contentShown = visible;
                background.setOnClickListener(visible ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored while the content is hidden or a spin is running.
                        if (!contentShown || spinning) return;
                        // After a first spin with no video available, or after the second spin,
                        // dismiss the wheel instead of only hiding the content
                        if ((spinCount == 1 && !isRewardedAdLoaded()) || spinCount == 2) {
                            dismissWheel(v);
                        } else {
                            animateContent(v, false);
                        }
                    }
                } : null);
                background.setClickable(visible);
                background.setFocusable(visible);
                if (!visible) reportLaunchStats();
            }
        });
        animatorSet.start();
    }


    /**
     * Moves the wheel and pointer to the half-hidden offset, resets rotation and selection, hides
     * the announce panel, and makes the button start a spin. It runs animated from the tutorial
     * button and immediately for NORMAL_LAUNCH and after a rewarded video closes.
     */
    private void revealWheel(boolean animated) {

        if (!isAdded() || isDetached() || getActivity() == null) return;

        int halfHiddenT = getResources().getDimensionPixelOffset(R.dimen.wheel_half_hidden_translation);

        if (animated) {
            AnimatorSet animators = new AnimatorSet();

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(announceContainer, "alpha", 1, 0);
            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    announceContainer.setVisibility(View.INVISIBLE);
                    announceText2.setVisibility(View.GONE);
                }
            });
            fadeOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            ObjectAnimator wheelTransY = ObjectAnimator.ofFloat(wheel, "translationY", halfHiddenT);
            wheelTransY.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            wheelTransY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    wheel.setVisibility(View.VISIBLE);
                    wheel.setRotation(0);
                    // Rotation and selection are reset as the wheel starts moving, so a second
                    // spin begins from a neutral wheel.
                    wheel.setSelectedIndex(-1);
                }
            });
            ObjectAnimator indicator = ObjectAnimator.ofFloat(wheelIndicator, "translationY", halfHiddenT);
            indicator.setDuration(wheelTransY.getDuration());
            wheelTransY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    wheelIndicator.setVisibility(View.VISIBLE);
                }
            });

            // The announce panel fades out first. The wheel and pointer then rise together over
            // the long duration.
            animators.play(fadeOut).before(wheelTransY);
            animators.play(indicator).with(wheelTransY);
            animators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The spin handler is attached only after the whole set ends, so the button
                    // can't spin a wheel that is still moving into place.
                    wheelButton.setText(R.string.wheel_throw);
                    wheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    wheelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinWheel();
                        }
                    });
                }
            });

            animators.start();

        } else {

            announceContainer.setVisibility(View.INVISIBLE);
            announceText2.setVisibility(View.GONE);
            wheel.setVisibility(View.VISIBLE);
            wheel.setTranslationY(halfHiddenT);
            wheel.setRotation(0);
            wheel.setSelectedIndex(-1);
            wheelIndicator.setVisibility(View.VISIBLE);
            wheelIndicator.setTranslationY(halfHiddenT);
            wheelButton.setText(R.string.wheel_throw);
            wheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            wheelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinWheel();
                }
            });
        }


    }


    private void spinWheel() {
        // One spin a tap: the button gets its next handler once the result is shown.
        wheelButton.setOnClickListener(null);

        // Counted as soon as a spin starts, before any animation runs.
        AppPrefs.incrementWheelLaunched();

        ObjectAnimator borderFade = ObjectAnimator.ofFloat(wheelButton, "alpha", 0);
        borderFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                wheelButton.setVisibility(View.INVISIBLE);
            }
        });
        borderFade.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        Animator spin = wheel.spin(this);

        // Keyframes for the pointer's rotation: even indices are -10°, odd indices -30°, and the
        // last is 0. That gives -10, -30, …, -30, 0 across 13 values: six ticks, then the pointer
        // settles upright. The decelerate interpolator spaces the ticks out as the wheel slows.
        float[] hand = new float[13];
        for (int i = 0; i < hand.length; i++) {
            hand[i] = i % 2 == 1 ? -30 : i == 12 ? 0 : -10;
        }
        ObjectAnimator handRotation = ObjectAnimator.ofFloat(wheelIndicator, "rotation", hand);
        handRotation.setInterpolator(new DecelerateInterpolator(1.2f));
        // Matched to the wheel's spin duration so the pointer and wheel stop together.
        handRotation.setDuration(spin.getDuration());

        AnimatorSet spinAnim = new AnimatorSet();
        spinAnim.playTogether(borderFade, spin, handRotation);
        spinAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // spinning spans the whole set, so input is ignored until all three animators end.
                // spinCount rises only then.
                spinning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                spinCount++;
            }
        });
        spinAnim.start();
    }


    @Override
    public void onSpinFinished(WheelView.WheelItem itemSelected) {
        // The current launchType decides which daily timestamp is saved, and a null item counts as
        // zero won. Hints are added only when the activity implements the listener. After a win
        // the host is told once the flying-hint animation ends; after zero it is told at once. The
        // result is appended to hintsWon, then the result panel fades in, the wheel and pointer
        // drop out of sight, and the button fades back with its next action.
        if (!isAdded() || isDetached() || getActivity() == null) return;

        final int won = itemSelected == null ? 0 : itemSelected.getCount();
        if (launchType == DailyLaunchListener.LaunchType.DAILY_LAUNCH) {
            saveDailyReward(won);
        } else if (launchType == DailyLaunchListener.LaunchType.REWARD_VIDEO_LAUNCH) {
            markExtraVideoRewardGiven();
        }
        if (getListener() != null) {
            HintManager.addIndications(won);
            if (won > 0)
                showHelpAnimation(won);
            else {
                getListener().onDailyResult(DailyLaunchListener.LaunchType.DAILY_LAUNCH, won);
            }
        }
        // The key is the current size, so the first spin lands at 0 and the video spin at 1.
        hintsWon.put(hintsWon.size(), won);

        if (!isAdded() || isDetached() || getActivity() == null) return;

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(announceContainer, "alpha", 0, 1);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                String text = null;
                if (won == 0) {
                    text = getString(R.string.wheel_loose);
                    // After a video spin, or when no video can follow, the losing text gets a
                    // second try-tomorrow line.
                    if (shouldShowTryTomorrow()) {
                        text = String.format("%s\n%s", text, getString(R.string.wheel_try_tomorrow));
                    }
                } else {
                    text = getResources().getQuantityString(R.plurals.wheel_earning, won, won);
                }
                announceText.setText(text);
                float containerBottom = announceContainer.getBottom();
                float contentHeight = getResources().getDimension(R.dimen.wheel_main_content_height);
                float buttonMargin = getResources().getDimension(R.dimen.wheel_button_bottom_margin);
                // The panel starts low enough that its bottom sits the button margin above the
                // content height. For example, content 400, bottom 250 and margin 30 push it 120
                // down; translate then slides it back to 0.
                float offset = contentHeight - containerBottom - buttonMargin;
                announceContainer.setTranslationY(offset);
                announceContainer.setVisibility(View.VISIBLE);
            }
        });
        fadeIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        ObjectAnimator translate = ObjectAnimator.ofFloat(announceContainer, "translationY", 0);
        translate.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded() || isDetached() || getActivity() == null) return;
                String text2 = null;
                // After a rewarded spin, the second line sums both wins. Otherwise, if a video is
                // ready, the line offers it and launchType switches so the next spin saves the
                // video timestamp.
                if (rewarded) {
                    int won = getTotalWon();
                    text2 = '\n' + getResources().getQuantityString(R.plurals.wheel_earning_summary, won);
                } else if (isRewardedAdLoaded()) {
                    text2 = '\n' + getString(R.string.wheel_see_video);
                    launchType = DailyLaunchListener.LaunchType.REWARD_VIDEO_LAUNCH;
                }
                if (!TextUtils.isEmpty(text2)) {
                    announceText2.setText(text2);
                    announceText2.setVisibility(View.VISIBLE);
                }
            }
        });
        int translation = getResources().getDimensionPixelOffset(R.dimen.wheel_fully_hidden_translation);
        ObjectAnimator wheelTransY = ObjectAnimator.ofFloat(wheel, "translationY", translation);
        wheelTransY.setDuration(translate.getDuration());
        ObjectAnimator indicatorTransY = ObjectAnimator.ofFloat(wheelIndicator, "translationY", translation);
        indicatorTransY.setDuration(translate.getDuration());

        ObjectAnimator buttonFade = ObjectAnimator.ofFloat(wheelButton, "alpha", 0, 1);
        buttonFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The label matches the click handler below. While a video can still be watched,
                // it reads throw again with the video icon; otherwise it shows the acknowledge
                // label that dismisses.
                if (!rewarded && isRewardedAdLoaded()) {
                    wheelButton.setText(R.string.wheel_throw_again);
                    wheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.logo_partial, 0);
                } else {
                    wheelButton.setText(R.string.wheel_noted);
                    wheelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                wheelButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Attached only once the fade ends, so the invisible button can't be tapped.
                wheelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is checked again at tap time. If it is no longer available, the
                        // tap dismisses the wheel instead.
                        if (!rewarded && isRewardedAdLoaded()) {
                            showRewardedAd();
                        } else {
                            if (getView() != null)
                                dismissWheel(getView());
                        }
                    }
                });
            }
        });
        buttonFade.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));


        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translate, wheelTransY, indicatorTransY);
        // The drop waits twice the fade-in duration so the result can be read first. The button
        // fades back only after the drop ends.
        animSet.setStartDelay(fadeIn.getDuration() * 2);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playTogether(fadeIn, animSet);
        animSet2.play(buttonFade).after(animSet);
        animSet2.start();
    }


    /**
     * Flies a hint icon (the single one for one hint, the double one for more) from its layout
     * position toward the top right of the content over 2 s. It fades in during the first 300 ms
     * and out during the last 300 ms. At the end the host receives the result, and the icon is put
     * back at its start coordinates for the next win.
     */
    private void showHelpAnimation(int won) {

        indicationsView.setImageDrawable(getResources().getDrawable(won == 1 ? R.drawable.ic_help_simple : R.drawable.ic_help_double));
        AnimatorSet helpAnimatorSet = new AnimatorSet();

        final float effectiveViewX = indicationsView.getX();
        // The target x is 120 px short of the content's right edge; the target y is 12 px from the
        // top.
        float advance = mainContent.getWidth() - 120;
        final float effectiveViewY = indicationsView.getY();


        // Animations
        Animator translationX = ObjectAnimator.ofFloat(indicationsView, "x", effectiveViewX, advance);
        Animator translationY = ObjectAnimator.ofFloat(indicationsView, "y", effectiveViewY, 12);
        Animator fadeIn = ObjectAnimator.ofFloat(indicationsView, "alpha", 0.f, 1.f);
        fadeIn.setDuration(300);

        helpAnimatorSet.setDuration(2000);
        helpAnimatorSet.setInterpolator(new DecelerateInterpolator());

        helpAnimatorSet.playTogether(translationX, translationY);

        ValueAnimator fadeOut = ObjectAnimator.ofFloat(indicationsView, "alpha", 1.f, 0.f);
        fadeOut.setDuration(300);
        // Starts at 1700 ms, so it ends together with the 2000 ms flight.
        fadeOut.setStartDelay(1700);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeIn, helpAnimatorSet, fadeOut);


        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getListener() != null) {
                    getListener().onDailyResult(DailyLaunchListener.LaunchType.DAILY_LAUNCH, won);
                }

                indicationsView.setX(effectiveViewX);
                indicationsView.setY(effectiveViewY);
            }
        });

        animatorSet.start();
    }

    /**
     * With two spins this session, adds both. With one spin, adds the daily amount saved in
     * preferences, which covers a video spin in a later session than the daily one. With none,
     * returns 0. Missing keys count as 0.
     */
    private int getTotalWon() {
        int totalWon;
        if (hintsWon.size() > 1)
            totalWon = hintsWon.get(0, 0) + hintsWon.get(1, 0);
        else if (hintsWon.size() == 1)
            totalWon = AppController.appPrefs.getInt("indicationsWonFirstLaunch", 0) + hintsWon.get(0);
        else totalWon = 0;
        return totalWon;
    }


    private boolean shouldShowTryTomorrow() {
        // True after a video spin, or after a daily spin when no video can follow, either because
        // none is loaded or because today's video reward was already taken.
        return launchType == DailyLaunchListener.LaunchType.REWARD_VIDEO_LAUNCH
            ||
            (launchType == DailyLaunchListener.LaunchType.DAILY_LAUNCH && (!isRewardedAdLoaded() || !isExtraVideoRewardDue()));
    }


    // =============================================================================================
    // Terminaison
    // =============================================================================================

    private void dismissWheel(final View background) {

        // Unlike the hide in animateContent, this always fades from half black and drops the title
        // and content by the full wheel height. When it ends, reportLaunchStats runs and the host
        // receives onDailyDismissed to remove the fragment.
        ValueAnimator backgroundColor = ValueAnimator.ofObject(new ArgbEvaluator(),
            ContextCompat.getColor(getContext(), R.color.black_50),
            Color.TRANSPARENT);
        backgroundColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                background.setBackgroundColor((int)animator.getAnimatedValue());
            }
        });


        float totalHeight = getResources().getDimension(R.dimen.wheel_total_height);
        ObjectAnimator titleTransY = ObjectAnimator.ofFloat(title, "translationY", totalHeight);
        ObjectAnimator contentTransY = ObjectAnimator.ofFloat(mainContent, "translationY", totalHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(backgroundColor, titleTransY, contentTransY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reportLaunchStats();
                if (getListener() != null) getListener().onDailyDismissed(DailyWheelFragment.this);
            }
        });
        animatorSet.start();
    }

    // =============================================================================================
    // RESULTS
    // =============================================================================================

    private void reportLaunchStats() {
        // Builds the launch summary from spinCount and hintsWon: whether each spin happened and
        // how many hints it gave, with none for spins not taken. When hintsWon is empty, get(0)
        // yields 0, so daily stays 0.
        Log.d("APP_LOG", "Launch custom.daily.bg");
        Map<String, String> data = new HashMap<>();

        data.put("Launch", spinCount >= 1 ? "yes" : "no");
        data.put("Relaunch", spinCount >= 2 ? "yes" : "no");

        int daily = 0; int relaunch = 0;
        if (hintsWon != null) {
            daily = hintsWon.get(0);
            if (hintsWon.size() > 1)
                relaunch = hintsWon.get(1);
        }
        data.put("HintsLaunch", spinCount < 1 ? "none" : String.valueOf(daily));
        data.put("HintsRelaunch", spinCount < 2 ? "none" : String.valueOf(relaunch));

    }

    // =============================================================================================
    // AD EVENT LISTENERS
    // =============================================================================================

    public void onRewardedVideoAdLoaded() {
        // A newly loaded ad can change the outcome. For example, HIDDEN becomes EXTRA_LAUNCH when
        // only the video reward was left.
        state = resolveState();
        applyState();
    }
    public void onRewardedVideoAdOpened() {
    }
    public void onRewardedVideoStarted() {
    }
    public void onRewardedVideoAdClosed() {
        // Once closed, the video no longer belongs to this wheel. With the reward granted, the
        // wheel returns at once for the extra spin; otherwise it is dismissed.
        videoShown = false;
        if (rewarded) {
            revealWheel(false);
        } else {
            dismissWheel(getView());
        }
    }
    public void onRewarded() {
        // Read by the close handler, the result text and the button label.
        rewarded = true;
    }
    public void onRewardedVideoAdLeftApplication() {
    }
    public void onRewardedVideoAdFailedToLoad(int reason) {
    }

    private boolean isRewardedAdLoaded() { return AdsHelper.isRewardedAvailable(); }
    private void showRewardedAd() {
        // Recorded before showing, so isRewardedAdShown is true only if an ad was available at
        // that moment. The close callback clears it.
        videoShown = isRewardedAdLoaded();
        AdsHelper.showRewarded();
    }
    public boolean isRewardedAdShown() { return videoShown; }

}
