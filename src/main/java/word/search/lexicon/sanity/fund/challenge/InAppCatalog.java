/*
 * Holds the fixed list of in-app products, with five numbered SKU items first and the solution
 * product last. It also stores per-product prices and currencies, plus a paid-user flag, in
 * appPrefs. getPurchasableItems and getCheapestItem both work on views of the one cached list, so
 * they rely on the solution staying in the last position.
 */
package word.search.lexicon.sanity.fund.challenge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.model.item.InAppItem;

public class InAppCatalog {
    private static List<InAppItem> cachedItems;

    public static List<InAppItem> getItems()
    {
        // The list is built once on the first call; after that every caller gets the same list
        // object.
        if (cachedItems == null)
        {
            cachedItems = new ArrayList<>();
            cachedItems.add(new InAppItem("SKU_12", 12));
            cachedItems.add(new InAppItem("SKU_40", 40));
            cachedItems.add(new InAppItem("SKU_90", 90));
            cachedItems.add(new InAppItem("SKU_240", 240));
            cachedItems.add(new InAppItem("SKU_700", 700));
            // The solution must stay last: getPurchasableItems drops the final entry.
            cachedItems.add(new InAppItem("products.solution"));
        }
        return cachedItems;
    }

    /**
     * Sorts by price through a subList view, so the shared cached list itself is reordered for
     * every later caller; the solution stays last. getPriceValue must be non-null for each item or
     * compareTo throws.
     */
    public static InAppItem getCheapestItem()
    {
        List cheap = getPurchasableItems();
        Collections.sort(cheap, new Comparator<InAppItem>()
        {
            @Override
            public int compare(InAppItem previous, InAppItem next)
            {
                return compareItems(previous, next);
            }

            public int compareItems(InAppItem lhs, InAppItem rhs)
            {
                return lhs.getPriceValue().compareTo(rhs.getPriceValue());
            }
        });
        return (InAppItem)cheap.get(0);
    }

    public static List<InAppItem> getPurchasableItems()
    {
        getItems();
        // subList(0, size - 1) is a live view that leaves out the final entry; six items yield the
        // five SKU items.
        return cachedItems.subList(0, -1 + cachedItems.size());
    }

    public static void savePrice(String productId, String currency, double price)
    {
        // Keys are built from the product id; for example, SKU_40 is stored as currency_SKU_40 and
        // price_SKU_40, with the price narrowed to float.
        AppController.appPrefsEditor.putString(String.format("currency_%s", new Object[]{productId}), currency);
        AppController.appPrefsEditor.putFloat(String.format("price_%s", new Object[]{productId}), (float)price);
        AppController.appPrefsEditor.commit();
    }

    public static String getCurrency(String productId)
    {
        // Returns "NULL" when no currency has been saved for that product.
        return AppController.appPrefs.getString(String.format("currency_%s", new Object[]{productId}), "NULL");
    }

    public static float getPrice(String productId)
    {
        // Returns 0.0 when no price has been saved for that product.
        return AppController.appPrefs.getFloat(String.format("price_%s", new Object[]{productId}), 0.0F);
    }

    public static void markPaidUser() {
        // Writes only while the flag is still false, which avoids a commit on every later call.
        if (!AppController.appPrefs.getBoolean("paid_user", false))
        {
            AppController.appPrefsEditor.putBoolean("paid_user", true).commit();
        }
    }

    public static boolean isPaidUser()
    {
        return AppController.appPrefs.getBoolean("paid_user", false);
    }
}
