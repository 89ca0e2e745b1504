// Stand-in for SmoothRefreshLayout's extra.footer.HorizontalMaterialFooter: a side spinner of the given colours, shown while loading.
package me.dkzwm.widget.srl.extra.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalMaterialFooter extends ProgressBar {
    public HorizontalMaterialFooter(Context context) {
        this(context, null);
    }

    public HorizontalMaterialFooter(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public HorizontalMaterialFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /** 0 for a header, 1 for a footer. */
    public int getType() {
        return 1;
    }

    public void setProgressBarColors(int[] colors) {
        if (colors.length > 0) {
            setIndeterminateTintList(android.content.res.ColorStateList.valueOf(colors[0]));
        }
    }
}
