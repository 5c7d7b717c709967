/*
 * Gives an image button press feedback by tinting its image, or its background when it has no
 * image, with a darkening color filter while a touch is down on it. The tint is applied on
 * ACTION_DOWN. It is cleared on release, on cancel, or when a move leaves the bounds captured at
 * the down event. The event is then always passed to the superclass, so normal click handling
 * still runs.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ImageButton which adds a transparent background if none is set, resets the
 * padding to 0 and darkens its drawable (or background) while pressed.
 */
public class ImageButtonAutoBackground extends AppCompatImageButton {

    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN and compared against later moves.
     */
    private Rect pressedBounds;
    /**
     * Multiplies each color channel by the light gray component 0xCC/0xFF, so a full 255 channel
     * becomes 204; protected so subclasses can swap the tint.
     */
    protected ColorFilter pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);

    public ImageButtonAutoBackground(Context context) {
        super(context);
        setupDefaults();
    }

    public ImageButtonAutoBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDefaults();
    }

    public ImageButtonAutoBackground(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        setupDefaults();
    }

    /**
     * Sets a transparent background if none is set and sets the padding to 0.
     */
    private void setupDefaults() {
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The drawable takes precedence over the background; disabled buttons get no tint.
            if ((getDrawable() != null) && (isEnabled())) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressedBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        getDrawable().setColorFilter(pressedFilter);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to this view, so adding getLeft and
                        // getTop puts them in the same parent space as pressedBounds. Once the
                        // finger leaves, the tint is cleared and is not restored if it returns.
                        if (!pressedBounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            getDrawable().clearColorFilter();
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;
                    default:
                        break;
                }
            } else if ((getBackground() != null) && (isEnabled())) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressedBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        getBackground().setColorFilter(pressedFilter);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        getBackground().clearColorFilter();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!pressedBounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            getBackground().clearColorFilter();
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        getBackground().clearColorFilter();
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * If the parent view is already pressed, the own pressed state is left
     * unchanged.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
