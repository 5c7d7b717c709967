/*
 * Lists the available locales, lets the user pick one and, on validation, saves it, refreshes the
 * challenge and tells the host activity. Rows come from a CursorLoader on the content provider's
 * locale path, registered under id 1 in the activity's LoaderManager. onStart starts or restarts
 * that loader and onStop destroys it, so the query runs again each time the dialog becomes
 * visible. populateLocales refills the shared locales list that the adapter displays, and the
 * item-click handler keeps the selected flags in that list for the validate button to read.
 */
package word.search.lexicon.sanity.fund.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import word.search.lexicon.sanity.fund.adapter.LocaleAdapter;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.listener.TickListener;
import word.search.lexicon.sanity.fund.model.Locale;
import word.search.lexicon.sanity.fund.model.item.LocaleItem;

/**
 * The callbacks are declared raw, so onLoadFinished receives an Object and casts it to Cursor.
 */
public class LocaleDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {

  /**
   * Holds the host activity when it implements TickListener; if null, validating only dismisses
   * and saves nothing.
   */
  private TickListener listener;

  private ListView listView;
  /**
   * The adapter is built on this same list instance, so changes followed by notifyDataSetChanged
   * show up without a new adapter.
   */
  private List<LocaleItem> locales;
  private LocaleAdapter adapter;


  public static LocaleDialog newInstance() {

    return new LocaleDialog();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_select_locale, container, false);

    // DIALOG
    final ImageView iconImgView = (ImageView) v.findViewById(R.id.icon_popup_iv);
    iconImgView.setImageResource(R.drawable.ic_parametres_langues);

    ((TextView) v.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_locales_lbl_title));

    listView = (ListView) v.findViewById(R.id.locale_lv);
    locales = new ArrayList<>();
    adapter = new LocaleAdapter(getActivity(), R.layout.item_locale, locales);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions match list order because the adapter shows this list: tapping position 2 of
        // four rows leaves the flags false, false, true, false.
        int i = 0;
        for (LocaleItem l : locales) {

          if (i == position) {

            l.setIsSelected(true);
          } else {

            l.setIsSelected(false);
          }

          i++;
        }

        adapter.notifyDataSetChanged();
      }
    });

    // CLOSE
    View closeIb = v.findViewById(R.id.close_ib);
    closeIb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dismissAllowingStateLoss();
      }
    });

    // VALIDATE
    View validateBt = v.findViewById(R.id.validate_bt);
    validateBt.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The handler keeps running after dismissal, and the locales list is still readable.
        dismissAllowingStateLoss();

        Locale selectedLocale = null;
        // If several items are flagged, the last one wins; with none flagged, nothing is saved.
        for (LocaleItem l : locales) {

          if (l.isSelected()) {

            selectedLocale = l.getLocale();
          }
        }

        if (selectedLocale != null && listener != null) {

          // The locale is saved before the challenge update and the change callback run.
          LocaleSettings.saveLocale(selectedLocale);

          ChallengeManager.Companion.getInstance().updateChallenge();

          listener.onLocaleChanged();
        }
      }
    });

    return v;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    populateLocales(loader, (Cursor)data);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    return dialog;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    if (getActivity() == null) {
      return;
    }

    if (getActivity() instanceof TickListener) {
      listener = (TickListener) getActivity();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
  }

  @Override
  public void onStart() {
    super.onStart();

    // DATA
    Loader l = getActivity().getSupportLoaderManager().getLoader(1);
    // Uses id 1 in the activity's manager: a fresh loader when none exists, otherwise a restart so
    // the query runs again with this fragment as the callback.
    if (l == null) {
      getActivity().getSupportLoaderManager().initLoader(1, null, this);
    } else {
      getActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }

    // The loader is started before this check, so data is still loaded when the fragment is not
    // shown as a dialog.
    if (getDialog() == null) {

      return;
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int width = (int) (metrics.widthPixels * .85f);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setLayout(width, height);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The loader is the activity's; onStart starts it again.
    getActivity().getSupportLoaderManager().destroyLoader(1);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader cursorLoader = null;

    switch (id) {
      // Only id 1 is served; any other id throws.
      case 1:
        // No projection, selection or arguments, so this returns all columns of every locale row,
        // ordered by POSITION ascending.
        cursorLoader = new CursorLoader(getActivity(), Uri.parse(DatabaseContract.CONTENT_URI
            + "/locale"), null, null, null, "POSITION ASC");
        break;
      default:
        throw new UnsupportedOperationException("Unknown loader id: " + id);
    }

    return cursorLoader;
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Called when the loader's cursor is about to become invalid, so the shown rows are dropped.
    adapter.clear();
  }

  /**
   * Rebuilds the list from the cursor: each row's _id, ISO and LANGUAGE columns become a Locale,
   * and an item is preselected when its id equals the saved current locale's id. With current id 3
   * and rows 1, 2, 3, selectedIndex ends at 2; with no match it stays 0 and the list scrolls to
   * the top. A missing column makes getColumnIndexOrThrow throw.
   */
  public void populateLocales(Loader<Cursor> loader, Cursor cursor) {
    locales.clear();

    int i = 0;
    int selectedIndex = 0;

    while (cursor.moveToNext()) {
      Locale locale = new Locale(cursor.getInt(cursor
          .getColumnIndexOrThrow("_id")), cursor.getString(cursor
          .getColumnIndexOrThrow("ISO")), cursor.getString(cursor
          .getColumnIndexOrThrow("LANGUAGE")));

      LocaleItem item = new LocaleItem(locale,
          LocaleSettings.getCurrentLocale().getId() == locale.getId());

      if (item.isSelected()) {
        selectedIndex = i;
      }

      locales.add(item);

      i++;
    }

    adapter.notifyDataSetChanged();

    // Null until onCreateView has run.
    if (listView != null) {
      listView.smoothScrollToPosition(selectedIndex);
    }
  }
}
