/*
 * Draws a multi-series line chart with filled areas. Each data entry is one x column with a label,
 * and its list holds one point per series, matched across columns by list position. onDataChanged
 * derives the series colours and reusable Paths from the first column, finds the largest value,
 * lets ScaleRenderer round the axis range, and restarts a reveal animation. drawContent draws the
 * axis, the x labels, the lines clipped to the animated fraction of the plot width, and then the
 * value tag for the selected column. drawLines writes each point's pixel y into the model's temp
 * value, which drawTag reads afterward in the same frame. Touches select the nearest column by x,
 * and before any touch, the column with the largest first-series value is selected once.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import app.api.R;
import app.editor.latex.AnimatedValueTimer;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.axis.ScaleRenderer;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class LineChartView extends BaseCustomView<List<ArrayChartDataModel>> {


    /**
     * One Path per series, indexed the same way as lineColors and fillColors; the paths are reset
     * and rebuilt on every draw.
     */
    private List<Path> linePaths;
    private List<Path> fillPaths;

    private int pointRadius;

    @ColorInt
    private int textColor;
    private int textSize;
    private boolean defaultShowTag;
    private int fillAlpha;
    private List<Integer> fillColors;
    private List<Integer> lineColors;
    /**
     * -1 means no column is selected, so drawTag draws nothing.
     */
    private int selectedIndex = -1;
    /**
     * Index of the last column; this loop bound is used by selection, label drawing and line
     * drawing.
     */
    private int maxIndex = 0;
    private float plotWidth;
    private float maxValue;

    private float animProgress;
    /**
     * Pixel distance between columns; it is set in drawContent and read by touch selection and the
     * tag position.
     */
    private float stepWidth;
    private RectF tagRect;
    private AnimatedValueTimer animator;

    // 参考值逻辑
    private ScaleRenderer axisHelper;

    // 通用尺寸
    public static final int SHADOW_OFFSET = ScreenAdapter.dpToPx(1f);
    public static final int STROKE_WIDTH = ScreenAdapter.dpToPx(1.4);
    public static final int POINT_RING_WIDTH = ScreenAdapter.dpToPx(2f);
    public static final int GUIDE_LINE_WIDTH = ScreenAdapter.dpToPx(1f);
    public static final int TAG_OFFSET = ScreenAdapter.dpToPx(2f);
    public static final int TAG_HEIGHT = ScreenAdapter.dpToPx(20f);
    public static final int TAG_PADDING_H = ScreenAdapter.dpToPx(12f);
    public static final int TAG_RADIUS = ScreenAdapter.dpToPx(10f);

    // 通用颜色
    public static final int GUIDE_COLOR = Color.parseColor("#88ffffff");
    public static final int SHADOW_COLOR = Color.parseColor("#33000000");

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChartView);
        textColor = typedArray.getColor(R.styleable.LineChartView_lc_textColor, Color.parseColor("#757575"));
        textSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_lc_textSize, ScreenAdapter.spToPx(12.5f));
        pointRadius = typedArray.getDimensionPixelSize(R.styleable.LineChartView_lc_point_radius, ScreenAdapter.dpToPx(6f));
        int calibrationCount = typedArray.getInteger(R.styleable.LineChartView_lc_calibration_count, 6);
        int calibrationColor = typedArray.getColor(R.styleable.LineChartView_lc_calibration_color, Color.parseColor("#dedede"));
        int suggestCalibrationDelta = typedArray.getInteger(R.styleable.LineChartView_lc_suggest_calibration_delta, 10);
        int calibrationHeight = typedArray.getDimensionPixelSize(R.styleable.LineChartView_lc_calibration_height, ScreenAdapter.dpToPx(1f));
        int calibrationTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_lc_calibration_text_size, ScreenAdapter.spToPx(12f));
        defaultShowTag = typedArray.getBoolean(R.styleable.LineChartView_lc_defaultShowTag, true);
        fillAlpha = typedArray.getInt(R.styleable.LineChartView_lc_fillAlpha, 80);
        typedArray.recycle();

        // Software rendering is requested so the shadow layer that drawTag sets on the paint shows
        // under the round rects.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        tagRect = new RectF(0, 0, 0, 0);

        // Forces the attribute into the valid alpha range 0..255 before it is used for the fill
        // colours.
        fillAlpha = TextFormatUtils.clampInt(fillAlpha, 0, 255);

        animProgress = 0;

        axisHelper = new ScaleRenderer();
        axisHelper.init(paint,
                textColor,
                calibrationColor,
                calibrationHeight,
                calibrationTextSize,
                textSize);
        axisHelper.setVerticalOffset(TAG_HEIGHT / 2);
        axisHelper.setHorizontalOffset(pointRadius);
        axisHelper.setTickCount(calibrationCount);
        // Gives the axis an initial range before any data arrives; the defaults give 10 * (6 - 1)
        // = 50.
        axisHelper.updateValues((float) (suggestCalibrationDelta * (calibrationCount - 1)));
        maxValue = axisHelper.getMaxValue();

        animator = new AnimatedValueTimer() {
            @Override
            protected void applyValue(float value) {
                // Progress is clamped to 0..1 because it scales the clip width in drawLines.
                animProgress = value;
                if (animProgress < 0) {
                    animProgress = 0;
                }
                if (animProgress > 1) {
                    animProgress = 1;
                }
                postInvalidate();
            }
        };
        animator.setStep(0.02f);

        animator.setCurrent(0f);
        animator.setTarget(1f);

        // Returning false leaves the touch unconsumed, while the selection still follows every
        // event's x position.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateSelectedByX(event.getX());
                return false;
            }
        });

    }

    @Override
    public void onReady() {
        super.onReady();
        animProgress = 0;
        // Restarts the left-to-right reveal from zero.
        animator.startPeriodic(50, 20);
    }

    @Override
    public void onDataChanged() {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        maxValue = 0;
        // A single column would give no line segment, so a copy with empty text is inserted at the
        // front of the caller's list to make two columns. New ChartModel objects keep the copy's
        // temp values separate.
        if (data.size() == 1) {
            List<ArrayChartDataModel.ChartModel> baseList = data.get(0).getList();
            List<ArrayChartDataModel.ChartModel> dataList = new ArrayList<>(baseList.size());
            for (ArrayChartDataModel.ChartModel chartModel : baseList) {
                dataList.add(new ArrayChartDataModel.ChartModel(chartModel.getColor(), chartModel.getValue()));
            }
            ArrayChartDataModel arrayChartDataModel = new ArrayChartDataModel("", dataList);
            data.add(0, arrayChartDataModel);
        }
        maxIndex = data.size() - 1;

        // The number of series and their colours come only from the first column.
        List<ArrayChartDataModel.ChartModel> chartModels = data.get(0).getList();
        int size = chartModels.size();
        lineColors = new ArrayList<>(size);
        fillColors = new ArrayList<>(size);
        linePaths = new ArrayList<>(size);
        fillPaths = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            int color = chartModels.get(index).getColor();
            lineColors.add(color);
            fillColors.add(ViewUtils.withAlpha(color, fillAlpha));
            linePaths.add(new Path());
            fillPaths.add(new Path());
        }

        // Largest value across every column and series; it is then rounded by the axis helper, and
        // drawLines scales against the rounded value.
        for (ArrayChartDataModel arrayChartDataModel : data) {
            for (ArrayChartDataModel.ChartModel model : arrayChartDataModel.getList()) {
                if (model.getValue() > maxValue) {
                    maxValue = model.getValue();
                }
            }
        }

        axisHelper.updateValues(maxValue);
        maxValue = axisHelper.getMaxValue();
        onReady();
    }

    private void updateSelectedByX(float x) {

        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        // Measures x from the plot's left edge and rounds to the nearest column. With stepWidth
        // 50, x 120 has remainder 20 and stays at 2, while x 130 has remainder 30 and becomes 3.
        // The clamp maps touches outside the plot to the first or last column.
        x -= axisHelper.getTotalWidth();
        int rawIndex = (int) (x / stepWidth);
        float remain = x % stepWidth;
        if (remain > stepWidth / 2) {
            rawIndex++;
        }

        int toIndex = TextFormatUtils.clampInt(rawIndex, 0, maxIndex);

        // Redraws only when the selection actually changes.
        if (toIndex != selectedIndex) {
            selectedIndex = toIndex;
            invalidate();
        }


    }

    /**
     * 刷新默认选中index
     */
    private void updateSelectedIndex() {

        // Runs once, since the flag is cleared afterward, so later touch selections are not
        // overridden. It compares only the first series, and >= lets the later column win a tie.
        if (!defaultShowTag) {
            return;
        }

        float theMaxValue = -1;
        for (int index = 0; index <= maxIndex; index++) {
            ArrayChartDataModel arrayChartDataModel = data.get(index);
            float currentValue = arrayChartDataModel.getList().get(0).getValue();
            if (currentValue >= theMaxValue) {
                selectedIndex = index;
                theMaxValue = currentValue;
            }
        }
        defaultShowTag = false;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        // The axis is drawn first because its total width is what remains to be subtracted when
        // plotWidth is computed.
        axisHelper.draw(canvas, viewWidth - pointRadius, viewHeight);
        plotWidth = viewWidth - axisHelper.getTotalWidth() - pointRadius;
        // At least one step, so stepWidth never divides by zero.
        int currentMaxIndex = Math.max(maxIndex, 1);
        stepWidth = plotWidth * 1f / currentMaxIndex;

        drawAxisLabels(canvas);
        drawLines(canvas);
        drawTag(canvas);
    }


    private void drawTag(Canvas canvas) {

        updateSelectedIndex();

        if (selectedIndex < 0) {
            return;
        }

        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        if (selectedIndex > maxIndex) {
            return;
        }

        ArrayChartDataModel arrayChartDataModel = data.get(selectedIndex);

        List<ArrayChartDataModel.ChartModel> chartModelList = arrayChartDataModel.getList();
        if (CollectionUtil2.isEmpty(chartModelList)) {
            return;
        }

        // Starts at the bottom and takes the smallest temp value, so the guide line runs from the
        // highest point in the column down to the axis.
        float tagTop = viewHeight;
        int tagWidth = axisHelper.getTextWidth();
        float angleLineX = axisHelper.getTotalWidth() + stepWidth * selectedIndex;

        float tagLeft;
        int size = chartModelList.size();

        // The first column's tag goes to the right of the guide line; every other column's tag
        // goes to its left, keeping it inside the plot.
        if (selectedIndex == 0) {
            tagLeft = angleLineX + pointRadius + TAG_OFFSET;
        } else {
            tagLeft = angleLineX - pointRadius - TAG_OFFSET - tagWidth - TAG_PADDING_H * 2;
        }

        for (int index = 0; index < size; index++) {
            ArrayChartDataModel.ChartModel model = chartModelList.get(index);
            if (model.getTempValue() < tagTop) {
                tagTop = model.getTempValue();
            }
        }

        paint.setStyle(Paint.Style.FILL);


        paint.setStrokeWidth(GUIDE_LINE_WIDTH);

        paint.setColor(GUIDE_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(axisHelper.getTextSize());

        canvas.drawLine(angleLineX, tagTop, angleLineX, viewHeight - axisHelper.getPreferredHeight(), paint);

        for (int index = 0; index < size; index++) {

            ArrayChartDataModel.ChartModel model = chartModelList.get(index);

            paint.setColor(GUIDE_COLOR);
            canvas.drawCircle(angleLineX, model.getTempValue(), pointRadius, paint);
            paint.setColor(model.getColor());
            canvas.drawCircle(angleLineX, model.getTempValue(), pointRadius - POINT_RING_WIDTH, paint);

            paint.setColor(model.getColor());
            // The shadow applies only to the tag background and is cleared before the text is
            // drawn.
            paint.setShadowLayer(5, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR);
            tagRect.set(tagLeft, model.getTempValue() - TAG_HEIGHT / 2, tagLeft + tagWidth + TAG_PADDING_H * 2, model.getTempValue() + TAG_HEIGHT / 2);
            canvas.drawRoundRect(tagRect, TAG_RADIUS, TAG_RADIUS, paint);
            paint.clearShadowLayer();

            paint.setColor(Color.WHITE);
            // Text is centred horizontally in the tag and lowered by half the text height to
            // centre it vertically on the point.
            canvas.drawText(TextFormatUtils.formatFloat(model.getValue()), tagLeft + TAG_PADDING_H + tagWidth / 2, model.getTempValue() + axisHelper.getTextHeight() / 2, paint);

        }


    }

    private void drawAxisLabels(Canvas canvas) {
        canvas.save();
        // Translating makes x 0 the start of the plot, so column x positions are simply index *
        // stepWidth.
        canvas.translate(axisHelper.getTotalWidth(), 0);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(textSize);
        for (int index = 0; index <= maxIndex; index++) {
            float x = index * stepWidth;
            String content = data.get(index).getText();
            // The last label is right-aligned so it ends at the plot edge instead of running past
            // it.
            if (index == maxIndex) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            canvas.drawText(content, x, viewHeight - axisHelper.getTextHeight() / 2, paint);
        }
        canvas.restore();
    }

    private void drawLines(Canvas canvas) {
        resetPaths();

        canvas.save();
        canvas.translate(axisHelper.getTotalWidth(), axisHelper.getVerticalOffset());

        // 更新位置
        float usableHeight = viewHeight - axisHelper.getVerticalOffset() - axisHelper.getPreferredHeight();
        // The clip width grows with animProgress to reveal the lines from the left.
        float clipWidth = animProgress * plotWidth;

        for (int vIndex = 0; vIndex <= maxIndex; vIndex++) {

            ArrayChartDataModel model = data.get(vIndex);
            List<ArrayChartDataModel.ChartModel> list = model.getList();

            if (CollectionUtil2.isEmpty(list)) {
                continue;
            }

            int count = list.size();
            for (int cIndex = 0; cIndex < count; cIndex++) {
                // 更新每一条路径的点
                Path linePath = linePaths.get(cIndex);
                Path fillPath = fillPaths.get(cIndex);

                if (linePath == null) {
                    continue;
                }

                ArrayChartDataModel.ChartModel chartModel = list.get(cIndex);

                // Example: maxValue 50 and value 20 give a ratio of 0.6, so y = 0.6 *
                // usableHeight. y is in translated coordinates, so the vertical offset is added
                // back for drawTag, which draws untranslated.
                float valueRatio = 1 - chartModel.getValue() / maxValue;
                float y = valueRatio * usableHeight;
                chartModel.setTempValue(axisHelper.getVerticalOffset() + y);

                // Each fill path starts at the bottom of the first column so it can later be
                // closed along the baseline.
                if (vIndex == 0) {
                    fillPath.moveTo(0, usableHeight);
                    fillPath.lineTo(0, y);
                    linePath.moveTo(0, y);
                } else {
                    float x = vIndex * stepWidth;
                    fillPath.lineTo(x, y);
                    linePath.lineTo(x, y);
                }
            }
        }

        extendFillPaths(usableHeight);


        paint.setStrokeWidth(STROKE_WIDTH);

        // The clip also hides the part of the fill that extendFillPaths runs past the plot's right
        // edge.
        canvas.clipRect(0, 0, clipWidth, viewHeight);
        for (int index = 0; index < linePaths.size(); index++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColors.get(index));
            canvas.drawPath(fillPaths.get(index), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(lineColors.get(index));
            canvas.drawPath(linePaths.get(index), paint);
        }
        canvas.restore();
    }

    private void extendFillPaths(float usableHeight) {
        for (int index = 0; index < fillPaths.size(); index++) {
            // Closes each fill down to the baseline, from the last point to viewWidth and back to
            // x 0.
            fillPaths.get(index).lineTo(viewWidth, usableHeight);
            fillPaths.get(index).lineTo(0, usableHeight);
        }
    }


    @Override
    public int getHeightForWidth(int width) {
        // Fixed height regardless of the given width.
        return ScreenAdapter.dpToPx(180f);
    }

    private void resetPaths() {
        // Paths are reused between frames and must be emptied first, or each draw would append
        // another copy of the points.
        ChartUtils.resetPaths(linePaths);
        ChartUtils.resetPaths(fillPaths);
    }
}
