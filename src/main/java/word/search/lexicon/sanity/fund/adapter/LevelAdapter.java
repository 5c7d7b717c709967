/*
 * Renders each Level as a row with its numbered title and a PreviewGrid of its grid, and dims
 * levels that are not available. Rows reuse recycled views through a LevelHolder stored in the
 * view's tag. getPosition is answered by a linear equals search over the same list given to the
 * ArrayAdapter.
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
import word.search.lexicon.sanity.fund.customview.PreviewGrid;
import word.search.lexicon.sanity.fund.model.Level;

/**
 * Custom adapter for the levels selector.
 */
public class LevelAdapter extends ArrayAdapter<Level> {

	private List<Level> levels;
	private int layoutRes;

	public LevelAdapter(Context context, int layoutRes,
	                    List<Level> levels) {
		super(context, layoutRes, levels);
		this.levels = levels;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getPosition(Level level) {
		return indexOfLevel(level);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LevelHolder levelHolder;

		if (convertView == null) {
			convertView = ((Activity) getContext()).getLayoutInflater()
					.inflate(layoutRes, null);

			levelHolder = new LevelHolder();
			levelHolder.levelText = (TextView) convertView
					.findViewById(R.id.level_tv);
			levelHolder.gridView = (PreviewGrid) convertView
					.findViewById(R.id.preview_grid);

			convertView.setTag(levelHolder);
		} else {
			levelHolder = (LevelHolder) convertView.getTag();
		}

		// The title format is filled with the level's own getPosition value, not with the list
		// index.
		levelHolder.levelText.setText(getContext().getString(R.string.levels_lbl_title_format, getItem(position).getPosition()));
		levelHolder.gridView.setGrid(getItem(position).getGrid());


		// Alpha is set in both branches because a recycled view may still carry the previous row's
		// dimming.
		if (!getItem(position).isAvailable()) {
			com.nineoldandroids.view.ViewHelper.setAlpha(convertView, 0.5f);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(convertView, 1.0f);
		}

		return convertView;
	}

	/**
	 * Returns the first index whose level equals the argument; when none matches it returns the
	 * list size, not -1, so callers must compare the result against the size.
	 */
	public int indexOfLevel(Level inLevel) {
		int size = levels.size();

		for (int i = 0; i < size; i++) {
			Level level = levels.get(i);

			if (level.equals(inLevel)) {
				return i;
			}
		}

		return size;
	}

	/**
	 * View holder for level items.
	 */
	static class LevelHolder {
		/**
		 * Found once when a row is inflated and reused when that row is recycled.
		 */
		public TextView levelText;
		public PreviewGrid gridView;
	}
}
