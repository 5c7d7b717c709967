/*
 * Draws a circular wheel split into equal sectors, one per WheelItem, each showing a count string
 * and an optional bitmap, and spins it with a property animation. init reads the sizes, colors and
 * item list from XML attributes. onDraw paints the wheel from those fields. spin picks a random
 * index, rotates the whole view so that item's sector ends pointing straight down, then marks it
 * selected and reports it to a SpinListener. selectedIndex and actions are shared by onDraw, spin
 * and the setters, and each setter calls invalidate so the next frame shows the change.
 */
package word.search.lexicon.sanity.fund.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.AppPrefs;
import word.search.lexicon.sanity.fund.gutils.IterUtil;
import word.search.lexicon.sanity.fund.ui.TypefaceCache;

@SuppressWarnings("deprecation")
public class WheelView extends View {

	/**
	 * radius is both the circle's radius and its center coordinate, because onDraw centers every
	 * circle at (radius, radius) from the view's top-left corner.
	 */
	private int radius, innerRadius, strokeWidth;
	private Paint fillPaint, centerPaint, innerRingPaint, emptySectorPaint,
			selectedSectorPaint, borderPaint, itemPaint, selectedItemPaint,
			textPaint, selectedTextPaint;

	private List<WheelItem> actions;

	/**
	 * Degrees per item, or 0 when there are no actions.
	 */
	private float sectorAngle;

	/**
	 * -1 means no sector is highlighted.
	 */
	private int selectedIndex = -1;
	private RectF arcBounds;

	private boolean showText;
	private int textMargin, imageMargin;
	private Rect textBounds = new Rect();
	private Random random = new Random();

	public WheelView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WheelView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Everything is read only when attrs is non-null; without attributes, paints and actions stay
	 * null.
	 */
	private void init(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		if (null != attrs) {
			final TypedArray styledAttrs = context.obtainStyledAttributes(
					attrs, R.styleable.WheelView, defStyleAttr, defStyleRes);

			radius = styledAttrs.getDimensionPixelSize(R.styleable.WheelView_wheel_radius, 0);
			arcBounds = new RectF(0, 0, radius * 2F, radius * 2F);
			innerRadius = styledAttrs.getDimensionPixelSize(R.styleable.WheelView_wheel_inner_radius, 0);
			showText = styledAttrs.getBoolean(R.styleable.WheelView_wheel_show_text, true);
			textMargin = styledAttrs.getDimensionPixelOffset(R.styleable.WheelView_wheel_text_margin, 0);
			// The image margin defaults to half the text margin, e.g. a 20px text margin gives a
			// 10px gap between image and text.
			imageMargin = styledAttrs.getDimensionPixelOffset(R.styleable.WheelView_wheel_image_margin, textMargin / 2);

			// Falls back to R.array.wheel_actions; each entry is itself a typed-array resource
			// that WheelItem decodes.
			int actionsResId = styledAttrs.getResourceId(R.styleable.WheelView_wheel_actions,
					R.array.wheel_actions);
			// In the layout editor the items are skipped, leaving actions null so onDraw draws
			// nothing.
			if (actionsResId != 0 && !isInEditMode()) {
				actions = new ArrayList<WheelItem>();
				TypedArray actionsArray = context.getResources()
						.obtainTypedArray(actionsResId);
				for (int i = 0; i < actionsArray.length(); i++) {
					actions.add(new WheelItem(context, actionsArray
							.getResourceId(i, 0)));
				}
				actionsArray.recycle();
			}
			// Must run after actions is filled so sectorAngle matches the loaded item count.
			updateSectorAngle();

			strokeWidth = styledAttrs.getDimensionPixelSize(R.styleable.WheelView_wheel_stroke_width, 0);

			int borderColor = styledAttrs.getColor(R.styleable.WheelView_wheel_border_color, 0);
			int wheelFillColor = styledAttrs.getColor(R.styleable.WheelView_wheel_fill_color, 0);
			// Inner ring color, center fill and text color each fall back to another attribute's
			// color when unset.
			int secondaryBorder = styledAttrs.getColor(R.styleable.WheelView_wheel_inner_ring_color, borderColor);
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(wheelFillColor);

			int centerFillColor = styledAttrs.getColor(R.styleable.WheelView_wheel_center_fill_color, wheelFillColor);
			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(centerFillColor);

			emptySectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			emptySectorPaint.setColor(ContextCompat.getColor(getContext(),
					R.color.btn_main_light));
			selectedSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectedSectorPaint.setColor(ContextCompat.getColor(getContext(),
					R.color.yellow));

			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(strokeWidth);

			innerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			innerRingPaint.setStyle(Paint.Style.STROKE);
			innerRingPaint.setColor(secondaryBorder);
			innerRingPaint.setStrokeWidth(strokeWidth);

			itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectedItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// SRC_ATOP repaints every visible pixel of an item bitmap in the wheel fill color, so
			// the icon contrasts with the highlighted sector.
			selectedItemPaint.setColorFilter(new PorterDuffColorFilter(
					wheelFillColor, PorterDuff.Mode.SRC_ATOP));

			String textFontName = styledAttrs.getString(R.styleable.WheelView_wheel_text_font);
			float textSize = styledAttrs.getDimension(R.styleable.WheelView_wheel_text_size, 0);
			int textColor = styledAttrs.getColor(R.styleable.WheelView_wheel_text_color, borderColor);
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);
			// The font attribute is a bare file name, resolved under font/ with a .ttf extension.
			Typeface typeface = TypefaceCache.loadTypeface(context, "font/"
					+ textFontName + ".ttf");
			textPaint.setTypeface(typeface);
			textPaint.setColor(textColor);

			selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Copies size, typeface and color, then swaps only the color for the fill color.
			selectedTextPaint.set(textPaint);
			selectedTextPaint.setColor(wheelFillColor);

			styledAttrs.recycle();
		}
	}

	private void updateSectorAngle() {
		// For example, 8 actions give 45 degrees per sector.
		sectorAngle = IterUtil.isEmpty(actions) ? 0 : 360F / actions.size();
	}

	public void setActions(List<WheelItem> actions) {
		this.actions = actions;
		updateSectorAngle();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (IterUtil.isEmpty(actions)) {
			return;
		}

		// The border circle is inset by half the stroke so the stroke stays inside the fill circle
		// instead of being clipped at the view edge.
		canvas.drawCircle(radius, radius, radius, fillPaint);
		canvas.drawCircle(radius, radius, radius - strokeWidth / 2, borderPaint);

		// Each item turns the canvas by a full sectorAngle in two halves, so the saved state is
		// restored once after the loop.
		canvas.save();
		// Items are laid out clockwise from the bottom, starting with the last one, because canvas
		// angle 90 points straight down and positive rotation is clockwise.
		for (int i = actions.size() - 1; i >= 0; i--) {
			boolean isSelected = selectedIndex == i;
			WheelItem action = actions.get(i);

			// draw a line separating actions
			canvas.drawLine(radius, radius + innerRadius + strokeWidth / 2,
					radius, radius * 2, borderPaint);

			// draw the background of selected action
			if (isSelected) {
				// Sweeps one sector clockwise from the bottom before the half rotation, so it
				// covers exactly this item's slice; a zero count uses the empty color.
				canvas.drawArc(arcBounds, 90, sectorAngle, true,
						action.getCount() == 0 ? emptySectorPaint
								: selectedSectorPaint);
			}
			// The first half-step puts the slice's center line at the bottom, where text and image
			// are drawn centered.
			canvas.rotate(sectorAngle / 2, radius, radius);

			int drawnTextHeight = 0;
			if (showText) {
				String wheelTextResult = getResources().getString(
						R.string.wheel_quadrant_text, action.getCount());
				Paint currentTextPaint = isSelected ? selectedTextPaint
						: textPaint;
				currentTextPaint.getTextBounds(wheelTextResult, 0,
						wheelTextResult.length(), textBounds);
				int drawnTextLength = (int) currentTextPaint
						.measureText(wheelTextResult);
				drawnTextHeight = textBounds.height();
				// The text baseline sits textMargin above the outer edge, and x subtracts half the
				// measured width to center it.
				canvas.drawText(wheelTextResult, radius - drawnTextLength / 2,
						(radius * 2) - textMargin, currentTextPaint);
			}

			Bitmap actionImage;
			if ((actionImage = action.getBitmap()) != null) {
				int itemBitmapWidth = actionImage.getWidth();
				int itemBitmapHeight = actionImage.getHeight();
				// The bitmap's top is stacked above the text: outer edge minus text margin, text
				// height, image margin and bitmap height.
				canvas.drawBitmap(actionImage, radius - itemBitmapWidth / 2,
						radius * 2 - textMargin - drawnTextHeight - imageMargin
								- itemBitmapHeight,
						isSelected ? selectedItemPaint : itemPaint);
			}

			canvas.rotate(sectorAngle / 2, radius, radius);
		}
		canvas.restore();

		// The inner ring is drawn after restore so it covers the inner ends of the separators and
		// sectors.
		canvas.drawCircle(radius, radius, innerRadius, innerRingPaint);
		canvas.drawCircle(radius, radius, innerRadius - strokeWidth / 2,
				centerPaint);

	}

	/**
	 * Returns an unstarted animator, or null when there are no actions; the caller must start it.
	 */
	public Animator spin(final SpinListener listener) {
		if (IterUtil.isEmpty(actions)) {
			return null;
		}

		final int index;
		// For the first few launches the result is limited to indexes 0 to 3.
		if (AppPrefs.getWheelLaunchedCount() <= 3) {
			index = random.nextInt(4);
		} else {
			index = random.nextInt(actions.size());
		}

		// Four full turns plus (index + 0.5) sectors. Item index has its slice center at 90 +
		// (size - 1 - index + 0.5) * sectorAngle, so adding (index + 0.5) * sectorAngle reaches 90
		// + 360, straight down. With 8 items and index 2 the target is 1440 + 112.5 = 1552.5
		// degrees.
		Animator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation",
				0.0F, 360 * 4 + (index + 0.5F) * sectorAngle);
		rotationAnimator.setDuration(3000);
		rotationAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
		rotationAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				setSelectedIndex(-1);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The highlight is set before the listener runs, so the item already shows as
				// selected.
				setSelectedIndex(index);
				if (null != listener) {
					listener.onSpinFinished(actions.get(index));
				}
			}
		});
		return rotationAnimator;
	}

	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
		invalidate();
	}

	/**
	 * One wheel entry, read from a typed array whose element 0 is the count and element 1 the
	 * image.
	 */
	public static class WheelItem {

		private Bitmap bitmap;
		private int count;

		public WheelItem(Context context, int resId) {
			TypedArray array = context.getResources().obtainTypedArray(resId);

			this.count = array.getInt(0, 0);
			Drawable drawable = array.getDrawable(1);
			// Only BitmapDrawable images are kept; any other drawable leaves bitmap null, and
			// onDraw then draws no image.
			if (drawable instanceof BitmapDrawable) {
				this.bitmap = ((BitmapDrawable) drawable).getBitmap();
			}

			array.recycle();
		}

		public int getCount() {
			return count;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	/**
	 * Receives the chosen item once the spin animation ends.
	 */
	public interface SpinListener {

		void onSpinFinished(WheelItem item);
	}
}
