package net.fenrezo.android.common.widget.intro;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.List;

/**
 * A row of dots, one per page, with the selected page's dot lit.
 */
public class IndicatorView {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = Color.parseColor("#66FFFFFF");

    private final List<View> dots;

    IndicatorView(List<View> dots) {
        this.dots = dots;
    }

    public void select(int position) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            dots.get(i).setBackground(dot);
        }
    }
}
