/*
 * Draws a vertical value axis: right-aligned labels in a left column and, for each tick, a grid
 * line across the width. Callers run init first, then updateValues, which builds evenly spaced
 * tick values with ChartUtils.generateTicks and resizes textBounds to the longest label. The
 * offsets, widths and heights reported for layout all derive from textBounds, so they change after
 * each updateValues. draw and measureLongestLabel require values to be set.
 */
package net.fenrezo.android.ui.widget.chart.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.ColorInt;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class ScaleRenderer {
    /**
     * Gap between the label column and the grid lines, also used as the default left offset.
     */
    private static final int DP_TICK_PADDING = ScreenAdapter.dpToPx(4.0f);
    /**
     * Space reserved below the lowest tick line, added to the text height in getPreferredHeight.
     */
    private static final int DP_TOP_PADDING = ScreenAdapter.dpToPx(16.0f);

    private Paint paint;
    @ColorInt
    private int textColor;
    @ColorInt
    private int lineColor;

    private int textSize;
    private Rect textBounds;

    private int strokeWidth;

    private int verticalOffset;
    private int horizontalOffset;

    private List<Integer> values;

    /**
     * Number of labels and lines; draw splits the height into tickCount - 1 gaps.
     */
    private int tickCount = 6;

    /**
     * textBounds is first sized from a single glyph at measureTextSize, so the offsets and widths
     * have non-zero values before any ticks exist. measureLongestLabel later overwrites it.
     */
    public void init(Paint paint, @ColorInt int textColor, @ColorInt int lineColor, int strokeWidth, int textSize, int measureTextSize) {
        this.textBounds = new Rect(0, 0, 0, 0);

        this.paint = paint;

        this.textColor = textColor;
        this.lineColor = lineColor;
        this.strokeWidth = strokeWidth;
        this.textSize = textSize;

        paint.setTextSize(measureTextSize);
        this.paint.getTextBounds("正", 0, 1, this.textBounds);
    }

    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setVerticalOffset(int offset) {
        this.verticalOffset = offset;
    }


    public int getMaxValue() {
        if (CollectionUtil2.isEmpty(values)) {
            return 0;
        }
        // Ticks ascend, so the last one is the top value, e.g. 250 for ticks 0 to 250.
        return values.get(values.size() - 1);
    }

    public int getTextSize() {
        return textSize;
    }

    public int getVerticalOffset() {
        // A non-positive offset falls back to half the text height, so the top label, centered on
        // the first line, starts at the view's top edge.
        return verticalOffset <= 0 ? textBounds.height() / 2 : verticalOffset;
    }

    public int getHorizontalOffset() {
        return horizontalOffset <= 0 ? DP_TICK_PADDING : horizontalOffset;
    }

    public int getTotalWidth() {
        // Width of the label column including padding on both sides, i.e. where the grid lines
        // begin.
        return getHorizontalOffset() + textBounds.width() + DP_TICK_PADDING;
    }

    public int getTextWidth() {
        return textBounds.width();
    }

    public void measureLongestLabel() {
        String longestLabel = "";
        // Compares by character count, not pixel width; the first of equal length wins.
        for (int i = 0; i < values.size(); i++) {
            String content = "" + values.get(i);
            if (content.length() > longestLabel.length()) {
                longestLabel = content;
            }
        }
        // Measures at textSize, replacing the single-glyph bounds from init.
        paint.setTextSize(textSize);
        paint.getTextBounds(longestLabel, 0, longestLabel.length(), textBounds);
    }

    public int getTextHeight() {
        return textBounds.height();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public void updateValues(float maxValue) {
        values = ChartUtils.generateTicks(tickCount, maxValue);
        measureLongestLabel();
    }

    public int getPreferredHeight() {
        return textBounds.height() + DP_TOP_PADDING;
    }

    public void draw(Canvas canvas, int width, int height) {
        // The space between tick lines is height less the top offset and bottom reserve, split
        // into tickCount - 1 gaps. Example: height 400, offset 10 and preferred height 50 give 340
        // / 5 = 68 px.
        float divideLen = (height - getVerticalOffset() - getPreferredHeight()) / (float) (tickCount - 1);
        canvas.save();
        canvas.translate(0, getVerticalOffset());

        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setTextSize(textSize);

        // The right edge of the label column, where right-aligned text ends.
        float x = getHorizontalOffset() + this.textBounds.width();

        int maxIndex = values.size() - 1;
        for (int i = 0; i < values.size(); i++) {
            float y = i * divideLen;
            // Reversed index, so the largest value sits on the top line.
            String content = "" + values.get(maxIndex - i);
            this.paint.setColor(textColor);
            // A baseline half the text height below the line centers the label on it.
            canvas.drawText(content,
                    x,
                    this.textBounds.height() / 2 + y,
                    this.paint);
            this.paint.setColor(lineColor);
            // Each line starts one padding right of the labels and runs to the full width.
            canvas.drawLine(
                    x + DP_TICK_PADDING, y,
                    width, y,
                    this.paint);
        }
        canvas.restore();
    }


}
