/*
 * Draws one dot view per page of a ViewPager in a centered horizontal row and marks the dot of the
 * selected page. The view registers itself as the pager's page-change listener and forwards every
 * callback to an optional second listener. On each selection it swaps drawables, plays an in
 * animation on the new dot and an out animation on the old one. currentPosition links one
 * selection to the next, so the old dot can be reset.
 */
package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import word.search.lexicon.sanity.fund.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Defaults used when no attributes are given; readAttributes may replace them before init
     * inflates the animators.
     */
    private int animatorResId = R.animator.default_circle_indicator_anim;
    /**
     * -1 means no separate out animator, so init reverses a second copy of the in animator.
     */
    private int outAnimatorResId = -1;
    private int selectedResId = R.drawable.white_radius;
    private int unselectedResId = R.drawable.white_radius;

    private int dotWidth;
    private int dotHeight;
    private int dotMargin;

    /**
     * Index of the dot currently drawn as selected; onPageSelected resets that dot before moving
     * this to the new page.
     */
    private int currentPosition = 0;
    private Animator inAnimator;
    private Animator outAnimator;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are read before inflating so that a custom animator resource takes effect. The
     * out animator is always a separate instance because it runs on the old dot while the in
     * animator runs on the new one.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);

        inAnimator = AnimatorInflater.loadAnimator(context, animatorResId);

        if (outAnimatorResId == -1) {
            outAnimator = AnimatorInflater.loadAnimator(context, this.animatorResId);
            outAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            outAnimator = AnimatorInflater.loadAnimator(context, this.outAnimatorResId);
        }
    }

    /**
     * With null attrs, as for a view built in code, only the pixel defaults below apply and the
     * resource fields keep their initializers.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

            // -1 marks an absent dimension so the 5dp defaults below can replace it.
            dotWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            dotHeight = typedArray
                    .getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            dotMargin = typedArray
                    .getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

            animatorResId = typedArray
                    .getResourceId(R.styleable.CircleIndicator_ci_animator,
                            R.animator.default_circle_indicator_anim);

            outAnimatorResId = typedArray
                    .getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, -1);

            selectedResId = typedArray
                    .getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
            // Falls back to the selected drawable, so unless ci_drawable_unselected is set both
            // states look the same and only the animation differs.
            unselectedResId = typedArray
                    .getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedResId);

            typedArray.recycle();
        }

        // At density 2.0, dpToPx gives 10 px for each of width, height and margin.
        dotWidth = dotWidth == -1 ? dpToPx(5.0f) : dotWidth;
        dotHeight = dotHeight == -1 ? dpToPx(5.0f) : dotHeight;
        dotMargin = dotMargin == -1 ? dpToPx(5.0f) : dotMargin;
    }

    /**
     * The pager needs an adapter before this call, since populateDots reads its count.
     * populateDots selects the first dot, so currentPosition starts at 0 and onPageSelected then
     * moves the selection to the pager's current item; with no dots there is none to select.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = 0;
        populateDots(viewPager);
        viewPager.addOnPageChangeListener(this);
        if (getChildCount() > 0) onPageSelected(this.viewPager.getCurrentItem());
    }

    /**
     * Throws until a pager exists. Removing and then re-adding keeps this view registered once on
     * the pager, while the new listener receives the forwarded calls.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageChangeListener = listener;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The outside listener hears the selection first. position and currentPosition must both be
     * indices of existing dots, since getChildAt returns null outside that range.
     */
    @Override public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        // Both animators are cancelled before being pointed at new dots, because each holds only
        // one target at a time.
        if (outAnimator.isRunning()) {
            outAnimator.cancel();
        }

        if (inAnimator.isRunning()) {
            inAnimator.cancel();
        }

        // The previously selected dot gets the unselected drawable and the out animation; for
        // example, moving from page 0 to page 2 animates dot 0 out and dot 2 in.
        View currentDot = getChildAt(currentPosition);
        currentDot.setBackgroundResource(unselectedResId);
        outAnimator.setTarget(currentDot);
        outAnimator.start();

        View selectedDot = getChildAt(position);
        selectedDot.setBackgroundResource(selectedResId);
        inAnimator.setTarget(selectedDot);
        inAnimator.start();
        currentPosition = position;
    }

    @Override public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Rebuilds the dots from scratch, so calling setViewPager again after the adapter count
     * changes yields a matching row. The pager must have an adapter; a count of zero leaves no
     * dots.
     */
    private void populateDots(ViewPager viewPager) {
        removeAllViews();

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // Dot 0 is drawn as selected to match currentPosition, which setViewPager has reset to 0.
        addDot(selectedResId);
        for (int i = 1; i < count; i++) {
            addDot(unselectedResId);
        }

        inAnimator.setTarget(getChildAt(currentPosition));
        inAnimator.start();
    }

    /**
     * addView with a width and height gives the dot LinearLayout.LayoutParams, which makes the
     * cast below valid. Margins go on both sides, so adjacent dots end up 2 × dotMargin apart.
     */
    private void addDot(int drawableResId) {
        View dotView = new View(getContext());
        dotView.setBackgroundResource(drawableResId);
        addView(dotView, dotWidth, dotHeight);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) dotView.getLayoutParams();
        layoutParams.leftMargin = dotMargin;
        layoutParams.rightMargin = dotMargin;

        dotView.setLayoutParams(layoutParams);
        // The shared in animator is moved onto each new dot in turn; populateDots finally points
        // it at the selected dot.
        inAnimator.setTarget(dotView);
        inAnimator.start();
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
     */
    public int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // Plays the animation backwards; used for the deselected dot when no reverse animator is given.
    private class ReverseInterpolator implements Interpolator {
        /**
         * Maps input 0..1 to 1..0, so 0.25 becomes 0.75 and the in animation runs backwards.
         */
        @Override public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }

}
