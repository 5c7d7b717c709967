/*
 * Draws a square grid of strings as a preview, each string centered in its cell. setGrid stores
 * the rows and picks a font size from the grid size. onSizeChanged derives the content area from
 * the view size and padding, and onDraw divides that area into gridSize by gridSize cells.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.ui.TypefaceCache;

public class PreviewGrid extends View {

    private Paint textPaint;
    private Rect textBounds;
    /**
     * contentHeight and contentWidth are the area left for cells after padding; gridSize is the
     * row count and also serves as the column count.
     */
    private int gridSize, contentHeight, contentWidth;
    private String[][] grid;
    private int viewWidth, viewHeight;
    private float padding;

    public PreviewGrid(Context context) {
        super(context);
        init();
    }

    public PreviewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.text_on_white));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(TypefaceCache.loadTypeface(getContext(), "font/Questrial-Regular.ttf"));
        textBounds = new Rect();
        padding = getResources().getDimension(R.dimen.spacing_4);
    }

    /**
     * grid must be non-null. Sizes 2 to 7 have font dimensions; any other size leaves the text
     * size at 0.
     */
    public void setGrid(String[][] grid) {
        this.grid = grid;
        gridSize = grid.length;

        float fontSize = 0;
        if (gridSize == 2) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_2);
        } else if (gridSize == 3) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_3);
        } else if (gridSize == 4) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_4);
        } else if (gridSize == 5) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_5);
        } else if (gridSize == 6) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_6);
        } else if (gridSize == 7) {
            fontSize = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_7);
        }

        textPaint.setTextSize(fontSize);
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (grid == null) {
            return;
        }

        for (int i = 0; i < grid.length; i++) {
            String[] strings = grid[i];
            for (int j = 0; j < strings.length; j++) {
                String item = strings[j];
                textPaint.getTextBounds(item, 0, item.length(), textBounds);
                // x centers the text in column j. With contentWidth 300, gridSize 3, text width 20
                // and padding 8, column 1 gives 50 - 10 + 100 + 8 = 148. y adds half the text
                // height to the cell center, placing the baseline so the glyph box is vertically
                // centered.
                canvas.drawText(item,
                        (contentWidth / (float) gridSize) / 2 - textBounds.width() / 2.0f + j * (contentWidth / (float) gridSize) + padding,
                        (contentHeight / (float) gridSize) / 2 + textBounds.height() / 2.0f + i * (contentHeight / (float) gridSize) + padding, textPaint);
            }
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Besides the top and bottom padding, the height also gives up a spacing_7 strip. Adding
        // 0.5 before the int cast rounds to the nearest pixel.
        contentHeight = (int) (viewHeight - getResources().getDimension(R.dimen.spacing_7) - 2.0f * padding + 0.5f);
        contentWidth = (int) (viewWidth - 2.0f * padding + 0.5f);
    }
}
