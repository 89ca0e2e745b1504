/*
 * Pie chart that draws each slice with a thin gap and labels it with a leader line ending in a
 * dot, the item text, and its share as a percentage beneath. Angles, chart bounds, paint, total
 * and spacing values come from the parent IndicatorPieChartView; this class overrides its
 * per-slice drawing hooks. drawIndicator also keeps the side and height of the last label in the
 * inherited lastOnLeft and lastLabelY fields, so the next slice's label can be pushed clear of it.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.IndicatorPieChartView;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

public class IndicatorPieChartPercentChartView extends IndicatorPieChartView {

    private static final float ARC_INSET = 0.5f;

    private final int LINE_COLOR = 0xff999999;
    private final int TEXT_GAP = ScreenAdapter.dpToPx(4);
    private final int DOT_RADIUS = ScreenAdapter.dpToPx(1.5);

    public IndicatorPieChartPercentChartView(Context context) {
        super(context);
    }

    @Override
    protected void drawSlice(Canvas canvas, float sliceAngle, int color) {
        paint.setColor(color);
        // Starting half a degree late and sweeping half a degree less leaves a 0.5° unpainted
        // wedge at the start of each slice, which shows as a separator.
        canvas.drawArc(chartRect, startAngle + ARC_INSET, sliceAngle - ARC_INSET, true, paint);
    }

    @Override
    protected void drawIndicator(Canvas canvas, float sliceAngle, float radius, BaseChartDataModel model, int index) {
        // The anchor is the slice's midpoint on the circle, in canvas degrees where y grows
        // downward, so 90° points straight down and counts as bottom.
        float midAngle = startAngle + sliceAngle / 2;
        float centerX = chartRect.centerX();
        float lineX = (float) (centerX + radius * Math.cos(midAngle * Math.PI / 180));
        float centerY = chartRect.centerY();
        float lineY = (float) (centerY + radius * Math.sin(midAngle * Math.PI / 180));

        boolean onTheLeft = lineX <= centerX;
        boolean onTheTop = lineY <= centerY;

        String text = model.getText();
        // Value over total times 100, to two places: a value of 25 out of a total of 200 gives
        // "(12.50%)".
        String percent = String.format("(%.2f%%)", model.getValue() * 100.0F / totalValue);

        float maxWidth = Math.max(paint.measureText(text), paint.measureText(percent));
        float indicatorY;
        float indicatorX;
        float indicatorX2;
        float indicatorX3;
        // On the left the text is shifted back by its full width so it ends at the dot; on the
        // right it starts TEXT_GAP past the dot.
        if (onTheLeft) {
            indicatorX = lineX - indicatorShiftX;
            indicatorX2 = indicatorX - indicatorLength;
            indicatorX3 = indicatorX2 - maxWidth;
        } else {
            indicatorX = lineX + indicatorShiftX;
            indicatorX2 = indicatorX + indicatorLength;
            indicatorX3 = indicatorX2 + TEXT_GAP;
        }

        if (onTheTop) {
            indicatorY = lineY - indicatorShiftY;
        } else {
            indicatorY = lineY + indicatorShiftY;
        }

        //判断两个 两边文字是否重叠
        if (index > 0 && onTheLeft == lastOnLeft) {
            // If this label sits closer than labelSpacing to the previous one on the same side,
            // it is pushed by the shortfall: up on the left, down on the right. Spacing 30 with a
            // gap of 10 moves it by 20. This relies on slices being drawn in index order.
            float distance = labelSpacing - Math.abs(indicatorY - lastLabelY);
            if (distance > 0) {
                if (onTheLeft) {
                    indicatorY -= distance;
                } else {
                    indicatorY += distance;
                }
            }
        }
        lastOnLeft = onTheLeft;
        lastLabelY = indicatorY;

        paint.setColor(LINE_COLOR);
        canvas.drawLine(lineX, lineY, indicatorX, indicatorY, paint);
        canvas.drawLine(indicatorX, indicatorY, indicatorX2, indicatorY, paint);
        canvas.drawCircle(indicatorX2, indicatorY, DOT_RADIUS, paint);
        if (!TextUtils.isEmpty(text)) {
            // Keeps the label inside the view horizontally; the text line sits textIndicatorSpace
            // above the leader, and the percent line one labelSpacing below the text.
            indicatorX3 = Math.min(Math.max(indicatorX3, 0), viewWidth - maxWidth);
            indicatorY -= textIndicatorSpace;
            paint.setColor(textColor);
            canvas.drawText(text, indicatorX3, indicatorY, paint);
            paint.setColor(LINE_COLOR);
            canvas.drawText(percent, indicatorX3, indicatorY + labelSpacing, paint);
        }
    }

    public IndicatorPieChartPercentChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorPieChartPercentChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
