/*
 * Caps this RelativeLayout's measured height at a value set through setMaxHeight. setMaxHeight
 * stores the cap and requests a layout pass, and onMeasure replaces a bounded height spec with an
 * AT_MOST spec no larger than the cap before RelativeLayout measures.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaxHeightRelativeLayout extends RelativeLayout {
    /**
     * Consulted only while maxHeightEnabled is true; a zero or negative setMaxHeight turns the cap
     * off without clearing this value.
     */
    private int maxHeightValue;
    private boolean maxHeightEnabled;

    public MaxHeightRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public MaxHeightRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightEnabled) {
            int specModeH = View.MeasureSpec.getMode(heightMeasureSpec);
            int specSizeH = View.MeasureSpec.getSize(heightMeasureSpec);
            // UNSPECIFIED heights are not capped, because they carry no size to compare against.
            if (specModeH == View.MeasureSpec.AT_MOST || specModeH == View.MeasureSpec.EXACTLY) {
                // Example: EXACTLY 900 with a cap of 700 yields AT_MOST 700; EXACTLY 500 yields
                // AT_MOST 500, so the exact mode is always relaxed to an upper bound.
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
