/*
 * Shows the levels of one pack in a grid, loaded from the content provider's level_progression
 * rows through a CursorLoader with id 1 held by the host activity's LoaderManager. The pack comes
 * from the arg_pack argument or from setPack, and either onStart or setPack then starts the
 * loader, whose query filters rows by the pack's id in POSITION order. When the cursor arrives,
 * parseLevels turns each row into a Level, the pack's level list is replaced with the result, and
 * the grid adapter is told to refresh. A host activity that implements the listener interfaces
 * receives the pack name as a title and each tapped level with its pack.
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
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.adapter.LevelAdapter;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.listener.LevelPackListener;
import word.search.lexicon.sanity.fund.listener.StringCallback;
import word.search.lexicon.sanity.fund.model.Level;
import word.search.lexicon.sanity.fund.model.Pack;

/**
 * Fragment showing the levels of a pack
 *
 * @see word.search.lexicon.sanity.fund.model.Level
 */
public class LevelListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                           AdapterView.OnItemClickListener {


    /**
     * Must be non-null whenever the loader starts, because onCreateLoader reads its id for the
     * query.
     */
    private Pack pack;
    /**
     * Created once in onCreate and passed to the adapter in onActivityCreated; parseLevels refills
     * this same object instead of replacing it.
     */
    private List<Level> levels;
    private GridView levelGrid;
    private ProgressBar progressBar;

    private LevelAdapter adapter;
    private LevelPackListener listener;
    private StringCallback titleCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levels = new ArrayList<>();
        // The fragment needs an arguments bundle even without arg_pack, since getArguments is
        // dereferenced; a missing key leaves pack null until setPack supplies it.
        if (getArguments().containsKey("arg_pack")) {
            pack = getArguments().getParcelable("arg_pack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_level, container, false);

        levelGrid = (GridView) rootView.findViewById(R.id.level_gv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loader_pb);
        // The title is reported here only if both the host callback and the pack exist; setPack
        // reports it again when the pack arrives later.
        if (titleCallback != null && pack != null) {
            titleCallback.onStringResult(pack.getName());
        }
        levelGrid.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new LevelAdapter(getActivity(), R.layout.item_level, levels);
        levelGrid.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a pack, setPack starts the loader.
        if (pack != null) startLoader();
    }

    @Override
    public void onAttach(Context context) {
        // Each host interface is optional: a host that does not implement one leaves the matching
        // field null.
        super.onAttach(context);
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof LevelPackListener) {
            listener = (LevelPackListener) getActivity();
        }
        if (getActivity() instanceof StringCallback) {
            titleCallback = (StringCallback) getActivity();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Level level = (Level) adapter.getItem(position);
        listener.onLevelPackChosen(level, pack);
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The progress bar stays visible until onLevelsLoaded hides it; startLoader always reaches
        // this method, since it calls initLoader only when no loader exists and restartLoader
        // otherwise.
        progressBar.setVisibility(View.VISIBLE);
        Loader<Cursor> loader;
        switch (id) {
            case 1:
                loader = new CursorLoader(getActivity(),
                        Uri.parse(DatabaseContract.CONTENT_URI + "/level_progression"),
                        null,
                        "PACK_ID = ?",
                        new String[]{String.valueOf(pack.getId())},
                        "POSITION ASC");
                break;
            default:
                throw new UnsupportedOperationException("Unknown loader id: " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onLevelsLoaded(loader, data);
    }

    /**
     * Loader callback for loading the levels of a pack
     */
    public void onLevelsLoaded(Loader<Cursor> loader, Cursor levels){
        parseLevels(levels);
        // The pack's levels are replaced rather than appended, so repeated loads for the same pack
        // do not duplicate entries.
        pack.clearLevels();
        pack.addLevels(this.levels);
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.clear();
    }

    public void startLoader() {
        // restartLoader runs a fresh query, so a pack switched through setPack is reloaded;
        // initLoader on an existing loader would only hand back its earlier data.
        Loader<Cursor> mLoader = getActivity().getSupportLoaderManager().getLoader(1);
        if (mLoader == null) {
            getActivity().getSupportLoaderManager().initLoader(1, null, this);
        }
        else {
            getActivity().getSupportLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * Transforms a returned cursor from Loader into the level list
     * @param levels Cursor with data for {@link Level}
     */
    public void parseLevels(Cursor levels){
        this.levels.clear();
        // 1-based position counter: the first row gets 1, the third gets 3.
        int position = 0;
        while (levels.moveToNext()) {
            position ++;
            Level level;
            level = new Level(
                    levels.getInt(levels.getColumnIndexOrThrow("_id")),
                    levels.getString(levels.getColumnIndexOrThrow("GRID")),
                    levels.getString(levels.getColumnIndexOrThrow("WORDS")),
                    levels.getInt(levels.getColumnIndexOrThrow("STATUS")),
                    levels.getInt(levels.getColumnIndexOrThrow("INDICATIONS")),
                    levels.getFloat(levels.getColumnIndexOrThrow("FIND_BY")),
                    levels.getString(levels.getColumnIndexOrThrow("SOLUTION")),
                    levels.getInt(levels.getColumnIndexOrThrow("SOLUTION_USED")) == 1
            );
            level.setPosition(position);
            // The first level is always made available, and each later one only when the level
            // added just before it is resolved. With resolved flags true, true, false, false,
            // levels 1 to 3 are made available and level 4 keeps the availability Level gave it.
            if(this.levels.size() == 0 || this.levels.size() > 0 && this.levels.get(this.levels.size() - 1).isResolved()) {
                level.setAvailable(true);
            }
            this.levels.add(level);
        }
    }

    /**
     * Switches to another pack at runtime: updates the title and reloads levels for the new pack
     * id.
     */
    public void setPack(Pack pack) {
        this.pack = pack;
        if(titleCallback != null) {
            titleCallback.onStringResult(this.pack.getName());
        }
        startLoader();
    }
}
