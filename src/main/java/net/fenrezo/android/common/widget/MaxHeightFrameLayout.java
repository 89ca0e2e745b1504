/*
 * Caps this FrameLayout's measured height at a value set through setMaxHeight and leaves width
 * handling to FrameLayout. setMaxHeight stores the cap and requests a layout pass; onMeasure then
 * rewrites the height spec before it delegates to the superclass.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaxHeightFrameLayout extends FrameLayout {
    /**
     * Read only while maxHeightEnabled is true; a non-positive setMaxHeight disables the cap but
     * keeps the old value.
     */
    private int maxHeightValue;
    private boolean maxHeightEnabled;

    public MaxHeightFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightEnabled) {
            int specModeH = View.MeasureSpec.getMode(heightMeasureSpec);
            int specSizeH = View.MeasureSpec.getSize(heightMeasureSpec);
            // UNSPECIFIED specs pass through unchanged, so the cap has no effect under a parent
            // that measures with UNSPECIFIED.
            if (specModeH == View.MeasureSpec.AT_MOST || specModeH == View.MeasureSpec.EXACTLY) {
                // Example: EXACTLY 800 with a cap of 500 becomes AT_MOST 500, and EXACTLY 300
                // becomes AT_MOST 300, so an exact height turns into an upper bound and the layout
                // may shrink to its content.
                int finalH = Math.min(specSizeH, maxHeightValue);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalH, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        if (maxHeight <= 0) {
            maxHeightEnabled = false;
        } else {
            this.maxHeightValue = maxHeight;
            this.maxHeightEnabled = true;
        }
        requestLayout();
    }
}
