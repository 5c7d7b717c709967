/*
 * Base class for the app's screens. On creation it plays the enter animation, applies the chosen
 * language to the resources and initializes the ads helper; finish() plays the same animation on
 * exit. When ScreenAwareActivity reports that the app was entered, it processes native actions on
 * a worker thread; each finished action comes back through onActionReady and is shown on the UI
 * thread as a reward toast. Subclasses also get helpers for a shared progress dialog, the
 * permission check, opening a store page and composing a feedback email.
 */
package word.search.lexicon.sanity.fund;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ads.common.CheckPermissions;
import com.ads.helper.AdsHelper;
import com.log.AppLog;

import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionListener;
import word.search.lexicon.sanity.fund.common.nativeaction.NativeActionManager;
import word.search.lexicon.sanity.fund.model.Locale;
import word.search.lexicon.sanity.fund.ui.ScreenAwareActivity;

public abstract class BaseActivity extends ScreenAwareActivity implements NativeActionListener {

    /**
     * While true, onBackPressed ignores the back key.
     */
    private boolean isBackPressBlocked = false;

    /**
     * Created on the first showProgress call and then reused, so only later calls' messages take
     * effect, not their cancelable flag.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);
        // Runs before subclasses call setContentView (they call super.onCreate first), so inflated
        // views pick up the chosen language.
        applyLocale();

        AdsHelper.initialize(this);
    }

    public void applyLocale() {
        // A null locale means no language was chosen, and the resources keep the system locale.
        if (LocaleSettings.getCurrentLocale() != null) {
            Locale locale = LocaleSettings.getCurrentLocale();
            Resources res = this.getResources();

            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Only the language changes while the device country is kept: a device set to en_US
            // with a locale ISO of "de" ends up as de_US.
            conf.locale = new java.util.Locale(locale.getIso(), conf.locale.getCountry());
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Applies transition animation
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the exit uses the custom animation pair instead of
        // the default transition.
        this.overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);
    }

    /**
     * Recreates the activity
     */
    protected void recreateActivity() {
        // recreate() exists only from HONEYCOMB (API 11); older versions restart the screen by
        // finishing and relaunching its own intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean onAppEnter() {
        // Native actions are processed only when the superclass reports an app entry; otherwise
        // nothing starts and false is passed on.
        if (super.onAppEnter()) {
            new Thread(new Runnable() {

                public void run() {
                    // Processing runs off the main thread; results arrive through onActionReady,
                    // which moves to the UI thread itself.
                    NativeActionManager.processActions(BaseActivity.this);
                }

            }).start();

            return true;
        }
        return false;
    }

    @Override
    public void onActionReady(final NativeAction action) {
        // Both the credits callback and the toast touch UI, so they run on the UI thread whatever
        // thread delivered the action.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.onCreditsChanged();
                int reward_credits = action.getRewardAmount();
                String msg;
                // A reward of more than 1 uses the formatted credit message (for example 5 gives
                // the format filled with 5); 1 or less uses the single-clue text.
                if (reward_credits > 1) {
                    msg = BaseActivity.this.getString(R.string.ntf_common_credit_indication_format,
                            Integer.valueOf(reward_credits));
                } else {
                    msg = BaseActivity.this.getString(R.string.unlock_pack_one_clue);
                }
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Credits callback
     */
    public void onCreditsChanged() {
        // Intentionally empty
    }

    /**
     * Shows a progress bar indicator.
     *
     * @param message The message shown in the progress dialog
     */
    protected void showProgress(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
        }
        // A null message falls back to the generic waiting string, which is what
        // showDefaultProgress relies on.
        if (message != null) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(getString(R.string.ntf_waiting));
        }
        progressDialog.show();
    }

    protected void showDefaultProgress() {
        showProgress(null, false);
    }

    /**
     * Requests the basic permissions needed to run the app
     */
    protected void requestPermissionsAndHideProgress() {
        AppLog.d("RequestPermissions");
        // The permission check starts before the dialog is dismissed; any exception from dismiss
        // is caught, so the caller carries on.
        CheckPermissions.checkPermissions(this);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Put into outState before the superclass saves its own state, so the bundle always
        // carries at least this fixed entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions thrown by the default back handling are caught and printed instead of
            // ending the activity.
            if (!isBackPressBlocked) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void rateApp() {
        openStorePage(getPackageName());
    }

    protected void openStorePage(String packagename) {
        try
        {
            // The market: scheme opens the store app; if no app handles it, the web store page is
            // used. Both use request code 4.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)), 4);
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)), 4);
        }
    }

    public void sendFeedbackEmail(String mto, String subject, String body, Uri attachment)
    {
        // A null recipient becomes an empty address, so the mailto URI is still built.
        if (mto == null) { mto = ""; }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",mto, null));

        // Null or empty subject and body are left out instead of being added as empty extras.
        if (subject != null && !"".equalsIgnoreCase(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (body != null && !"".equalsIgnoreCase(body)) {
            // The body is parsed as HTML, so any markup arrives as styled text rather than raw
            // tags.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }

        if (attachment != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        }

        // If no app can handle mailto, the error is only printed and the user sees nothing.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
