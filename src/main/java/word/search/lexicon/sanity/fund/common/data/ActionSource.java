package word.search.lexicon.sanity.fund.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import word.search.lexicon.sanity.fund.common.nativeaction.NativeAction;

/**
 * The served native-action list: {"actions": [...]}, each element read by NativeActionAdapter.
 */
public class ActionSource {
    @SerializedName("actions")
    List<NativeAction> nativeActions;

    public List<NativeAction> getNativeActions() {
        return nativeActions;
    }
}
