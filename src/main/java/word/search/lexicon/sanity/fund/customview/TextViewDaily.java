/*
 * Roboto Slab Bold text view that paints a filled yellow arch behind its text on every draw, then
 * lets the superclass draw the text over it.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import word.search.lexicon.sanity.fund.R;

public class TextViewDaily extends TextViewRobotoSlabBold {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path;

    public TextViewDaily(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewDaily(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint.setColor(getResources().getColor(R.color.yellow));
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        path.reset();
        path.moveTo(-canvas.getHeight(), canvas.getHeight());
        // Quadratic curve from (-h, h) through control (w/2, -2h/3) to (w + h, h); the fill closes
        // it along the bottom edge. With w 300 and h 60 the control is (150, -40) and the arch top
        // sits at y = 10. Integer division truncates, e.g. h 50 gives -33.
        path.quadTo(canvas.getWidth() / 2, -canvas.getHeight() * 2 / 3, canvas.getWidth() + canvas.getHeight(), canvas.getHeight());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
