/*
 * Maps packs to drawable resources: the icon id is looked up by the pack's resource name, and icon
 * names are built from a pack position padded to two digits.
 */
package word.search.lexicon.sanity.fund.ui;

import android.content.Context;

import word.search.lexicon.sanity.fund.model.Pack;

public class PackIcons {
    public static int getPackIconId(Context context, Pack p) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(p.getResourceId(), "drawable", context.getPackageName());
    }

    public static String getPackIconName(Pack p) {
        return formatIconName(p.getPosition());
    }

    public static String formatIconName(int num) {
        // E.g. 7 gives ic_pack_07 and 12 gives ic_pack_12.
        return num < 10 ? String.format("ic_pack_0%d", num) : String.format("ic_pack_%d", num);
    }
}
