/*
 * Draws a row of dots for a ViewPager's pages and lights the current one. setViewPager subscribes
 * this view to the pager and calls notifyDataSetChanged. That method copies the page count, or
 * loopCount when set, into count, and the current item into current. onPageSelected then keeps
 * current up to date as pages settle. count drives both the measured width and the drawing, so the
 * owner must call notifyDataSetChanged again whenever the adapter's page count changes.
 */
package net.fenrezo.android.ui.widget.imageSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots for the pages of a ViewPager, the current page's dot lit.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    /**
     * Pages of a looping pager, which repeats them; 0 when the adapter's count is the page count.
     */
    private int loopCount;
    private int count;
    private int current;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the dot radius is 6 px and the gap between dots is 12 px.
        radius = 3 * density;
        gap = 6 * density;
        normalPaint.setColor(Color.parseColor("#D0D0D0"));
        selectedPaint.setColor(Color.parseColor("#228AFF"));
    }

    public void setViewPager(@NonNull ViewPager viewPager) {
        // Unsubscribes from a previous pager so that pager stops moving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (viewPager == null) {
            return;
        }
        if (loopCount > 0) {
            count = loopCount;
        } else {
            count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }
        // Positions of a looping pager wrap onto its real pages: with 3 pages, item 7 lights dot
        // 1.
        current = count > 0 ? viewPager.getCurrentItem() % count : 0;
        // Layout is requested because the measured width depends on count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // only the settled page is shown
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same wrap as notifyDataSetChanged; a count of 0 leaves current at 0.
        current = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // only the settled page is shown
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count-1 gaps, and the max keeps an empty pager from
        // getting a negative gap. With 4 dots of radius 6 and gap 12 the width is 48 + 36 = 84 px
        // plus padding.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // a single page needs no indicator
        if (count <= 1) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // Starts at the centre of the first dot, with the whole row centred between the paddings.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? selectedPaint : normalPaint);
            x += 2 * radius + gap;
        }
    }
}
