/*
 * Binds each chart item as two overlapping bars: a foreground bar from the item's first model and
 * a background bar from its second. Both bars are scaled against the adapter's shared maxValue.
 * Only the foreground bar reacts to selection: it shows its start/end gradient while unselected
 * and its solid color while selected. The background bar is always solid. Selection styling is
 * applied when an item is bound, and again whenever the holder's selected state flips.
 */
package net.fenrezo.android.ui.widget.chart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import java.util.List;

import app.ui.res.lib.R;
import net.fenrezo.android.ui.widget.chart.RoundBarView;
import net.fenrezo.android.ui.widget.chart.axis.SnapScroller;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class BarChartAdapter extends ChartAdapter<BarChartAdapter.BarViewHolder> {

    public BarChartAdapter(SnapScroller scroller, @NonNull List<ArrayChartDataModel> data) {
        super(scroller, data);
    }

    @Override
    void bindItem(BarViewHolder holder, int position, ArrayChartDataModel itemData) {
        // Every item must carry at least two models. Index 0 is the foreground bar and index 1 the
        // background bar.
        ArrayChartDataModel.ChartModel fore = itemData.getList().get(0);
        ArrayChartDataModel.ChartModel back = itemData.getList().get(1);

        holder.animateBar(holder.foreBar, fore.getValue());
        holder.animateBar(holder.backBar, back.getValue());

        // The gradient flag is true unless this is the selected position, so only the selected bar
        // binds with its solid color.
        holder.applyBarColor(holder.foreBar, fore.getColor(), fore.getStartColor(), fore.getEndColor(), selectedPosition != position);
        holder.applyBarColor(holder.backBar, back.getColor(), back.getStartColor(), back.getEndColor(), false);
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_bar_chart;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BarViewHolder(itemView);
    }

    /**
     * This is an inner class, so it reads the enclosing adapter's maxValue and getItem.
     */
    public class BarViewHolder extends ChartViewHolder {

        RoundBarView foreBar;

        RoundBarView backBar;

        public BarViewHolder(View itemView) {
            super(itemView);

            labelView = itemView.findViewById(R.id.tv_label_bar_chart);

            foreBar = itemView.findViewById(R.id.rbv_bar_fore);
            backBar = itemView.findViewById(R.id.rbv_bar_back);
        }

        void animateBar(RoundBarView barView, float value) {
            // The bar receives the raw value together with the adapter's maxValue, which
            // setMaxValue must have set before binding.
            barView.setProgress(value, maxValue);
        }

        @Override
        void onSelectionChanged(boolean selected) {
            // getAdapterPosition is NO_POSITION for a holder not currently bound, and getItem
            // returns null for it, so the early return covers that case.
            ArrayChartDataModel itemData = getItem(getAdapterPosition());
            if (itemData == null) {
                return;
            }

            ArrayChartDataModel.ChartModel fore = itemData.getList().get(0);

            // unselected bars use the gradient, the selected one a solid color
            applyBarColor(
                    foreBar,
                    fore.getColor(),
                    fore.getStartColor(),
                    fore.getEndColor(),
                    !selected);
        }

        /**
         * With gradient true only startColor and endColor are used. Otherwise only color is used.
         */
        void applyBarColor(
                RoundBarView view,
                @ColorInt int color,
                @ColorInt int startColor,
                @ColorInt int endColor,
                boolean gradient) {

            if (gradient) {
                view.setColors(new int[]{startColor, endColor});
            } else {
                view.setColor(color);
            }
        }
    }
}
