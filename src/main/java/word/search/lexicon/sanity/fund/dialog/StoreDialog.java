/*
 * Lists the purchasable catalog items in a borderless dialog and hands a tapped item to the host
 * activity. onCreateView copies the catalog's items into one list shared by the dialog and its
 * InAppItemAdapter. updatePrice later writes store prices into those items and refreshes the list,
 * so each row moves from the buy label to its real price and offer. onAttach sets the listener
 * only when the host implements StoreDialogListener.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.InAppItemAdapter;
import word.search.lexicon.sanity.fund.challenge.InAppCatalog;
import word.search.lexicon.sanity.fund.listener.StoreDialogListener;
import word.search.lexicon.sanity.fund.model.item.InAppItem;

public class StoreDialog extends DialogFragment {

    private InAppItemAdapter adapter;
    private List<InAppItem> items;
    private StoreDialogListener listener;

    public static StoreDialog newInstance() {
        return new StoreDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store, container, false);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon_popup_iv);
        iconView.setImageResource(R.drawable.ic_helps_pop_up);

        TextView txtTitle = (TextView) view.findViewById(R.id.title_popup_tv);
        txtTitle.setText(getString(R.string.popup_store_lbl_title));

        ListView listView = (ListView) view.findViewById(R.id.store_lv);
        // A new list object is built here. The adapter and updatePrice both work on this one list.
        items = new ArrayList<>(InAppCatalog.getPurchasableItems());
        adapter = new InAppItemAdapter(getActivity(), R.layout.item_store, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Looks the item up by position in the shared list, which matches the
                    // adapter's rows because both use the same list.
                    listener.onItemSelected(items.get(position));
                }
            }
        });
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDialog.this.dismissAllowingStateLoss();
            }
        });

        if (listener != null) {
            listener.onStoreError();
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof StoreDialogListener) {
            listener = (StoreDialogListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        int width, height;
        DisplayMetrics dp = new DisplayMetrics();
        this.getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dp);
        // For example, a 720-pixel-wide screen gives a 612-pixel dialog.
        width = (int) (dp.widthPixels * 0.85f);

        height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }

    public void updatePrice(String skuId, String price, Double amount) {
        // items is null until onCreateView runs, so prices that arrive earlier are dropped.
        if (items != null) {
            for (InAppItem item : items) {
                // Product ids are matched case-insensitively, and only the first match is updated.
                if (item.getProductId().equalsIgnoreCase(skuId)) {
                    item.setPriceText(price);
                    // A null amount leaves the row with price text but no offer line, because the
                    // adapter computes an offer only from a non-null price value.
                    item.setPriceValue(amount);
                    // Redraws the rows so the new price and offer appear.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
