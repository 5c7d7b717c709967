/*
 * Store dialog callbacks: an item was picked, the dialog was closed, the store failed, or a
 * purchase failed.
 */
package word.search.lexicon.sanity.fund.listener;

import word.search.lexicon.sanity.fund.model.item.InAppItem;

public interface StoreDialogListener {
    void onItemSelected(InAppItem inAppItem);
    void onStoreClosed();
    void onStoreError();
    void onPurchaseFailed();
}
