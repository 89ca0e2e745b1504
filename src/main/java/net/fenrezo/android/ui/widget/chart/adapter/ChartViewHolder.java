/*
 * Base holder for chart cells that tracks a selected flag, restyles the optional label and tells
 * subclasses when the flag actually changes.
 */
package net.fenrezo.android.ui.widget.chart.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenrezo.android.common.tools.ScreenAdapter;

abstract class ChartViewHolder extends RecyclerView.ViewHolder {

    private static final int NORMAL_TEXT_SIZE = 12;

    private static final int SELECTED_TEXT_SIZE = 14;

    private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;

    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#4CFFFFFF");

    TextView labelView;

    private boolean selected;


    ChartViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * Selected labels use 14sp, SELECTED_TEXT_COLOR and no top padding. Unselected labels use
     * 12sp, NORMAL_TEXT_COLOR and a 2dp top padding.
     */
    private void applyLabelStyle(boolean isSelected) {
        if (labelView == null) {
            return;
        }

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? SELECTED_TEXT_SIZE : NORMAL_TEXT_SIZE);
        labelView.setTextColor(isSelected ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);

        labelView.setPadding(0, isSelected ? 0 : ScreenAdapter.dpToPx(2f), 0, 0);
    }

    void setSelectedState(boolean isSelected) {
        // This returns when the requested state equals the current one, so onSelectionChanged runs
        // only on real transitions.
        if ((selected && isSelected) || (!selected && !isSelected)) {
            return;
        }

        selected = isSelected;

        applyLabelStyle(isSelected);

        onSelectionChanged(isSelected);
    }

    abstract void onSelectionChanged(boolean selected);
}
