/*
 * Loads the action list from stored JSON and answers two questions: which action to offer next,
 * and which finished actions to reward now. Every call parses the JSON again. Progress therefore
 * lives only in the preference flags, not in the returned objects.
 */
package word.search.lexicon.sanity.fund.common.nativeaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import word.search.lexicon.sanity.fund.common.data.ActionSource;
import word.search.lexicon.sanity.fund.common.data.DatabaseUpdater;

public class NativeActionManager {
    /**
     * Returns null when parsing throws or yields nothing; exceptions are swallowed here.
     */
    public static List<NativeAction> loadActions() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(NativeAction.class, new NativeActionAdapter());
        Gson gson = gsonBuilder.create();
        try {
            ActionSource actionSource = gson.fromJson(DatabaseUpdater.getActionSourceJson(), ActionSource.class);
            if (actionSource == null) {
                return null;
            } else {
                return actionSource.getNativeActions();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first action in list order that should be displayed, or null if there is none.
     */
    public static NativeAction findFirstAvailable() {
        List<NativeAction> actionList = loadActions();
        if (actionList != null) {
            for (NativeAction action : actionList) {
                if (action.shouldDisplay()) {
                    return action;
                }
            }
        }
        return null;
    }

    public static void processActions(NativeActionListener listener) {
        List<NativeAction> actionList = loadActions();
        if (actionList != null) {
            for (NativeAction action : actionList) {
                // called for its side effect: an action may mark itself completed here
                action.isPending();
                // Only actions that are clicked, completed and not yet rewarded in the current
                // round reach the listener.
                if (action.tryTrigger()) {
                    listener.onActionReady(action);
                }
            }
        }
    }
}
