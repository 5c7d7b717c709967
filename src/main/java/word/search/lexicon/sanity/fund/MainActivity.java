/*
 * Home screen: it loads game data, shows pack and point progress, the weekly challenge button, the
 * hint count and the daily wheel. onCreate wires the buttons and starts a DataThread whose result
 * comes back through DataHandler; on success onDataReady starts the pack cursor loader, tags user
 * properties, adds the daily wheel and refreshes the challenge state. Loaded pack rows are folded
 * by showLoadedPacks into the current pack and overall totals, and a CountDownTimer repaints the
 * challenge button every two seconds. The launching and navigating flags block a second navigation
 * until onResume or a failed challenge request clears them. Rewarded-ad callbacks go either to the
 * daily wheel or to granting one hint.
 */
package word.search.lexicon.sanity.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.helper.AdsHelper;
import com.ads.helper.RewardedStateListener;
import com.google.gson.Gson;
import com.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.common.CommonState;
import word.search.lexicon.sanity.fund.common.EventLogger;
import word.search.lexicon.sanity.fund.common.crosspromo.CrossPromo;
import word.search.lexicon.sanity.fund.common.data.DatabaseUpdater;
import word.search.lexicon.sanity.fund.customview.TextViewRobotoRegular;
import word.search.lexicon.sanity.fund.daily.DailyWheelFragment;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.database.inserter.PackInserter;
import word.search.lexicon.sanity.fund.dialog.CrossPromoDialog;
import word.search.lexicon.sanity.fund.grid.DataThread;
import word.search.lexicon.sanity.fund.gutils.ThreadUtil;
import word.search.lexicon.sanity.fund.ui.label.span.SpanTextBuilder;
import word.search.lexicon.sanity.fund.model.Challenge;
import word.search.lexicon.sanity.fund.model.Pack;
import word.search.lexicon.sanity.fund.ui.AppUtils;
import word.search.lexicon.sanity.fund.ui.PackIcons;

/**
 * LoaderCallbacks is implemented raw, which is why onLoadFinished receives an Object and casts it
 * to Cursor.
 */
public class MainActivity extends InAppActivity implements LoaderManager.LoaderCallbacks, DailyWheelFragment.DailyLaunchListener, RewardedStateListener {
    private View challengeButtonLayout;
    private ListView listView;
    private DataThread dataThread;
    private DataHandler uiHandler;
    /**
     * Set when another screen is started and cleared in onResume or when a challenge grid request
     * returns null; while true, the play, settings and challenge clicks do nothing.
     */
    private boolean launching = false;
    /**
     * Set by onActivityResult and consumed by onResumeFragments, which runs after the result is
     * delivered.
     */
    private boolean resultReceived;
    private TextView PacksLevelProgressionTV;
    private TextView PacksLevelNameTV;
    private boolean pendingRefresh;
    /**
     * Guards the click handlers together with launching; for play it is only true during the click
     * itself, for the challenge until the grid request answers.
     */
    private boolean navigating;
    private ImageView packLevelImg;
    private DrawerLayout mDrawerLayout;
    private TextView knowledgeLevelTV;
    private TextView pointsPercentTV;
    private TextView countIndicationsTV;
    /**
     * Lets onResume skip refreshChallengeState on the resume that follows onCreate, when
     * onDataReady will do it instead.
     */
    private boolean firstResume = true;

    /**
     * Holds the activity weakly so that a message still queued after the screen is gone does not
     * keep it alive; a cleared reference makes the message a no-op.
     */
    private static class DataHandler extends Handler {
        private WeakReference<MainActivity> weakRef;

        public DataHandler(MainActivity activity) {
            this.weakRef = new WeakReference<MainActivity>(activity);
        }

        /**
         * Reads "thread_id" and "result_data" from the message bundle. Result 2 runs
         * DatabaseUpdater.update before onDataReady, result 3 goes straight to onDataReady, and
         * result 1 shows a non-cancelable dialog whose OK button finishes the activity. Any other
         * result only hides the progress. Any thread id other than 1 throws.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MainActivity activity = weakRef.get();
            if (activity != null) {
                final Bundle dataThreadBundle = msg.getData();
                final int threadId = dataThreadBundle.getInt("thread_id");
                if (threadId == 1) {
                    AppLog.d("[CALLBACK DATA THREAD]");
                    // The progress is hidden for every result before branching, so the error
                    // dialog is not shown over it.
                    activity.requestPermissionsAndHideProgress();
                    final int result = dataThreadBundle.getInt("result_data");
                    if (result == 2) {
                        AppLog.d("Data up to date");
                        DatabaseUpdater.update();
                        activity.onDataReady();
                    } else if (result == 3) {
                        AppLog.d("Data already up to date");
                        activity.onDataReady();
                    } else if (result == 1) {
                        AppLog.d("Data error");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.ntf_error_loading_data));
                        builder.setCancelable(false);
                        builder.setPositiveButton(activity.getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                activity.finish();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    throw new UnsupportedOperationException("Unknown thread id: " + threadId);
                }
            }
        }
    }

    /**
     * The total span is the challenge duration plus one, multiplied by 60 * 1000, i.e. taken as
     * minutes: a duration of 30 gives 31 minutes, or 1,860,000 ms, with a tick every 2000 ms. The
     * duration is read once, when the activity is constructed. The timer is started in
     * refreshChallengeState and cancelled in onPause.
     */
    private CountDownTimer challengeTimer = new CountDownTimer((ChallengeManager.Companion.getInstance().getDuration() + 1L) * 60 * 1000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateChallengeButton();
        }

        @Override
        public void onFinish() {}
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showLoadedPacks(loader, (Cursor)data);
    }

    /**
     * uiHandler must exist before startDataThread, because the thread is handed the handler to
     * report its result.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        challengeButtonLayout = findViewById(R.id.challenge_btn_layout);
        challengeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChallengeClicked(view);
            }
        });
        findViewById(R.id.settings_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked(v);
            }
        });
        findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked(v);
            }
        });
        countIndicationsTV = findViewById(R.id.count_indications_tv);
        countIndicationsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIndicationsClicked(v);
            }
        });
        // The install timestamp is only written while the app still counts as a fresh install.
        if(AppPrefs.isFreshInstall()) {
            AppPrefs.saveFreshInstallTimestamp();
        }
        initPlaceholder();
        uiHandler = new DataHandler(this);
        startDataThread();
    }
    /**
     * Runs once the data thread reports success. The loader query reads the current locale's id,
     * so a locale must already be set when this runs.
     */
    protected void onDataReady() {
        initOrRestartLoader();
        tagUserProperties();
        applyPendingRefresh();
        showDailyWheel();
        refreshChallengeState();
    }

    /**
     * The progression panel stays hidden until the "game_started" preference becomes true; it is
     * re-checked on every resume.
     */
    private void updateProgressionVisibility() {
        final boolean gameStarted = AppController.appPrefs.getBoolean("game_started", false);
        final int visibility = !gameStarted? View.GONE : View.VISIBLE;

        final View progressFl = findViewById(R.id.home_progression_cl);
        progressFl.setVisibility(visibility);
    }

    /**
     * The tag check keeps a second wheel from being added when the fragment is already there, for
     * example after the activity is re-created. commitNow makes the fragment findable by tag at
     * once. Allowing state loss lets this run from the handler callback even after the state has
     * been saved.
     */
    private void showDailyWheel() {
        if(getSupportFragmentManager().findFragmentByTag("wheel") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_fl, new DailyWheelFragment(), "wheel").commitNowAllowingStateLoss();
        }
    }

    /**
     * The launch type and value are ignored; only the hint count and the reward label are redrawn.
     */
    @Override
    public void onDailyResult(DailyWheelFragment.DailyLaunchListener.LaunchType launchType, int value) {
        refreshIndications();
    }

    @Override
    public void onDailyDismissed(DailyWheelFragment wheelFragment) {
        getSupportFragmentManager().beginTransaction().remove(wheelFragment).commitAllowingStateLoss();
    }

    /**
     * The progress shown here is hidden by DataHandler when the thread reports back.
     */
    private void startDataThread() {
        AppLog.d("[DEBUG] startDataThread");
        showProgress(getString(R.string.ntf_loading_data), false);
        dataThread = new DataThread(uiHandler);
        dataThread.start();
    }

    /**
     * Id 1 is the only id onCreateLoader accepts. Restarting re-runs the query, so progress made
     * in another screen, such as after request code 1, shows up here.
     */
    private void initOrRestartLoader() {
        final Loader<Cursor> cursorLoader = getSupportLoaderManager().getLoader(1);
        if (cursorLoader == null) {
            // initialize the loader
            getSupportLoaderManager().initLoader(1, null, this);
        } else {
            // restart the loader to perform a new query or reset the existing one
            getSupportLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * The three views are looked up once and cached in their fields. The label reads
     * "cleared/total": with 4 and 20 it shows 4/20. A pack without a name blanks both labels, but
     * its icon is still set.
     */
    private void showPackProgress(final Pack pack, final int packLevelCleared) {
        if(PacksLevelProgressionTV == null) {
            PacksLevelProgressionTV = (TextView) findViewById(R.id.pack_level_progression_tv);
        }
        if(PacksLevelNameTV == null) {
            PacksLevelNameTV = (TextView) findViewById(R.id.pack_level_name_tv);
        }
        if(packLevelImg == null) {
            packLevelImg = (ImageView) findViewById(R.id.home_level_img);
        }

        packLevelImg.setImageResource(PackIcons.getPackIconId(this, pack));

        if(!TextUtils.isEmpty(pack.getName())) {
            final int totalCountLevelsInThePackage = pack.getCountLevelInPack();
            PacksLevelNameTV.setText(pack.getName());
            PacksLevelProgressionTV.setText(String.format(Locale.getDefault(), "%d/%d", packLevelCleared, totalCountLevelsInThePackage));
        } else {
            PacksLevelProgressionTV.setText("");
            PacksLevelNameTV.setText("");
        }
        final String packLevelTracking = pack.getPosition() + "_" + packLevelCleared;
        final String packId = String.valueOf(pack.getPosition());
    }

    /**
     * showLoadedPacks passes resolved levels, total levels and total points, so the percent shows
     * levels resolved and the knowledge label shows points. Rates below 99 round up, so 1 of 200
     * (0.5) shows 1%. From 99 they truncate, so 199 of 200 (99.5) shows 99% and only a full set
     * shows 100%. With 0 and 0 the rate is NaN, which is not below 99, and the cast gives 0, so it
     * shows 0%.
     */
    private void showPointsProgress(final int currentPoints, final int totalPointsByGroup, final int progress) {
        if(pointsPercentTV == null) {
            pointsPercentTV = (TextView) findViewById(R.id.points_percent);
        }
        if(knowledgeLevelTV == null) {
            knowledgeLevelTV = (TextView) findViewById(R.id.knowledge_level);
        }
        final int percent;
        final float rate = ((float)currentPoints / (float) totalPointsByGroup) * 100;
        if (rate < 99) {
            percent = (int) Math.ceil(rate);
        } else {
            percent = (int)rate;
        }
        pointsPercentTV.setText(String.format(Locale.getDefault(), "%d%%", percent));
        knowledgeLevelTV.setText(String.valueOf(progress));
    }

    private void applyPendingRefresh() {
        if(!pendingRefresh) {

        }
    }

    /**
     * Clicking the reward label asks AdsHelper to show a rewarded video through ThreadUtil.post.
     * The reward itself arrives later in onRewarded.
     */
    protected View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    AdsHelper.showRewarded();
                }
            });
        }
    };

    private TextView oneClueTV;
    /**
     * The reward label is found, wired and given its text only on the first call. If
     * AppPrefs.getSchemaVersion() is above 1, that number fills the credit format; otherwise the
     * single-clue text is used. countIndicationsTV is set in onCreate, so this must not run
     * earlier.
     */
    private void refreshIndications() {
        if (oneClueTV == null) {
            oneClueTV = findViewById(R.id.home_one_clue_tv);
            oneClueTV.setOnClickListener(rewardClickListener);

            final int creditsEarnedForVideoWatch = AppPrefs.getSchemaVersion();
            String text = creditsEarnedForVideoWatch > 1? getString(R.string.ntf_common_credit_indication_format, creditsEarnedForVideoWatch) : getString(R.string.unlock_pack_one_clue);
            oneClueTV.setText(text);
        }

        // While indications are enabled, the count is shown, and the reward label is shown only
        // when a rewarded ad is ready.
        if (CommonState.ClueStats.isIndicationsEnabled()) {
            if(countIndicationsTV.getVisibility() != View.VISIBLE) {
                countIndicationsTV.setVisibility(View.VISIBLE);
            }

            if (AdsHelper.isRewardedAvailable()) {
                oneClueTV.setVisibility(View.VISIBLE);
            } else {
                oneClueTV.setVisibility(View.GONE);
            }

            countIndicationsTV.setText(String.valueOf(HintManager.getIndications()));
        } else {
            // Both views are hidden together, but only when the count is still showing, so
            // repeated calls change nothing.
            if (countIndicationsTV.getVisibility() != View.GONE) {
                countIndicationsTV.setVisibility(View.GONE);
                oneClueTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on its own thread, and commit writes each flag synchronously there. Each block is
     * guarded by its own preference flag and sets it when done, so every property is handled once
     * per install. The locale flag is set only when the stored locale JSON parses to a non-null
     * object; an empty string or a null parse leaves it unset, so it is retried next time.
     */
    private void tagUserProperties() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tag locale info
                if(!AppController.appPrefs.getBoolean("locale_info_is_tagged", false)) {
                    final String json = AppController.gamePrefs.getString("locale_selected", "");
                    if(!json.isEmpty()) {
                        final word.search.lexicon.sanity.fund.model.Locale locale = new Gson().fromJson(json, word.search.lexicon.sanity.fund.model.Locale.class);
                        if (locale != null) {
                            final String attributeName = AppController.getInstance().getString(R.string.localytics_locale_info);
                            final String attributeValue = locale.getIso();

                            AppController.appPrefsEditor.putBoolean("locale_info_is_tagged", true).commit();
                        }
                    }
                }

                // Tag paid user info
                if(!AppController.appPrefs.getBoolean("is_paid_user_is_tagged", false)) {
                    final String attributeName = AppController.getInstance().getString(R.string.localytics_paid_user_info);
                    final String isPaidUser = String.valueOf(AppController.appPrefs.getBoolean("first_purchase_send", false));
                    AppController.appPrefsEditor.putBoolean("is_paid_user_is_tagged", true).commit();
                }

                // Tag platform info
                if(!AppController.appPrefs.getBoolean("platform_is_tagged", false)) {
                    final String attributeName = AppController.getInstance().getString(R.string.localytics_platform);
                    AppController.appPrefsEditor.putBoolean("platform_is_tagged", true).commit();
                }

                if (!AppController.appPrefs.getBoolean("profile_name_is_tagged", false)) {
                    final String attributeName = AppController.getInstance().getString(R.string.localytics_profile_name);
                    CommonState.ClueStats.reportProfileName();
                    AppController.appPrefsEditor.putBoolean("profile_name_is_tagged", true).commit();
                }
            }
        }).start();
    }

    private void onHomeReady() {
        // One promoted app per session, when one is set.
        final CrossPromo crossPromo = CrossPromo.forSession(this);
        if (crossPromo != null) {
            CrossPromoDialog.newInstance(crossPromo).show(getSupportFragmentManager(), "cross_promo");
        }
    }

    /**
     * Request code 1 makes onActivityResult restart the pack loader. navigating drops back at
     * once, while launching stays set until onResume.
     */
    private void onPlayClicked(View view) {
        if(!navigating && !launching) {
            navigating = true;
            startActivityForResult(new Intent(this, ChooseLevelActivity.class), 1);
            launching = true;
            Map<String, String> v = new HashMap<>();
            v.put("GameType", "analytics- solo");
            getString(R.string.localytics_event_clicked_play);
            navigating = false;
        }
    }

    /**
     * Request code 3 lets onActivityResult check for a language change.
     */
    private void onSettingsClicked(View view) {
        if(!navigating && !launching) {
            final Intent intent = new Intent(this, SettingsActivity.class);
            launching = true;
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Does nothing while no challenge exists. A spinner turns around its own center once every 900
     * ms until the grid request answers. A null grid clears both flags and hides the spinner. A
     * grid schedules the notification events and opens the intro screen, leaving launching set
     * until onResume, so a second tap cannot start another request.
     */
    private void onChallengeClicked(View view) {
        if(!navigating && !launching) {
            if(ChallengeManager.Companion.getInstance().getChallenge() != null) {
                navigating = true;
                final View v = findViewById(R.id.challenge_loader);
                v.setVisibility(View.VISIBLE);
                RotateAnimation rAnim = new RotateAnimation(0, 360,
                        v.getWidth() / 2.0F, v.getHeight() / 2.0F);
                rAnim.setRepeatCount(Animation.INFINITE);

                rAnim.setDuration(900);
                v.startAnimation(rAnim);
                launching = true;
                ChallengeManager.Companion.getInstance().requestGridAsync(
                        new Function1<char[][], Unit>() {
                            @Override
                            public Unit invoke(char[][] grid) {
                                if (grid == null) {
                                    navigating = false;
                                    launching = false;
                                    v.setVisibility(View.INVISIBLE);
                                    v.clearAnimation();
                                } else {
                                    scheduleChallengeNotifications();
                                    navigating = false;
                                    v.setVisibility(View.INVISIBLE);
                                    v.clearAnimation();
                                    Intent intent = new Intent(MainActivity.this, ChallengeIntroActivity.class);
                                    startActivity(intent);
                                }
                                return null;
                            }
                        }
                );
            }
        }
    }

    /**
     * Works on a background thread. The Monday search starts from tomorrow, so on a Monday it
     * lands on the Monday seven days later, at 14:00. An event of type 2 is logged with that time
     * and the name of that date's challenge, if one exists.
     */
    private void scheduleChallengeNotifications() {
        new Thread() {
            @Override
            public void run() {
                ChallengeManager manager = ChallengeManager.Companion.getInstance();

                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTimeInMillis(now.getTime());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                cal.set(Calendar.HOUR_OF_DAY, 14);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                if (cal.getTime().getTime() > now.getTime()) {
                    Challenge nextChallenge = manager.getChallengeForDate(cal.getTime());
                    if (nextChallenge != null) {
                        EventLogger.getInstance().logEvent(2, cal.getTime().getTime(), nextChallenge.getName());
                    }
                }

                // The Saturday event applies only when the challenge progress is below the tier-3
                // threshold and today is not the 1st of the month.
                if (manager.getProgress() < manager.getTier3Threshold()) {
                    // The calendar is reset to now, so here the search can land on today. On a
                    // Saturday at 17:00 it gives 18:00 the same day. At 19:00 that time has
                    // passed, and nothing is logged for that week.
                    cal.setTimeInMillis(now.getTime());
                    if (cal.get(Calendar.DAY_OF_MONTH) != 1) {
                        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        cal.set(Calendar.HOUR_OF_DAY, 18);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        if (cal.getTime().getTime() > now.getTime()) {
                            EventLogger.getInstance().logEvent(3, cal.getTime().getTime(), null);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * A tap on the hint count only opens the help; it never changes the count.
     */
    private void onIndicationsClicked(View view) {
        showHelp();
    }

    /**
     * Halting here pairs with pause in onPause and unpause in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dataThread != null) {
            dataThread.halt();
        }
    }

    /**
     * Cancelling the timer stops button repaints while the screen is hidden; refreshChallengeState
     * starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(dataThread != null) {
            dataThread.pause();
        }

        challengeTimer.cancel();
    }

    /**
     * The challenge update and database open run off the main thread. The UI part is then posted
     * to uiHandler, which belongs to the thread that created it in onCreate. A stored challenge
     * value other than -1 opens the time-finished screen, and the button timer starts either way.
     */
    private void refreshChallengeState() {
        new Thread() {
            @Override
            public void run() {
                ChallengeManager.Companion.getInstance().updateChallenge();
                ChallengeManager.Companion.getInstance().openDatabase(getApplicationContext());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppPrefs.getChallengeTmp() != -1) {
                            startActivity(new Intent(AppController.getInstance(), ChallengeTimeFinished.class));
                        }
                        challengeTimer.start();
                    }
                });
            }
        }.start();
    }

    /**
     * Clearing launching here re-enables the click handlers once the user comes back from any
     * started screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        launching = false;
        if (dataThread != null) {
            dataThread.unpause();
        }
        // The first resume is skipped because the challenge state is refreshed once data loading
        // completes; so is any resume before the import has chosen a locale.
        if (!firstResume && LocaleSettings.getCurrentLocale() != null) {
            // Later resumes refresh the challenge, but only while a locale is set.
            refreshChallengeState();
        }
        firstResume = false;
        AppController.getInstance().getString(R.string.localytics_screen_home);
        refreshIndications();
        AppPrefs.resetCurrentLocation();
        onHomeReady();
        updateProgressionVisibility();
        // Registering this activity before caching means the load callback from cacheRewarded
        // reaches onRewardLoaded.
        AdsHelper.setRewardedStateListener(this);
        AdsHelper.cacheRewarded();
    }

    /**
     * Called on every timer tick. It looks up its views each time and hides the whole button while
     * no challenge exists.
     */
    private void updateChallengeButton() {
        Challenge challenge = ChallengeManager.Companion.getInstance().getChallenge();
        if (challenge != null) {
            challengeButtonLayout.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.challenge_btn_title)).setText(challenge.getName());
            ((ImageView)findViewById(R.id.home_challenge_img)).setImageResource(challenge.getIconId());

            // The time left until the challenge opens. Zero or less means it is available now.
            final Long timeLeft = (ChallengeManager.Companion.getInstance().getNextPlayTime() - System.currentTimeMillis());
            final TextViewRobotoRegular challengeBtnSubtitle = (TextViewRobotoRegular) findViewById(R.id.challenge_btn_subtitle);
            // When the challenge is open, an uppercase "available" text in white is appended along
            // with the challenge color. Otherwise the subtitle reads "available in" followed by
            // the remaining time in the challenge color.
            if(timeLeft <= 0) {
                final SpanTextBuilder spanTextBuilder = new SpanTextBuilder(this).setSpacing(AppUtils.dpToPx(5));

                spanTextBuilder.setTextSize(AppUtils.dpToPx(12));
                SpannableString availableText = new SpannableString(getString(R.string.home_challenge_available).toUpperCase());
                availableText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, availableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanTextBuilder.appendColored(availableText, challenge.getColor());

                challengeBtnSubtitle.setText(spanTextBuilder.build(), TextView.BufferType.SPANNABLE);
            } else {
                final String btnSubtitleText = getString(R.string.home_challenge_available_in);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(btnSubtitleText.toUpperCase() + " ");
                // One minute is added before formatting: 90 seconds left are passed as 150
                // seconds.
                SpannableString challengePlayTime = new SpannableString(AppUtils.formatRemainingTime(this, timeLeft + 60 * 1000).toUpperCase());
                challengePlayTime.setSpan(new ForegroundColorSpan(challenge.getColor()), 0, challengePlayTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(challengePlayTime);
                challengeBtnSubtitle.setText(ssb);
            }

        } else {
            challengeButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Results from other request codes only set resultReceived.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        resultReceived = true;
        if(requestCode == 1) {
            initOrRestartLoader();
        } else if (requestCode == 3) {
            if (LocaleSettings.getCurrentLocale() != null) {
                // A settings result of 1818 (language changed) re-creates the screen in the new
                // language, but only while a current locale is set.
                if (resultCode == 1818) {
                    recreateActivity();
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(resultReceived) {
            applyPendingRefresh();
            resultReceived = false;
        }
    }

    /**
     * Besides the base handling, redraws the hint count so a new balance shows at once.
     */
    @Override
    public void onCreditsChanged() {
        super.onCreditsChanged();
        refreshIndications();
    }

    /**
     * Returns every pack of the current locale ordered by POSITION, each with two subquery counts:
     * levels whose progression status equals the first argument (1), and all levels of the pack.
     * The argument order follows the placeholders: the status one sits in the projection, before
     * the locale one in the selection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        if(id == 1) {
            cursorLoader = new CursorLoader(this, Uri.parse(DatabaseContract.CONTENT_URI + "/pack"), new String[]{"P._id", "NAME", "SIZE", "POINTS", "POSITION", "STATUS", "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK_RESOLVED"
                    ,"(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"}, "P.LOCALE_ID = ? ", new String[] {String.valueOf(1), String.valueOf(LocaleSettings.getCurrentLocale().getId())}, "P.POSITION ASC");
        } else {
            throw new UnsupportedOperationException("Unknown loader id: " + id);
        }
        return cursorLoader;
    }
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Example: three packs of 20 levels with statuses 1, 0, 0, resolved counts 10, 3, 0 and points
     * 5, 10, 15. The second pack is current and shows 3 + 1 = 4, i.e. 4/20. Totals are 13 resolved
     * of 60, which is 22% (21.67 rounded up), and 10*5 + 3*10 = 80 points. If every pack has a
     * non-zero status, the last pack is used and its plain resolved count is shown. A non-empty
     * cursor therefore always yields a pack.
     */
    public void showLoadedPacks (Loader<Cursor> l, Cursor data) {
        if (data != null && data.getCount() != 0) {
            // The loader hands the same cursor again each time home restarts.
            data.moveToPosition(-1);
            int packCleared = 0;
            int totalLevelsResolved = 0;
            int totalCountLevels = 0;
            int totalPoints = 0;
            Pack pack = null;
            while (data.moveToNext()) {
                Pack packData = PackInserter.fromCursor(data);
                int countLevelByPack = data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK"));
                packData.setCountLevelInPack(countLevelByPack);
                int countLevelByPackResolved = data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED"));
                // The first pack not yet finished (or the last one) is the current pack
                if (pack == null && (packData.getStatus() == 0 || data.isLast())) {
                    pack = packData;
                    packCleared = data.isLast() ? countLevelByPackResolved : countLevelByPackResolved + 1;
                }
                int points = packData.getPoints();
                // A pack's points count once for each level resolved in it.
                totalPoints += points * countLevelByPackResolved;
                totalCountLevels += packData.getCountLevelInPack();
                totalLevelsResolved += countLevelByPackResolved;
            }
            showPackProgress(pack, packCleared);
            showPointsProgress(totalLevelsResolved, totalCountLevels, totalPoints);

        } else {
            // A null or empty cursor shows 0% and 0 points and leaves the pack labels as they
            // were.
            showPointsProgress(0, 0, 0);
        }
    }

    private void initPlaceholder() {
    }

    @Override
    public void onRewardLoaded() {
        // Redrawn first so the reward label appears now that an ad is ready.
        refreshIndications();
        final DailyWheelFragment wheel = getWheel();
        // Only a wheel hidden while it waits for a video takes the load (it may then offer one more spin).
        if (wheel != null && wheel.getView() != null && wheel.getView().findViewById(R.id.main_content).getVisibility() != View.VISIBLE) {
            wheel.onRewardedVideoAdLoaded();
        }
    }

    /**
     * The daily wheel while it is shown: rewarded events are passed on to it.
     */
    private DailyWheelFragment getWheel() {
        return (DailyWheelFragment) getSupportFragmentManager().findFragmentByTag("wheel");
    }

    @Override
    public void onRewardLoadError() {

    }

    @Override
    public void onRewarded() {
        // The wheel's own video grants its extra spin, not a hint.
        final DailyWheelFragment wheel = getWheel();
        if (wheel != null && wheel.isRewardedAdShown()) {
            wheel.onRewarded();
            return;
        }
        // Outside the wheel, one finished video grants exactly one hint, and onCreditsChanged
        // redraws the count.
        HintManager.addIndications(1);
        onCreditsChanged();
    }

    @Override
    public void onRewardClosed() {
        // The label is redrawn because the shown ad may no longer be available. Only the wheel
        // that showed the ad is told it closed.
        refreshIndications();
        final DailyWheelFragment wheel = getWheel();
        if (wheel != null && wheel.isRewardedAdShown()) {
            wheel.onRewardedVideoAdClosed();
        }
    }
}
