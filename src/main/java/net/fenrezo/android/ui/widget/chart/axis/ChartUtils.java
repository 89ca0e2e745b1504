/*
 * Static helpers for the chart widgets: hit-testing, summing values, axis tick generation,
 * pie-slice angle assignment, and canvas helpers for centered text and clock-style ticks. toAngles
 * and distributeAngles write each item's angle into its temp value on BaseChartDataModel rather
 * than returning it. generateTicks, with floorPowerOfTen, supplies the axis values that
 * ScaleRenderer draws.
 */
package net.fenrezo.android.ui.widget.chart.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

public class ChartUtils {

    public static final int SIDE_RIGHT = 0;
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_TOP = 2;
    public static final int SIDE_BOTTOM = 3;

    public static boolean isPointInSquare(PointF pivot, float side, float x, float y) {
        float left, top, right, bottom;
        left = pivot.x - side;
        top = pivot.y - side;
        right = pivot.x + side;
        bottom = pivot.y + side;
        // The square reaches side in every direction from pivot, so it is 2*side wide, with
        // half-open right and bottom edges; a side of zero or less gives an empty range and
        // returns false.
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }


    public static float sumValues(List<BaseChartDataModel> list) {
        if (CollectionUtil2.isEmpty(list)) {
            return 0F;
        }
        float sum = 0F;
        for (BaseChartDataModel item : list) {
            sum += item.getValue();
        }
        return sum;
    }

    public static List<Integer> generateTicks(int tickCount, double value) {
        // The smallest step that lets tickCount ticks cover value; the max with 1 avoids dividing
        // by zero for a single tick. Example: tickCount 6 and value 230 give minStep 46.
        double minStep = value / Math.max(tickCount - 1, 1);
        if (minStep == 0) {
            // A zero value still yields ticks 0, 1, 2, ... instead of all zeros.
            minStep = 1;
        }
        // Example: minStep 46 gives unit 10.
        int unit = floorPowerOfTen(minStep);
        double full = 10;
        double gap = 0.5;
        int step = unit;

        boolean found = false;
        // 在当前量级内找不到合适的刻度时，放大一个量级继续查找
        while (true) {
            // Tries multiples of unit in half-unit steps from 0 to 9.5; the int cast truncates.
            // For minStep 46 and unit 10, the first step of at least 46 is 50, so the ticks are 0,
            // 50, ..., 250.
            for (float i = 0; i < full; i += gap) {
                step = (int) (unit * i);
                if (minStep <= step) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            // Needed when 9.5×unit is still short. Example: minStep 97 with unit 10 tops out at
            // 95, so unit becomes 100 and the step becomes 100.
            unit *= 10;
        }

        ArrayList<Integer> ticks = new ArrayList<>(tickCount);
        for (int i = 0; i < tickCount; i++) {
            ticks.add(i * step);
        }

        return ticks;
    }

    /**
     * Returns the largest power of ten not above value; any value below 10, fractions included,
     * returns 1.
     */
    public static int floorPowerOfTen(double value) {
        int power = 1;
        while (value >= 10) {
            power *= 10;
            value /= 10;
        }
        return power;
    }

    /**
     * 角度转换
     */
    public static float toAngles(List<BaseChartDataModel> list, final float sum) {
        // An empty list or a zero sum returns 0 and leaves the items' temp values untouched.
        if (CollectionUtil2.isEmpty(list) || sum == 0) {
            return 0;
        }
        float tempAngle;
        float maxAngle = 0;
        for (BaseChartDataModel item : list) {
            // Each item's share of a full circle, e.g. value 25 of sum 100 gives 90 degrees.
            tempAngle = (item.getValue()) / sum * 360;
            item.setTempValue(tempAngle);
            maxAngle = tempAngle > maxAngle ? tempAngle : maxAngle;
        }

        // Returns the largest slice angle, or 360 when no angle is above zero.
        return maxAngle != 0 ? maxAngle : 360;
    }

    public static void drawClockTicks(Canvas canvas, Paint paint, int padding,
                                      int centerX, int centerY, int tickTop, int tickLength) {

        // The radius fits the shorter half-dimension, less padding.
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) - padding, paint);

        canvas.save();
        int extra = 0;
        // When the view is taller than wide, ticks move down by the difference, so tickTop is
        // measured from the top of the square that encloses the circle.
        if (centerY > centerX) {
            extra += (centerY - centerX);
        }
        // Sixty ticks at 6 degrees each make a full turn; the restore below undoes the accumulated
        // rotation.
        for (int i = 0; i < 60; i++) {
            canvas.drawLine(centerX, tickTop + extra, centerX, tickTop + tickLength + extra, paint);
            canvas.rotate(6, centerX, centerY);
        }
        canvas.restore();
    }

    public static void centerRect(RectF rectF, int w, int h, int padding) {
        int distance;
        // Centers a square along the longer side, inset by padding. Example: w 300, h 200 and
        // padding 10 give (60, 10, 240, 190).
        if (w >= h) {
            distance = (w - h) / 2;
            rectF.set(distance + padding, padding,
                    w - distance - padding, h - padding);
        } else {
            distance = (h - w) / 2;
            rectF.set(padding, distance + padding,
                    w - padding, h - distance - padding);
        }
    }

    public static void resetPaths(List<Path> paths) {
        if (CollectionUtil2.isEmpty(paths)) {
            return;
        }
        for (Path path : paths) {
            path.reset();
        }
    }

    public static float measureMaxLabelWidth(List<ArrayChartDataModel> list, final float maxValue, Paint paint, int textSize) {
        if (CollectionUtil2.isEmpty(list)) {
            return 0;
        }
        paint.setTextSize(textSize);
        // Selects the label with the most characters, with the first of equal length winning; only
        // that one string is measured.
        String maxText = TextFormatUtils.formatFloat(maxValue); //标签文字的最大值
        String thisText; //标签文字的当前值
        for (ArrayChartDataModel chartDataModels : list) {
            if (CollectionUtil2.isEmpty(chartDataModels.getList())) {
                continue;
            }
            for (ArrayChartDataModel.ChartModel item : chartDataModels.getList()) {
                thisText = TextFormatUtils.formatFloat(item.getValue());
                if (thisText.length() > maxText.length()) {
                    maxText = thisText;
                }
            }
        }

        return paint.measureText(maxText);
    }

    //分配扇形角度
    public static void distributeAngles(List<BaseChartDataModel> list, float baseSpaceAngle) {
        if (CollectionUtil2.isEmpty(list)) {
            return;
        }
        float valueSum = 0;
        float baseAngle = 360;
        int sliceCount = list.size();
        for (BaseChartDataModel item : list) {
            // Zero-value items count neither as slices nor toward the sum, so they get a 0 angle
            // below.
            if (item.getValue() == 0) {
                sliceCount--;
            } else {
                valueSum += item.getValue();
            }
        }
        if (valueSum == 0) {
            return;
        }
        if (sliceCount > 1) {
            // Reserves a gap of baseSpaceAngle per non-zero slice, e.g. 4 slices at 2 degrees
            // leave 352 to share.
            baseAngle -= sliceCount * baseSpaceAngle;
        }
        //先计算出占比角度作为临时值
        float total = 0;
        float eachAngle;
        for (BaseChartDataModel item : list) {
            eachAngle = (item.getValue() / valueSum) * baseAngle;
            total += eachAngle;
            item.setTempValue(eachAngle);
        }

        // Float rounding can leave the shares slightly off baseAngle; the first item absorbs the
        // remainder.
        if (total != baseAngle) {
            list.get(0).addTempValueShift(baseAngle - total);
        }
    }

    //x,y是中点坐标。
    public static void drawCenteredText(Canvas canvas, String text, int x, int y, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Moves the baseline by the midpoint of the top and bottom metrics, so the glyphs center
        // on y; top is negative, so the baseline moves down.
        canvas.drawText(text, x, (int) (y - fontMetrics.top / 2f - fontMetrics.bottom / 2f), paint);
    }

    //获取1个字符的高度
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative, so subtracting it adds the full ascent above the baseline.
        return fm.descent - fm.top;
    }

    /**
     * After subtracting angle, exactly 90 gives bottom, exactly 270 gives top and values strictly
     * between give left; anything else, including negatives and values of 360 or more, gives
     * SIDE_RIGHT.
     */
    public static int getQuadrant(float quadrantOffset, int angle) {
        quadrantOffset = quadrantOffset - angle;
        int quadrant = 0;
        if (quadrantOffset == 90) {
            quadrant = SIDE_BOTTOM;
        } else if (quadrantOffset == 270) {
            quadrant = SIDE_TOP;
        } else if (quadrantOffset > 90 && quadrantOffset < 270) {
            quadrant = SIDE_LEFT;
        }
        return quadrant;
    }
}
