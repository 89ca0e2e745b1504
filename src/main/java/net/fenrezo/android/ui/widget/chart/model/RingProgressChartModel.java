/*
 * Immutable ring progress entry whose fill ratio is computed once in the constructor; only the
 * cached text layout can change afterwards.
 */
package net.fenrezo.android.ui.widget.chart.model;

import android.text.StaticLayout;

import androidx.annotation.ColorInt;

public class RingProgressChartModel {
    public final CharSequence desc;
    public final int progress;
    public final int max;
    public final float progressRate;

    @ColorInt
    public final int fgColor;
    @ColorInt
    public final int bgColor;

    private StaticLayout mLayout;

    public RingProgressChartModel(CharSequence desc, int progress, int max, int fgColor, int bgColor) {
        this.desc = desc;
        this.progress = progress;
        this.max = max;
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        // Falls back to 0 unless both numbers are positive, which also avoids dividing by zero; 3
        // of 4 gives 0.75. The ratio is not capped, so 5 of 4 gives 1.25.
        if (progress > 0 && max > 0) {
            this.progressRate = progress * 1f / max;
        } else {
            this.progressRate = 0;
        }

    }

    public StaticLayout getLayout() {
        return mLayout;
    }

    public void setLayout(StaticLayout layout) {
        mLayout = layout;
    }
}
