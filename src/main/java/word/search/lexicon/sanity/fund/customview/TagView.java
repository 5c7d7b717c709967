/*
 * A FrameLayout that shows one word-list entry as three overlapping children: a round numbered
 * badge at the top left, a rounded word label, and a letter-count label at the right. setTag must
 * run before the hint methods or onMeasure give meaningful results. It colours the parts from
 * colorIndex, measures the word label for every number of revealed letters, stores those widths in
 * sizeForEachCase, and fixes the label at the widest width so the tag keeps one width as letters
 * appear. setFind switches between the found look (full word, white background, coloured text) and
 * the hidden look (bullets, grey). hintCount drives updateHintText, which reveals letters in order
 * and re-centres the text using the stored widths.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.log.AppLog;

import word.search.lexicon.sanity.fund.R;

@SuppressWarnings("unused")
public class TagView extends FrameLayout {

    /**
     * The word shown. setFind and updateHintText both call word.length(), so setTag must have set
     * it before either runs.
     */
    String word;
    /**
     * Whether the tag is in the found state; set by setTag and setFind.
     */
    boolean find;
    /**
     * Values 1 to 9 pick one of the tag_1 to tag_9 colours and are shown as the badge text; other
     * values keep the badge's current fill.
     */
    int colorIndex;
    /**
     * Widest width measured in setTag across all reveal states, including the count label's width
     * for partly hidden forms. It is reset to 0 at the start of each setTag, becomes the word
     * label's width, and is read by onMeasure and updateHintText.
     */
    int biggerWidth;
    TextView wordView;
    /**
     * Shows the word length as "(n)" at the right edge while letters are hidden.
     */
    TextView countView;
    /**
     * Round badge drawn over the top left of the word label.
     */
    TextView numberView;
    /**
     * Number of leading letters revealed by updateHintText; only the three hint methods change it,
     * and setTag does not reset it.
     */
    int hintCount;

    /**
     * Maps a count of revealed letters (0 to word length) to the word label's measured width for
     * that form; filled by setTag and read by updateHintText.
     */
    private SparseArray<Integer> sizeForEachCase;

    /**
     * Both constructors build the same three children through setupViews.
     */
    public TagView(Context context) {
        super(context);
        setupViews();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Creates the badge, word label and count label with their shapes, sizes and positions; the
     * colours for a given word come later from setTag.
     */
    private void setupViews() {
        sizeForEachCase = new SparseArray<>();
        GradientDrawable numberShape = new GradientDrawable();
        numberShape.setShape(GradientDrawable.OVAL);
        // The badge stroke starts in the unfound background colour, and setTag and setFind turn it
        // white for found words. Adding 0.5f before the int cast rounds the pixel size to the
        // nearest whole pixel, e.g. 2.6 becomes 3; the other size conversions here do the same.
        numberShape.setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), getResources().getColor(R.color.tag_bg_unfinded));
        numberView = new TextViewRobotoSlabBold(getContext());
        // colorIndex is still 0 at this point, so the badge reads "0" until setTag sets the real
        // index.
        numberView.setText(String.valueOf(colorIndex));
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        numberView.setTextColor(Color.WHITE);
        ViewCompat.setBackground(numberView, numberShape);
        numberView.setGravity(Gravity.CENTER);
        // A fixed square of tag_size_number on each side, pinned top left with a top margin, so it
        // overlaps the start of the word label.
        LayoutParams numberLayoutParams = new LayoutParams((int) (getResources().getDimension(R.dimen.tag_size_number) + 0.5f), (int) (getResources().getDimension(R.dimen.tag_size_number) + 0.5f));
        numberLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        numberLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.tag_margin_top_number) + 0.5f);
        numberView.setLayoutParams(numberLayoutParams);


        GradientDrawable wordShape = new GradientDrawable();
        wordShape.setShape(GradientDrawable.RECTANGLE);
        wordShape.setCornerRadius(getResources().getDimension(R.dimen.spacing_8));
        wordShape.setColor(getResources().getColor(R.color.tag_bg_unfinded));
        wordView = new TextViewQuestrialRegular(getContext());
        wordView.setText("");
        // Left padding is spacing_16 + spacing_2 and right padding is spacing_4; updateHintText
        // and setFind replace this padding later.
        wordView.setPadding((int) (getResources().getDimension(R.dimen.spacing_16) + getResources().getDimension(R.dimen.spacing_2) + 0.5f),
                0, (int) (getResources().getDimension(R.dimen.spacing_4) + 0.5f), 0);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_24));
        ViewCompat.setBackground(wordView, wordShape);
        wordView.setGravity(Gravity.LEFT | Gravity.CENTER);
        // Width starts as WRAP_CONTENT and setTag replaces it with biggerWidth; the height is
        // fixed at tag_height_word.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (getResources().getDimension(R.dimen.tag_height_word) + 0.5f));
        layoutParams.gravity = Gravity.LEFT;
        // This spacing_16 left margin is the amount setTag adds to biggerWidth in its return
        // value.
        layoutParams.leftMargin = (int) (getResources().getDimension(R.dimen.spacing_16) + 0.5f);
        wordView.setLayoutParams(layoutParams);

        countView = new TextViewQuestrialRegular(getContext());
        countView.setTextColor(Color.parseColor("#99BDE6"));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        countView.setPadding(0, 0, (int) (getResources().getDimension(R.dimen.spacing_8) + 0.5f), 0);
        countView.setGravity(Gravity.RIGHT | Gravity.CENTER);
        // The count label wraps its text and sits at the right edge, vertically centred.
        LayoutParams countLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        countView.setLayoutParams(countLayoutParams);

        // FrameLayout draws children in the order they were added, so the badge is drawn over the
        // word label and the count label over both.
        addView(wordView);
        addView(numberView);
        addView(countView);
    }

    /**
     * Set up the tag based off the provided word and colour
     *
     * @param word       The word to set the tags text as.
     * @param find       Sets if the word has been found or not
     * @param countHint  The number of revealed letters to show while the word is not found
     * @param colorIndex The colour index for the icon.
     */
    public int setTag(String word, boolean find, int countHint, int colorIndex) {
        // Stores the state that setFind and the hint methods read later, and resets biggerWidth so
        // the loop below recomputes it for this word.
        this.word = word;
        this.find = find;
        this.colorIndex = colorIndex;
        biggerWidth = 0;

        // The badge text is the colour index, and the count label shows the length, e.g. "(5)" for
        // a five-letter word.
        numberView.setText(String.valueOf(colorIndex));
        countView.setText(String.format("(%d)", word.length()));
        // Each case fills the badge with its colour. A found word also gets that colour as text, a
        // white badge stroke and a white label background. Indexes outside 1 to 9 leave the badge
        // fill as it was.
        switch (this.colorIndex) {
            case 1:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_1));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_1));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 2:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_2));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_2));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 3:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_3));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_3));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 4:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_4));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_4));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 5:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_5));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_5));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 6:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_6));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_6));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 7:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_7));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_7));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 8:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_8));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_8));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
            case 9:
                ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_9));
                if (this.find) {
                    wordView.setTextColor(getResources().getColor(R.color.tag_9));
                    ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
                    ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
                }
                break;
        }
        // Unfound words get the grey text colour whatever the index; this path does not touch the
        // label background or the stroke.
        if (!this.find)
            wordView.setTextColor(getResources().getColor(R.color.tag_unfinded));

        // These padding totals are passed as used space when the children are measured in the
        // loop.
        final int hpadding = getPaddingLeft() + getPaddingRight();
        final int vpadding = getPaddingTop() + getPaddingBottom();

        // Measure every partially revealed form of the word and keep the widest
        String result = word;
        // Reused buffer, cleared at the top of each pass.
        StringBuilder form = new StringBuilder(word.length());
        // Runs length + 1 times, from zero revealed letters to the whole word. For "CAT" the forms
        // are "• • •", "C • •", "CA •" and "CAT": each hidden letter is a bullet, and every bullet
        // except one at index 0 gets a space before it.
        for (int countLettersInResponse = 0; countLettersInResponse <= word.length(); countLettersInResponse++) {
            form.delete(0, form.length());
            for (int j = 0; j < countLettersInResponse; j++)
                form.append(word.charAt(j));
            for (int dotIndex = countLettersInResponse; dotIndex < word.length(); dotIndex++) {
                if (dotIndex != 0)
                    form.append(" ");
                form.append("\u2022");
            }
            // The form matching countHint becomes the text shown while unfound. If the word is
            // found, or countHint is outside 0 to length, the plain word is kept.
            if (!this.find && countHint == countLettersInResponse) {
                result = form.toString();
            }
            // The text is set here only so the label can be measured; the final text is set after
            // the loop.
            wordView.setText(form.toString());
            measureChildWithMargins(wordView, LayoutParams.WRAP_CONTENT, hpadding, LayoutParams.WRAP_CONTENT, vpadding);
            measureChildWithMargins(countView, LayoutParams.WRAP_CONTENT, hpadding, LayoutParams.WRAP_CONTENT, vpadding);
            AppLog.d("countLettersInResponse: " + countLettersInResponse + " - mWordTextView.getMeasuredWidth(): " + wordView.getMeasuredWidth());
            // Stores the label width alone, without the count label, so updateHintText can centre
            // the partial text with it.
            sizeForEachCase.put(countLettersInResponse, wordView.getMeasuredWidth());

            int wordWidth;

            // Partly hidden forms show the count label beside them, so its width is added; the
            // full form has no count label. Example for "CAT": label widths 90, 110 and 120 plus a
            // count width of 30 give 120, 140 and 150, the full word gives 100, so biggerWidth
            // ends at 150.
            if (countLettersInResponse < word.length()) {
                wordWidth = wordView.getMeasuredWidth() + countView.getMeasuredWidth();
                AppLog.d("1 - wordWidth: " + wordWidth + " -- " + form.toString());
            } else {
                wordWidth = wordView.getMeasuredWidth();
                AppLog.d("2 - wordWidth: " + wordWidth + " -- " + form.toString());
            }


            if (wordWidth > biggerWidth) biggerWidth = wordWidth;
        }
        // Shows the chosen form and fixes the label at the widest width, so later reveals keep the
        // same label width.
        wordView.setText(result);
        LayoutParams params = (LayoutParams) wordView.getLayoutParams();
        params.width = biggerWidth;
        wordView.setLayoutParams(params);

        // Pins the count label to its last measured size.
        params = (LayoutParams) countView.getLayoutParams();
        params.width = countView.getMeasuredWidth();
        params.height = countView.getMeasuredHeight();
        countView.setLayoutParams(params);
        // Returns biggerWidth plus the spacing_16 left margin of the word label, e.g. 150 + 32 =
        // 182 when spacing_16 is 32 pixels.
        return biggerWidth + (int) (getResources().getDimension(R.dimen.spacing_16) + 0.5f);
    }

    public int setTagAtStart(String word, boolean find, int colorIndex) {
        // For an unfound word, countHint 0 selects the all-bullet form; a found word still shows
        // in full.
        return setTag(word, find, 0, colorIndex);
    }

    /**
     * Alters the state of the view to either be found or unfound
     *
     * @param find Sets if the word should be set as answer
     */
    public void setFind(boolean find) {
        // Changes only text, colours, gravity, padding and count visibility; the label width and
        // sizeForEachCase from setTag stay as they are.
        this.find = find;
        if (this.find) {
            wordView.setText(word);
            wordView.setGravity(Gravity.CENTER);
            wordView.setPadding(0, 0, 0, 0);
            countView.setVisibility(View.GONE);
            // The text colour follows colorIndex as in setTag; other index values keep the current
            // text colour.
            switch (colorIndex) {
                case 1:
                    wordView.setTextColor(getResources().getColor(R.color.tag_1));
                    break;
                case 2:
                    wordView.setTextColor(getResources().getColor(R.color.tag_2));
                    break;
                case 3:
                    wordView.setTextColor(getResources().getColor(R.color.tag_3));
                    break;
                case 4:
                    wordView.setTextColor(getResources().getColor(R.color.tag_4));
                    break;
                case 5:
                    wordView.setTextColor(getResources().getColor(R.color.tag_5));
                    break;
                case 6:
                    wordView.setTextColor(getResources().getColor(R.color.tag_6));
                    break;
                case 7:
                    wordView.setTextColor(getResources().getColor(R.color.tag_7));
                    break;
                case 8:
                    wordView.setTextColor(getResources().getColor(R.color.tag_8));
                    break;
                case 9:
                    wordView.setTextColor(getResources().getColor(R.color.tag_9));
                    break;
            }
            ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), Color.WHITE);
            ((GradientDrawable) wordView.getBackground()).setColor(Color.WHITE);
        } else {
            // Rebuilds the all-bullet form whatever hintCount is, e.g. "• • • •" for four letters.
            StringBuilder bullets = new StringBuilder(word.length());
            for (int i = 0; i < word.length(); i++) {
                if (i != 0) bullets.append(" ");
                bullets.append("\u2022");
            }
            wordView.setText(bullets.toString());
            wordView.setTextColor(getResources().getColor(R.color.tag_unfinded));
            wordView.setGravity(Gravity.LEFT | Gravity.CENTER);
            // The count label reappears, and the badge stroke and label background go back to the
            // unfound colour.
            countView.setVisibility(View.VISIBLE);
            ((GradientDrawable) (numberView.getBackground())).setStroke((int) (getResources().getDimension(R.dimen.tag_size_stroke_number) + 0.5f), getResources().getColor(R.color.tag_bg_unfinded));
            ((GradientDrawable) wordView.getBackground()).setColor(getResources().getColor(R.color.tag_bg_unfinded));
        }

    }


    /**
     * Sets the numbers background colour
     *
     * @param color The colour to 'set as'
     */
    public void setBackgroundNumberColor(int color) {
        // Overrides only the badge fill; applyTagColor sets it back from colorIndex.
        if (numberView != null && numberView.getBackground() != null)
            ((GradientDrawable) numberView.getBackground()).setColor(color);
    }

    /**
     * Returns the text_on_white colour resource
     *
     * @return Returns the resource colour selected.
     */
    public int getBackgroundNumberColor() {
        // Returns the text_on_white resource colour, not the colour last passed to
        // setBackgroundNumberColor.
        return getResources().getColor(R.color.text_on_white);
    }

    /**
     * Sets the number's background to the colour of the current colour index
     */
    public void applyTagColor() {
        if (numberView != null && numberView.getBackground() != null) {
            // Same index-to-colour mapping as setTag; indexes outside 1 to 9 change nothing.
            switch (colorIndex) {

                case 1:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_1));
                    break;
                case 2:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_2));
                    break;
                case 3:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_3));
                    break;
                case 4:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_4));
                    break;
                case 5:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_5));
                    break;
                case 6:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_6));
                    break;
                case 7:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_7));
                    break;
                case 8:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_8));
                    break;
                case 9:
                    ((GradientDrawable) numberView.getBackground()).setColor(getResources().getColor(R.color.tag_9));
                    break;
            }
        }
    }

    /**
     * Reveals one more leading letter and redraws at once, whereas incrementHintCount advances the
     * count without redrawing.
     */
    public void revealNextLetter() {
        hintCount++;
        updateHintText();
    }

    /**
     * Only zeroes the count; the displayed text changes on the next updateHintText.
     */
    public void resetHintCount() {
        hintCount = 0;
    }

    public void incrementHintCount() {
        hintCount++;
    }

    /**
     * Builds HTML in which the first hintCount letters are wrapped in a font colour tag and the
     * rest are spaced bullets, matching the forms measured in setTag. Requires setTag first, since
     * word and sizeForEachCase come from it, and needs hintCount within 0 to word length.
     */
    public void updateHintText() {
        StringBuilder result = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            if (i < hintCount) {
                result.append("<font color=#7F9DBF>");
                result.append(word.charAt(i));
                result.append("</font>");
            } else {
                // Each bullet after index 0 gets a leading space, so hintCount 2 on "CATS" gives
                // "CA • •".
                if (i != 0) result.append(" ");
                result.append("\u2022");
            }
        }
        // When the word is fully revealed, the count label is hidden and the word is centred with
        // no padding, as in setFind's found state, but the colours stay unchanged.
        if (hintCount == word.length()) {
            countView.setVisibility(View.GONE);
            wordView.setGravity(Gravity.CENTER);
            wordView.setPadding(0, 0, 0, 0);
        } else {
            AppLog.d("sizeForEachCase.get(mCountHint): " + String.valueOf(sizeForEachCase.get(hintCount)) + " - " + hintCount);
            // MeasureSpec 0 is UNSPECIFIED, so the count label takes its unconstrained width.
            countView.measure(0, 0);
            AppLog.d("mBiggerWidthWordTextView: " + biggerWidth + " - getResources().getDimension(R.dimen.spacing_16): " + getResources().getDimension(R.dimen.spacing_16) + " - mCountLetterTextView.getMeasuredWidth()" + countView.getMeasuredWidth() + " - sizeForEachCase.get(mCountHint): " + sizeForEachCase.get(hintCount) + " - " + word);
            AppLog.d("(((mBiggerWidthWordTextView - mCountLetterTextView.getMeasuredWidth()) - sizeForEachCase.get(mCountHint)) / 2f): " + (((biggerWidth - countView.getMeasuredWidth()) - sizeForEachCase.get(hintCount)) / 2f));
            // Centres the partial text in the space left of the count label, shifted by
            // spacing_16. With biggerWidth 150, a count width of 30 and a stored width of 110, the
            // padding is spacing_16 + (150 - 30 - 110) / 2 = spacing_16 + 5.
            float padding = getResources().getDimension(R.dimen.spacing_16) + (((biggerWidth - countView.getMeasuredWidth()) - sizeForEachCase.get(hintCount)) / 2f);
            wordView.setPadding((int) (padding + 0.5f), 0, 0, 0);
        }
        // Html.fromHtml turns the font tags into colour spans on the revealed letters.
        wordView.setText(Html.fromHtml(result.toString()), TextView.BufferType.SPANNABLE);

    }

    public void setWordTextColor(int color) {
        wordView.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures all the children as a FrameLayout would; the word label and
        // badge are then measured again, and the tag's own size comes from biggerWidth rather than
        // from the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int hpadding = getPaddingLeft() + getPaddingRight();
        final int vpadding = getPaddingTop() + getPaddingBottom();

        measureChildWithMargins(wordView, widthMeasureSpec, hpadding, heightMeasureSpec, vpadding);
        // widthUsed reserves the word's width when the badge is measured.
        int widthUsed = hpadding + biggerWidth;
        int width = 0;
        int height = 0;

        width += biggerWidth;
        height = Math.max(height, wordView.getMeasuredHeight());

        measureChildWithMargins(numberView, widthMeasureSpec, widthUsed, heightMeasureSpec, vpadding);
        // Only half the badge width is added, e.g. 150 + 40 / 2 = 170. The count label is not
        // added, because biggerWidth already includes it for partly hidden forms. Height is the
        // taller of the word label and the badge.
        width += numberView.getMeasuredWidth() / 2;
        height = Math.max(height, numberView.getMeasuredHeight());

        // resolveSize lets an EXACTLY parent spec replace the computed size and an AT_MOST spec
        // cap it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // super.measureChildWithMargins already measures the child. The spec is then rebuilt from
        // the caller's used space and the child's margins only, without this view's own padding,
        // and the child is measured again, so the second result is the one that stays.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthUsed + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec, heightUsed + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }
}
