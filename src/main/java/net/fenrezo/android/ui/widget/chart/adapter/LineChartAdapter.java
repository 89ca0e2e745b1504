/*
 * Binds each chart item as one cell of two continuous lines, a foreground line from the item's
 * first model and a background line from its second. Each cell receives its own value plus the
 * midpoints with its neighbours' values, so the segment drawn in one cell meets the next cell's
 * segment at the same height on their shared edge. The first and last cells get 0 for the missing
 * neighbour, plus flags saying which end they are. Only the foreground line is highlighted, at
 * bind time for the selected position and later through onSelectionChanged.
 */
package net.fenrezo.android.ui.widget.chart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import java.util.List;

import app.ui.res.lib.R;
import net.fenrezo.android.ui.widget.chart.GradientLineView;
import net.fenrezo.android.ui.widget.chart.axis.SnapScroller;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class LineChartAdapter extends ChartAdapter<LineChartAdapter.LineViewHolder> {

    public LineChartAdapter(SnapScroller scroller, @NonNull List<ArrayChartDataModel> data) {
        super(scroller, data);
    }

    @Override
    void bindItem(LineViewHolder holder, int position, ArrayChartDataModel itemData) {
        ArrayChartDataModel.ChartModel fore = itemData.getList().get(0);
        ArrayChartDataModel.ChartModel back = itemData.getList().get(1);

        float foreCurrent = fore.getValue();
        float foreNext = averageWithNext(position, itemData, true);
        float forePrevious = averageWithPrevious(position, itemData, true);

        float backCurrent = back.getValue();
        float backNext = averageWithNext(position, itemData, false);
        float backPrevious = averageWithPrevious(position, itemData, false);

        // With a single item, both first and last are true and both midpoints are 0.
        boolean last = isLast(position);
        boolean first = isFirst(position);
        holder.drawLine(holder.foreLine, foreNext, foreCurrent, forePrevious, selectedPosition == position, last, first, fore.getColor());
        holder.drawLine(holder.backLine, backNext, backCurrent, backPrevious, false, last, first, back.getColor());
    }

    // midpoint between this item's value and the next one's, where the line segment ends
    private float averageWithNext(int position, ArrayChartDataModel itemData, boolean fore) {
        // Returning here also keeps getItem from being asked for position + 1, which would be past
        // the end.
        if (isLast(position)) {
            return 0f;
        }
        ArrayChartDataModel nextItem = getItem(position + 1);

        int index = fore ? 0 : 1;
        // For example, values 4 here and 8 next give 6, the height shared with the next cell's
        // left edge.
        return (itemData.getList().get(index).getValue() + nextItem.getList().get(index).getValue()) / 2f;
    }

    private float averageWithPrevious(int position, ArrayChartDataModel itemData, boolean fore) {
        // Returning here keeps getItem from being asked for position -1, which it treats as
        // NO_POSITION and answers with null.
        if (isFirst(position)) {
            return 0f;
        }

        ArrayChartDataModel previousItem = getItem(position - 1);

        int index = fore ? 0 : 1;
        return (itemData.getList().get(index).getValue() + previousItem.getList().get(index).getValue()) / 2f;
    }

    private boolean isLast(int position) {
        return position == getItemCount() - 1;
    }

    private boolean isFirst(int position) {
        return position == 0;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_line_chart;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The width is applied here at creation and again on each bind by the base adapter.
        applyItemWidth(itemView);
        return new LineViewHolder(itemView);
    }

    public class LineViewHolder extends ChartViewHolder {

        GradientLineView foreLine;

        GradientLineView backLine;

        public LineViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_label_bar_chart);
            foreLine = itemView.findViewById(R.id.glv_line_fore);
            backLine = itemView.findViewById(R.id.glv_line_back);
        }


        void drawLine(GradientLineView lineView, float left, float center, float right, boolean highLight, boolean last, boolean first, @ColorInt int color) {
            // The adapter's current maxValue is passed on each call, so lines rebound after
            // setMaxValue use the new scale.
            lineView.setData(left, center, right, maxValue, highLight, last, first, color);
        }

        @Override
        void onSelectionChanged(boolean selected) {
            // Only the foreground line follows selection. The background line is always bound
            // without highlight.
            foreLine.setHighLight(selected);
        }
    }
}
