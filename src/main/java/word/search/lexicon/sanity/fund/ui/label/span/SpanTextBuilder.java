/*
 * appendColored measures each part with a paint made from the text size, the screen density and
 * the part's own character styles, keeps the badge geometry in a TextLayout, and attaches a
 * BadgeSpan holding that layout over the appended range. The span later sizes and draws from that
 * stored layout, not from the view's paint, so setSpacing and setTextSize must be called before
 * the parts they should shape. build returns the live builder, so appending later changes text
 * already handed out.
 */
package word.search.lexicon.sanity.fund.ui.label.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import word.search.lexicon.sanity.fund.label.Margins;
import word.search.lexicon.sanity.fund.label.TextLayout;

/**
 * Builds text where each appended part sits on a rounded badge of its own colour. The part keeps
 * its own character styles (e.g. a white ForegroundColorSpan); spacing pads the badge inside and
 * separates it from the part before.
 */
public class SpanTextBuilder {
    private final Context context;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Pixels; 0 until setSpacing, giving badges with no padding and no gap.
     */
    private int spacing;
    /**
     * Pixels, passed to TextPaint.setTextSize; 0 until setTextSize.
     */
    private int textSize;

    public SpanTextBuilder(Context context) {
        this.context = context;
    }

    public SpanTextBuilder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public SpanTextBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SpanTextBuilder appendColored(CharSequence text, int color) {
        // A fresh paint per part, so one part's styles never carry into the next badge.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        if (text instanceof Spanned) {
            // Every CharacterStyle found in the part is applied to the whole paint, e.g. a bold or
            // colour span, so measuring and drawing use the same look.
            for (CharacterStyle style : ((Spanned) text).getSpans(0, text.length(), CharacterStyle.class)) {
                style.updateDrawState(paint);
            }
        }
        // Example: text 100 px wide, ascent -30, descent 8, spacing 10 give width 100 + 20 = 120
        // and height 38 + 10 = 48; the first badge gets start margin 0, later ones 10.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The badge is the text plus the spacing on the left and right and half of it above and
        // below; a badge after another one starts one spacing further.
        TextLayout layout = new TextLayout.Builder()
                .setPaint(paint)
                .setPaddingLeft(spacing)
                .setPaddingRight(spacing)
                .setPaddingTop(spacing / 2f)
                .setPaddingBottom(spacing / 2f)
                .setWidth((int) Math.ceil(paint.measureText(text, 0, text.length())) + 2 * spacing)
                .setHeight(fm.descent - fm.ascent + spacing)
                .setMargins(new Margins(spacing).setStart(builder.length() == 0 ? 0 : spacing))
                .build();
        // Taken before append, so the span covers exactly the new characters.
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later out of this badge.
        builder.setSpan(new BadgeSpan(layout, color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return builder;
    }

    /**
     * Replaces its range: the layout gives the reserved width and line metrics, and the badge is
     * drawn with the layout's paint instead of the paint passed in.
     */
    private static class BadgeSpan extends ReplacementSpan {
        private final TextLayout layout;
        private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeSpan(TextLayout layout, int color) {
            this.layout = layout;
            background.setColor(color);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is null when only the width is asked for.
            if (fm != null) {
                // The line grows to hold the badge.
                Paint.FontMetricsInt own = layout.getPaint().getFontMetricsInt();
                // With ascent -30, descent 8 and spacing 10, padding is 5 each side, so ascent and
                // top become -35, descent and bottom 13.
                fm.ascent = fm.top = own.ascent - (int) layout.getPaddingTop();
                fm.descent = fm.bottom = own.descent + (int) layout.getPaddingBottom();
            }
            // Reserved width is start margin plus badge width plus end margin.
            return layout.getMargins().getStart() + layout.getWidth() + layout.getMargins().getEnd();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            TextPaint textPaint = layout.getPaint();
            float left = x + layout.getMargins().getStart();
            // The badge top is the ascent above the baseline less the top padding, matching the
            // metrics set in getSize.
            float badgeTop = y + textPaint.getFontMetricsInt().ascent - layout.getPaddingTop();
            RectF badge = new RectF(left, badgeTop, left + layout.getWidth(), badgeTop + layout.getHeight());
            // A radius of half the height turns both ends into semicircles.
            canvas.drawRoundRect(badge, badge.height() / 2, badge.height() / 2, background);
            // Drawn after the left padding on the line's baseline with the layout's paint, so the
            // part's size and styles apply, not the view's.
            canvas.drawText(text, start, end, left + layout.getPaddingLeft(), y, textPaint);
        }
    }
}
