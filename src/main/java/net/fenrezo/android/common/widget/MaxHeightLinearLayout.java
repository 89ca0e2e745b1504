/*
 * Caps this LinearLayout's measured height at a value set through setMaxHeight and keeps
 * LinearLayout's own measuring for everything else. setMaxHeight stores the cap and requests a
 * layout pass, and onMeasure rewrites only the height spec before it delegates.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaxHeightLinearLayout extends LinearLayout {
    /**
     * Used only while maxHeightEnabled is true; disabling with a non-positive value leaves the
     * previous number in place.
     */
    private int maxHeightValue;
    private boolean maxHeightEnabled;

    public MaxHeightLinearLayout(@NonNull Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightEnabled) {
            int specModeH = View.MeasureSpec.getMode(heightMeasureSpec);
            int specSizeH = View.MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED height spec is left as is, so no cap applies when the parent imposes
            // no bound.
            if (specModeH == View.MeasureSpec.AT_MOST || specModeH == View.MeasureSpec.EXACTLY) {
                // Example: AT_MOST 1200 with a cap of 600 gives AT_MOST 600; EXACTLY 400 gives
                // AT_MOST 400, which lets the children end up shorter than the exact size.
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
