/*
 * Tab strip that draws its selection indicator as a GradientDrawable resource and sizes it to the
 * tab beneath it. drawIndicator is overridden without calling the base version.
 * setIndicatorDrawableId loads the drawable, and setScrollOffset updates its width and offset as
 * the pager scrolls. drawIndicator paints it shifted by the left and top padding plus
 * indicatorOffset. The drawable's height is the view height minus the vertical padding.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CornerTabLayout extends XLTabLayoutV2 {

    public void updateIndicatorDrawable() {
        // An id of 0 or less keeps the previous drawable. The resource must be a GradientDrawable
        // or the cast fails. Before layout, getHeight() is 0, so the height stays at 0 until
        // setScrollOffset sets the bounds again.
        if (indicatorDrawableId > 0) {
            indicatorDrawable2 = (GradientDrawable) getResources().getDrawable(indicatorDrawableId);
            indicatorDrawable2.setBounds(0, 0, indicatorWidth2, getHeight() - getPaddingBottom() - getPaddingTop());
        }
    }

    private GradientDrawable indicatorDrawable2 = null;
    private int indicatorDrawableId;
    private int indicatorWidth2 = 0;

    public CornerTabLayout(Context context) {
        super(context);
    }

    public CornerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindData(ViewPager viewPager) {
        super.bindData(viewPager);
    }

    public void setIndicatorDrawableId(int indicatorDrawableId) {
        this.indicatorDrawableId = indicatorDrawableId;
        updateIndicatorDrawable();
        refresh();
    }

    @Override
    protected void drawIndicator(Canvas canvas) {
        // Nothing is drawn until a drawable id has been set.
        if (indicatorDrawable2 != null) {
            canvas.save();
            canvas.translate(getPaddingLeft() + indicatorOffset, getPaddingTop());
            indicatorDrawable2.draw(canvas);
            canvas.restore();
        }
    }

    // interpolates the indicator width and offset between the current and the next tab
    @Override
    public void setScrollOffset(int position, float positionOffset) {
        // Returns early while there are no tabs, since getChildAt would return null.
        if (tabContainer.getChildCount() == 0) {
            return;
        }
        View selectedTitle = tabContainer.getChildAt(position);
        View nextTitle = tabContainer.getChildAt(position + 1);

        int selectWidth = selectedTitle.getMeasuredWidth();
        // Skips tabs that have not been measured yet, which would otherwise give a zero-width
        // indicator.
        if (selectWidth == 0) {
            return;
        }

        // The last tab has no next tab, so its indicator narrows toward 0 as positionOffset grows.
        int nextWidth = nextTitle == null ? 0 : nextTitle.getWidth();
        int diffWidth = nextWidth - selectWidth;
        // Width moves linearly toward the next tab's width: a selected width of 100, a next width
        // of 60 and an offset of 0.5 give 100 + (int)(-20) = 80.
        indicatorWidth2 = selectWidth + (int) (diffWidth * positionOffset);

        if (indicatorDrawable2 != null) {
            indicatorDrawable2.setBounds(0, 0, indicatorWidth2, getHeight() - getPaddingBottom() - getPaddingTop());
        }

        // With a tab at x = 200, a width of 100 and an offset of 0.5, the indicator starts at 250.
        indicatorOffset = (int) (selectedTitle.getX() + selectWidth * positionOffset);

        refresh();
    }
}
