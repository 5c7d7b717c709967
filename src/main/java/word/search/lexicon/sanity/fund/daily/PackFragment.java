/*
 * Lists the current locale's packs in a ListView fed by a CursorLoader on the pack content URI,
 * and hands a tapped pack to the host activity. The packs list is made once in onCreate and
 * wrapped by the adapter; onLoadFinished refills it in place and notifies the adapter, so the
 * adapter must be built on that same list. onStart restarts loader 2 each time, so resolved counts
 * and unlock state are fresh after coming back, and sets the title when the host takes it.
 * onAttach picks up both host callbacks; clicks need the host to implement PackListener.
 */
package word.search.lexicon.sanity.fund.daily;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.PackAdapter;
import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.database.inserter.PackInserter;
import word.search.lexicon.sanity.fund.listener.PackListener;
import word.search.lexicon.sanity.fund.listener.StringCallback;
import word.search.lexicon.sanity.fund.model.Pack;

/**
 * Fragment showing the packs of the current locale
 *
 * @see word.search.lexicon.sanity.fund.model.Pack
 */
public class PackFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                      AdapterView.OnItemClickListener {

    /**
     * Each element added here is a Pack; onItemClick casts adapter items back to Pack.
     */
    private List<Object> packs;
    private PackAdapter adapter;
    /**
     * Set in onAttach only when the host activity implements PackListener.
     */
    private PackListener listener;
    private StringCallback titleCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before onCreateView, so a re-created view builds its adapter over this same list.
        packs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pack, container, false);

        ListView packList = (ListView) rootView.findViewById(R.id.pack_list);
        // Wraps packs directly, so refilling packs and calling notifyDataSetChanged updates the
        // rows.
        adapter = new PackAdapter(getActivity(), R.layout.item_pack, packs);
        packList.setAdapter(adapter);
        packList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again when the pack list comes back from the level list or from a game.
        if (titleCallback != null) {
            titleCallback.onStringResult(getString(R.string.pack_lbl_title));
        }
        // The fragment's own loaders: the activity's loader 1 belongs to LevelListFragment.
        getLoaderManager().restartLoader(2, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are optional host interfaces; when the host lacks StringCallback, titleCallback
        // stays null and onStart skips the title.
        if (getActivity() instanceof PackListener) {
            listener = (PackListener) getActivity();
        }
        if (getActivity() instanceof StringCallback) {
            titleCallback = (StringCallback) getActivity();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter, which holds the same Pack objects as packs.
        listener.onPackSelected((Pack) adapter.getItem(position));
    }

    /**
     * The first arg, 1, is the LP.STATUS counted as resolved; the second is the current locale's
     * id for P.LOCALE_ID. A pack with 10 levels, 4 of them with status 1, gives
     * COUNT_LEVEL_BY_PACK_RESOLVED 4 and COUNT_LEVEL_BY_PACK 10. Rows come ordered by position,
     * which onLoadFinished needs to treat the first row as the first pack.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same query as the home screen's pack loader.
        return new CursorLoader(getActivity(), Uri.parse(DatabaseContract.CONTENT_URI + "/pack"), new String[]{"P._id", "NAME", "SIZE", "POINTS", "POSITION", "STATUS", "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK_RESOLVED"
                , "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"}, "P.LOCALE_ID = ? ", new String[]{String.valueOf(1), String.valueOf(LocaleSettings.getCurrentLocale().getId())}, "P.POSITION ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cleared first because each delivery carries the full result set, and onStart restarts
        // the loader.
        packs.clear();
        // The cursor starts before its first row, so moveToNext visits every row.
        while (data.moveToNext()) {
            Pack pack = PackInserter.fromCursor(data);
            // The total comes from the COUNT_LEVEL_BY_PACK subquery alias.
            pack.setCountLevelInPack(data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));
            // A pack is unlocked once it has a progression row (STATUS not null); the first always.
            pack.setAvailable(packs.isEmpty() || !data.isNull(data.getColumnIndexOrThrow("STATUS")));
            // packs.isEmpty() is checked before this add, so only the first row gets the free
            // unlock: rows with STATUS null, 1, null give available, available, locked.
            packs.add(pack);
        }
        // One notify after the loop redraws the list once for the whole batch.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the adapter when the cursor is released; the next onLoadFinished refills packs.
        adapter.clear();
    }
}
