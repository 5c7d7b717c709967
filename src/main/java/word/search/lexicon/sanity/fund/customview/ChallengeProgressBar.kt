/*
 * Draws a rounded progress bar with a background, three dark segments and a filled part that has a
 * darker shadow strip along its bottom. separator1 and separator2 set the segment boundaries as
 * fractions of the inner width, and progress is the filled fraction of that width. While progress
 * is below 1, drawing is clipped to the union of the segments, so the fill shows gaps at the
 * separators. At exactly 1 it switches to the complete colours with no clipping. Bounds are
 * rebuilt in onSizeChanged and whenever progress or a separator is set, and getTooltipAnchor reads
 * the segment bounds to place tooltips.
 */
package word.search.lexicon.sanity.fund.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import word.search.lexicon.sanity.fund.ui.AppUtils

class ChallengeProgressBar : View {

    /**
     * Setting the same value does nothing. Any other value rebuilds the fill rectangle and
     * requests a redraw; for example, 0.5 fills half the inner width.
     */
    var progress : Float = 0.toFloat()
        set(progress) {
            if (field == progress)
                return
            field = progress
            updateProgressBounds()
            invalidate()
        }

    private var radius: Float = 0.toFloat()
    /**
     * Fraction of the inner width, measured from the bar's left edge, where segment 1 ends.
     * Setting it rebuilds the segment bounds and the clip path.
     */
    var separator1 : Float = 0.toFloat()
        set(separator) {
            field = separator
            updateSegmentPath()
        }

    /**
     * Fraction of the inner width, also measured from the bar's left edge rather than from
     * separator1, where segment 2 ends.
     */
    var separator2 : Float = 0.toFloat()
        set(separator) {
            field = separator
            updateSegmentPath()
        }

    /**
     * padding insets the segments and the fill inside the bar, in addition to the view's own
     * padding. depth is the height of the shadow strip under the fill.
     */
    private var padding : Float = 0.toFloat()
    private var depth : Float = 0.toFloat()
    private val barBounds = RectF()
    private val progressBounds = RectF()
    private val segment1Bounds = RectF()
    private val segment2Bounds = RectF()
    private val segment3Bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundColor = Color.parseColor("#587aa4")
    private val segmentColor = Color.parseColor("#142d4c")
    private val incompleteColor = Color.parseColor("#fc6d48")
    private val incompleteShadowColor = Color.parseColor("#803724")
    private val completeColor = Color.parseColor("#ffc800")
    private val completeShadowColor = Color.parseColor("#C09600")
    private val clipPath = Path()

    constructor(context: Context) : super(context) {
        initDimensions()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initDimensions()
    }

    private fun initDimensions() {
        padding = AppUtils.dpToPx(2f).toFloat()
        radius = AppUtils.dpToPx(8f).toFloat()
        depth = AppUtils.dpToPx(3f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        // main background
        paint.color = backgroundColor
        canvas.drawRoundRect(barBounds, radius, radius, paint)

        // segments
        paint.color = segmentColor
        // The segments are drawn and clipPath is applied only below full progress. The clip stays
        // in force for the rest of this onDraw, so both fill layers are cut into the segment
        // shapes.
        if (progress < 1) {
            canvas.drawRoundRect(segment1Bounds, radius, radius, paint)
            canvas.drawRoundRect(segment2Bounds, radius, radius, paint)
            canvas.drawRoundRect(segment3Bounds, radius, radius, paint)

            canvas.clipPath(clipPath)
        }

        // progress shadow
        if (progress == 1f) {
            paint.color = completeShadowColor
        } else {
            paint.color = incompleteShadowColor
        }
        canvas.drawRoundRect(progressBounds, radius, radius, paint)

        // progress main area
        if (progress == 1f) {
            paint.color = completeColor
        } else {
            paint.color = incompleteColor
        }
        // The main fill is drawn depth pixels shorter, which leaves the shadow beneath visible as
        // a bottom strip. The bottom is then restored so that progressBounds stays valid for the
        // next draw.
        progressBounds.bottom = progressBounds.bottom - depth
        canvas.drawRoundRect(progressBounds, radius, radius, paint)
        progressBounds.bottom = progressBounds.bottom + depth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        barBounds.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            w.toFloat() - paddingRight, h.toFloat() - paddingBottom
        )
        updateProgressBounds()
        updateSegmentPath()
    }

    private fun updateProgressBounds() {
        // The fill rectangle reaches one pixel past the segment inset on each side, and its right
        // edge is then scaled by progress. With left 10 and width 200, progress 0.25 puts the
        // right edge at 60.
        progressBounds.set(
            paddingLeft + padding - 1,
            paddingTop + padding - 1,
            width - padding + 1 - paddingRight,
            height - padding + 1 - paddingBottom
        )
        progressBounds.right = progressBounds.width() * progress + progressBounds.left
    }

    private fun updateSegmentPath() {
        clipPath.reset()

        segment1Bounds.set(
            paddingLeft + padding,
            paddingTop + padding,
            width - padding - paddingRight,
            height - padding - paddingBottom
        )

        segment2Bounds.set(segment1Bounds)
        segment3Bounds.set(segment1Bounds)

        // segment2Bounds still holds the full width here, so separator2 scales the whole bar. With
        // separator1 0.3, separator2 0.7 and width 100, the segments cover 0–30, 30–70 and 70–100
        // from the left. Segment 3 keeps the full right edge.
        segment1Bounds.right = segment1Bounds.left + separator1 * segment1Bounds.width()
        segment2Bounds.right = segment1Bounds.left + separator2 * segment2Bounds.width()
        segment2Bounds.left = segment1Bounds.right
        segment3Bounds.left = segment2Bounds.right

        val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

        clipPath.addRoundRect(segment1Bounds, radii, Path.Direction.CW)
        clipPath.addRoundRect(segment2Bounds, radii, Path.Direction.CW)
        clipPath.addRoundRect(segment3Bounds, radii, Path.Direction.CW)
    }

    fun getTooltipAnchor(tooltipPosition: TooltipPosition): FloatArray {
        val x = when (tooltipPosition) {
            TooltipPosition.POSITION_1 -> segment1Bounds.right
            TooltipPosition.POSITION_2 -> segment2Bounds.right
            TooltipPosition.POSITION_3 -> segment3Bounds.right
            else -> 0f
        }

        // Returns the anchor in parent coordinates. x is the view's x plus the chosen segment's
        // right edge, and y sits one corner radius above the inner bottom.
        return floatArrayOf(this.x + x, y + this.height - paddingBottom - padding - radius)
    }

    enum class TooltipPosition {
        POSITION_1,
        POSITION_2,
        POSITION_3
    }

    companion object
}
