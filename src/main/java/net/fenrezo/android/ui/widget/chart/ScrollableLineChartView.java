/*
 * A scrollable line chart. All drawing and scrolling come from BaseScrollableChartView, and this
 * class only supplies the adapter. The constructors funnel into the three-argument one so that XML
 * attributes reach the base class.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fenrezo.android.ui.widget.chart.adapter.ChartAdapter;
import net.fenrezo.android.ui.widget.chart.adapter.LineChartAdapter;

/**
 * 可滑动的折线图
 */
public class ScrollableLineChartView extends BaseScrollableChartView {


    public ScrollableLineChartView(Context context) {
        this(context, null);
    }

    public ScrollableLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ChartAdapter getAdapter() {
        // Each call builds a new LineChartAdapter over the inherited scrollHelper with a fresh
        // empty list.
        return new LineChartAdapter(scrollHelper, new ArrayList<>());
    }
}
