/*
 * A scrollable bar chart. All drawing and scrolling come from BaseScrollableChartView, and this
 * class only supplies the adapter. The constructors funnel into the three-argument one so that XML
 * attributes reach the base class.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fenrezo.android.ui.widget.chart.adapter.BarChartAdapter;
import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;

/**
 * 可滑动的柱状图
 */
public class ScrollableBarChartView extends BaseScrollableChartView {

    public ScrollableBarChartView(Context context) {
        this(context, null);
    }

    public ScrollableBarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableBarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ChartAdapter getAdapter() {
        // Each call builds a new BarChartAdapter over the inherited scrollHelper with a fresh
        // empty list.
        return new BarChartAdapter(scrollHelper, new ArrayList<>());
    }
}
