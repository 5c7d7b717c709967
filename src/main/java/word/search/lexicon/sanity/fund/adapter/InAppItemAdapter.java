/*
 * Fills the rows of a store list of in-app items. Each row shows the item's unit count, its price
 * text or a buy label when no price is known yet, and an offer line that compares the item against
 * the cheapest catalog item. Rows are recycled through a ViewHolder kept in the view's tag.
 * getPosition delegates to indexOf, which scans the list passed to the constructor.
 */
package word.search.lexicon.sanity.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.model.item.InAppItem;

public class InAppItemAdapter extends ArrayAdapter {

    private int layoutResId;
    private List<InAppItem> items;

    public InAppItemAdapter(Context context, int layoutResId, List<InAppItem> items) {
        super(context, layoutResId, items);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getPosition(Object item) {
        // Casts to InAppItem, so passing any other type throws ClassCastException.
        return indexOf((InAppItem) item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated with no parent, so the root's layout_ attributes are ignored.
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResId, null);

            viewHolder = new ViewHolder();
            viewHolder.countView = (TextView) convertView.findViewById(R.id.count_indications_store_tv);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.offerView = (TextView) convertView.findViewById(R.id.indications_offer_store_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InAppItem item = (InAppItem) getItem(position);
        int count = item.getValue();
        // set indications count
        viewHolder.countView.setText(String.valueOf(count));
        // A recycled row may still hold another item's offer.
        viewHolder.offerView.setText("");
        // A null or empty price text means no price has been filled in yet, so the row shows the
        // generic buy label and no offer.
        if (item.getPriceText() == null || item.getPriceText().isEmpty()) {
            viewHolder.priceView.setText(getContext().getString(R.string.common_btn_buy));

        } else {
            viewHolder.priceView.setText(item.getPriceText());
            // Without a numeric price no offer can be computed, so the offer line stays blank.
            if (item.getPriceValue() != null) {
                InAppItem cheapestItem = InAppCatalog.getCheapestItem();
                // Offer = extra units over buying the cheapest item at the same spend. Cheapest 10
                // units for 1.00, this item 50 units for 4.00: priceRatio = 4, offer = 50 - 40 = 10.
                double priceRatio = item.getPriceValue() / cheapestItem.getPriceValue();
                // The cast truncates toward zero: 50 - 4.25 * 10 = 7.5 becomes 7. A result of 0
                // hides the offer line.
                int offer = (int) (item.getValue() - (priceRatio * cheapestItem.getValue()));
                viewHolder.offerView.setText(offer == 0 ? "" : getContext().getString(R.string.indications_offer, offer));
            }
        }
        return convertView;
    }

    public int indexOf(InAppItem item) {
        int index = 0;
        for (InAppItem object : items) {
            if (object.equals(item)) {
                return index;
            }
            index++;
        }
        // When no element equals the item, the loop runs to the end and the list size is returned,
        // not -1.
        return index;
    }

    static class ViewHolder {
        public TextView countView;
        public TextView priceView;
        public TextView offerView;
    }
}
