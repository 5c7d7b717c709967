/*
 * Holds one promoted action loaded from JSON with one-letter member names, and tracks its progress
 * in shared preferences. The stored state is a clicked flag, a completed flag, a rewarded flag and
 * a use count, each keyed by the action id and, when versioned, by the app's version name. The
 * expected order is markClicked when the player takes the action, then markCompleted once a
 * subclass detects it was done, then tryTrigger. tryTrigger grants the reward, counts the use and,
 * while uses remain, clears the flags so the action can run again.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.ui.AppUtils;

public abstract class NativeAction implements Parcelable {

    /**
     * Restores an action through fromParcel, which reads the leading type tag; an unknown tag
     * yields null.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NativeAction createFromParcel(Parcel in) {
            return NativeAction.fromParcel(in);
        }

        @Override
        public NativeAction[] newArray(int size) {
            return new NativeAction[size];
        }
    };
    /**
     * Type tag from JSON: 1 is a URL action and 2 is an app action. writeToParcel here does not
     * write it; subclass constructors set it when unparcelling.
     */
    @SerializedName("t")
    int type;
    @SerializedName("i")
    String actionId;
    @SerializedName("n")
    String name;
    /**
     * Number of rewarded uses allowed; -1 means unlimited, and then incrementCount leaves the
     * count untouched.
     */
    @SerializedName("l")
    int limit;
    @SerializedName("v")
    boolean versioned;
    @SerializedName("d")
    String detail;
    /**
     * Only kind 1 is acted on, adding rewardAmount hints when the reward is granted.
     */
    @SerializedName("r")
    int rewardKind;
    @SerializedName("q")
    int rewardAmount;
    @SerializedName("c")
    String label;
    @SerializedName("a")
    String target;

    /**
     * The action is shown while it is unclicked, or clicked but not yet completed, or while its
     * rewarded uses are below limit.
     */
    public boolean shouldDisplay() {
        if (!isClicked()) {
            return true;
        }

        if (!isCompleted() || getCountUsed() < limit) {
            return true;
        }

        return false;
    }

    /**
     * Grants at most one reward per round: the action must be clicked and completed and not yet
     * rewarded. Returns true only when a reward was granted, so the caller knows to notify.
     */
    public boolean tryTrigger() {
        if (!isClicked() || !isCompleted() || isRewarded()) {
            return false;
        }

        if (rewardKind == 1) {
            HintManager.addIndications(rewardAmount);
        }
        // Rewarded is stored before the reset decision, so when the flags are kept a second call
        // returns false.
        markRewarded();
        incrementCount();
        // reset the state so the action can be done again while uses remain
        if (getCountUsed() < limit || isUnlimited()) {
            // Example with limit 2: the first reward makes the count 1, and since 1 < 2 the flags
            // are cleared and the action is offered again. The second reward makes it 2, the flags
            // stay set, and shouldDisplay returns false from then on.
            AppController.nativeActionPrefsEditor.remove(clickedKey()).remove(rewardedKey()).remove(completedKey()).commit();
        }
        return true;
    }

    public boolean isPending() {
        return isClicked() && !isCompleted();
    }

    private String clickedKey() {
        // Versioned keys embed the current version name, so progress starts over whenever that
        // name changes.
        if (versioned) {
            return String.format("incentive_clicked_id_%s_version_%s", actionId, AppUtils.getVersionName(AppController.getInstance()));
        } else {
            return String.format("incentive_clicked_id_%s", actionId);
        }
    }

    private String rewardedKey() {
        if (versioned) {
            return String.format("incentive_rewarded_id_%s_version_%s", actionId, AppUtils.getVersionName(AppController.getInstance()));
        } else {
            return String.format("incentive_rewarded_id_%s", actionId);
        }
    }

    private String completedKey() {
        if (versioned) {
            return String.format("incentive_completed_id_%s_version_%s", actionId, AppUtils.getVersionName(AppController.getInstance()));
        } else {
            return String.format("incentive_completed_id_%s", actionId);
        }
    }

    private String countKey() {
        if (versioned) {
            return String.format("incentive_count_used_id_%s_version_%s", actionId, AppUtils.getVersionName(AppController.getInstance()));
        } else {
            return String.format("incentive_count_used_id_%s", actionId);
        }
    }

    protected boolean isClicked() {
        return AppController.nativeActionPrefs.getBoolean(clickedKey(), false);
    }

    protected boolean isRewarded() {
        return AppController.nativeActionPrefs.getBoolean(rewardedKey(), false);
    }

    protected boolean isCompleted() {
        return AppController.nativeActionPrefs.getBoolean(completedKey(), false);
    }

    /**
     * Marks the action taken: it can then be completed and rewarded.
     */
    public void markClicked() {
        AppController.nativeActionPrefsEditor.putBoolean(clickedKey(), true).commit();
    }

    /**
     * Opens the action's target; nothing happens when no app can show it.
     */
    public void open(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTargetUrl())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned string is parsed as a Uri and opened with an ACTION_VIEW intent by open.
     */
    protected abstract String getTargetUrl();

    /**
     * The text offered to the player: the label, else the name.
     */
    public String getLabel() {
        return label != null ? label : name;
    }

    protected void markRewarded() {
        AppController.nativeActionPrefsEditor.putBoolean(rewardedKey(), true).commit();
    }

    public void markCompleted() {
        AppController.nativeActionPrefsEditor.putBoolean(completedKey(), true).commit();
    }

    protected int getCountUsed() {
        return AppController.nativeActionPrefs.getInt(countKey(), 0);
    }

    protected void incrementCount() {
        // Unlimited actions keep their stored count at 0.
        if (isUnlimited()) {
            return;
        }
        AppController.nativeActionPrefsEditor.putInt(countKey(), getCountUsed() + 1).commit();
    }

    private boolean isUnlimited() {
        return limit == -1;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public NativeAction() {
    }

    public NativeAction(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the tag that each subclass's writeToParcel writes first: 1 builds a NativeActionUrl, 2
     * builds a NativeActionApp, and any other value returns null.
     */
    public static NativeAction fromParcel(Parcel in) {
        switch (in.readInt()) {
            case 1:
                return new NativeActionUrl(in);
            case 2:
                return new NativeActionApp(in);
            default:
                return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel exactly. The type tag is not written here, so
        // subclasses write it before calling this method.
        dest.writeString(actionId);
        dest.writeString(name);
        dest.writeInt(limit);
        dest.writeByte((byte) (versioned ? 1 : 0));
        dest.writeString(detail);
        dest.writeInt(rewardKind);
        dest.writeInt(rewardAmount);
        dest.writeString(target);
        dest.writeString(label);
    }

    /**
     * Reads in the same order writeToParcel writes; the subclass constructor reads its option
     * after this returns.
     */
    public void readFromParcel(Parcel in) {
        actionId = in.readString();
        name = in.readString();
        limit = in.readInt();
        versioned = in.readByte() != 0;
        detail = in.readString();
        rewardKind = in.readInt();
        rewardAmount = in.readInt();
        target = in.readString();
        label = in.readString();
    }
}
