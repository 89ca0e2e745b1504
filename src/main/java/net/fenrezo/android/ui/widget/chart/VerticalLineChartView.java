/*
 * Draws an animated multi-series line chart: each data element is one column, spaced evenly across
 * the width, holding one value per series and an optional x label. onDataChanged pads a lone
 * column to two, builds one Path and color per series and settles the y scale, then onReady
 * restarts an animator whose progress reveals the chart from left to right. drawContent recomputes
 * the geometry every frame and draws the grid, labels, lines, extra text and value tag in that
 * order. drawChart stores each point's y in its model, and selectIndex and layoutTag place the tag
 * from it. Touches select the nearest column.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.api.AppResources;
import app.editor.latex.AnimatedValueTimer;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class VerticalLineChartView extends BaseCustomView<List<ArrayChartDataModel>> {
    public static final int SHADOW_OFFSET = ScreenAdapter.dpToPx(1);
    public static final int TAG_HEIGHT = ScreenAdapter.dpToPx(20);
    public static final int TAG_PADDING = ScreenAdapter.dpToPx(10);
    public static final int EXTRA_TEXT_RADIUS = ScreenAdapter.dpToPx(20);
    public static final int TAG_BODY_HEIGHT = ScreenAdapter.dpToPx(20);
    public static final int TAG_H_MARGIN = ScreenAdapter.dpToPx(12);
    public static final int TAG_CORNER_RADIUS = ScreenAdapter.dpToPx(10);

    public static final int SHADOW_COLOR = Color.parseColor("#33000000");
    private static final int GRID_LINE_WIDTH = ScreenAdapter.dpToPx(0.5f);
    private static final int CHART_PADDING = ScreenAdapter.dpToPx(10);

    private static final int HALO_INNER_COLOR = Color.parseColor("#11ffffff");
    private static final int HALO_OUTER_COLOR = Color.parseColor("#22ffffff");

    private static final int POINT_DOT_RADIUS_OFFSET = ScreenAdapter.dpToPx(5.5f);

    /**
     * Horizontal distance between adjacent columns, recomputed in drawContent as CHART_WIDTH /
     * lastIndex.
     */
    private float STEP_WIDTH;
    /**
     * Distance from the first column to the last: the view width less pointRadius on each side, so
     * the end dots fit.
     */
    private float CHART_WIDTH;
    /**
     * Pixel height of the x labels from measureTextHeight, reserved below the plot.
     */
    private float TEXT_HEIGHT;
    private float CHART_HEIGHT;
    /**
     * Blur for the outer halo of the selected point, created in initAttrs.
     */
    private BlurMaskFilter BLUR_FILTER;
    private final PathEffect DASH_EFFECT = new DashPathEffect(new float[]{ScreenAdapter.dpToPx(4), ScreenAdapter.dpToPx(2), ScreenAdapter.dpToPx(4)}, 1);

    // 点
    private float firstPointY;

    /**
     * Top inset of the plot, set in initAttrs to the larger of pointRadius and half the tag
     * height.
     */
    private float chartTop;
    /**
     * When true, the next drawTag selects the column with the largest series-0 value and then
     * clears the flag.
     */
    private boolean defaultShowTag;
    private int textSize;
    private int textNormalColor;
    private int textSelectedColor;
    private int calibrationNormalColor;
    private int calibrationSelectedColor;
    private int fillColor;
    private float lineStrokeWidth;
    private int pointRadius;
    // 提示
    private int tagTextSize;
    private int tagTextColor;
    private int tagBackgroundColor;
    private RectF tagRect;
    /**
     * Last entry of the selected column; null when that column's list is empty, which suppresses
     * the tag.
     */
    private ArrayChartDataModel.ChartModel selectedModel;
    private String tagText;
    private float tagTextHeight;
    // 横向额外文字
    private String horizontalExtraText;
    private int horizontalExtraTextSize;
    private float extraTextHeight;
    private float extraTextWidth;
    private RectF extraTextRect;

    /**
     * -1 means nothing is selected yet, so no tag is drawn.
     */
    private int selectedIndex = -1;
    /**
     * Index of the last column; at least 1 after onDataChanged pads single-column data.
     */
    private int lastIndex;
    private AnimatedValueTimer animator;
    /**
     * Reveal fraction from 0 to 1, written by the animator and read by drawChart.
     */
    private float animationProgress;
    /**
     * Closed area under the last series, filled with fillColor.
     */
    private Path fillPath;
    /**
     * One path per series, sized from column 0's list.
     */
    private List<Path> linePaths;
    private List<Integer> colors;
    /**
     * Value mapped to the top of the plot; at or below Float.MIN_VALUE it means unset, and
     * onDataChanged computes it.
     */
    private float maxValue;

    public VerticalLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds every path from scratch each frame in chart-local coordinates, with the origin
     * shifted to (pointRadius, chartTop).
     */
    private void drawChart(Canvas canvas) {
        fillPath.reset();
        ChartUtils.resetPaths(linePaths);
        canvas.save();
        canvas.translate(pointRadius, chartTop);
        // Same plot height as drawContent; value maxValue maps to y 0 and value 0 maps to the
        // bottom.
        float CHART_HEIGHT = viewHeight - chartTop - CHART_PADDING - TEXT_HEIGHT;
        // At full progress this is viewWidth - pointRadius, one radius past the last column:
        // viewWidth 420 and pointRadius 10 give 410, against a last column x of 400.
        float currentWidth = (viewWidth  - pointRadius) * animationProgress;
        for (int i = 0; i <= lastIndex; i++) {
            List<ArrayChartDataModel.ChartModel> modelList = data.get(i).getList();
            float eachX = i * STEP_WIDTH;
            if (!CollectionUtil2.isEmpty(modelList)) {
                int lastPathIndex = modelList.size() - 1;
                for (int j = 0; j <= lastPathIndex; j++) {
                    // Series j of every column extends the same path, so one polyline forms per
                    // series.
                    Path path = linePaths.get(j);
                    if (path == null) {
                        continue;
                    }
                    ArrayChartDataModel.ChartModel chartModel = modelList.get(j);
                    // Example: value 30, maxValue 60 and plot height 100 give y = (1 - 0.5) * 100
                    // = 50. The y is stored so layoutTag can place the tag at this point.
                    float y = (1 - (chartModel.getValue() / maxValue)) * CHART_HEIGHT;
                    chartModel.setTempValue(y);

                    if (i == 0) {
                        path.moveTo(0, y);
                    } else {
                        path.lineTo(eachX, y);
                    }

                    // Only the last series gets the fill area and the dots; the fill starts at the
                    // plot's bottom-left corner.
                    if (j == lastPathIndex) {
                        if (i == 0) {
                            fillPath.moveTo(eachX, CHART_HEIGHT);
                        }
                        fillPath.lineTo(eachX, y);
                        // Dots are drawn before the clip below, so they are gated by x instead and
                        // appear once the reveal passes their column.
                        if (eachX <= currentWidth) {
                            drawPoint(canvas, eachX, y, i == selectedIndex);
                        }
                    }

                    if (i == 0 && j == 0) {
                        firstPointY = y;
                    }
                }
            }
        }
        // Running to the bottom-right corner and closing turns the last series' polyline into the
        // area under it.
        fillPath.lineTo(CHART_WIDTH, CHART_HEIGHT);
        fillPath.close();
        // Clipping to the revealed width animates lines and fill together; the restore at the end
        // drops the clip.
        canvas.clipRect(0, 0, currentWidth, CHART_HEIGHT);
        paint.setStyle(Paint.Style.STROKE);
        int index = linePaths.size() - 1;
        for (int i = 0; i <= index; i++) {
            paint.setColor(colors.get(i));
            // Series 0 is drawn dashed at 0.4 of the stroke width; every other series is solid at
            // full width.
            if (i == 0) {
                paint.setStrokeWidth(lineStrokeWidth * 0.4f);
                paint.setPathEffect(DASH_EFFECT);
                canvas.drawPath(linePaths.get(i), paint);
                // The shared paint is reset so nothing drawn after it is dashed.
                paint.setPathEffect(null);
            } else {
                paint.setStrokeWidth(lineStrokeWidth);
                canvas.drawPath(linePaths.get(i), paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(fillPath, paint);
        canvas.restore();
    }

    /**
     * Finds the column with the largest series-0 value; with >= a later column wins a tie. It
     * reads entry 0 of every column's list, and it runs only once because it clears
     * defaultShowTag.
     */
    private void selectMaxIndex() {
        if (!defaultShowTag) {
            return;
        }
        float max = -1;
        for (int i = 0; i <= lastIndex; i++) {
            List<ArrayChartDataModel.ChartModel> modelList = data.get(i).getList();
            float value = modelList.get(0).getValue();
            if (value >= max) {
                max = value;
                selectedIndex = i;
            }
        }
        selectIndex(selectedIndex);
        defaultShowTag = false;
    }

    private void drawTag(Canvas canvas) {
        // Reselecting every frame rebuilds tagText and tagRect from the y values drawChart just
        // stored, so the tag follows the reveal and size changes.
        if (defaultShowTag) {
            selectMaxIndex();
        } else if (selectedIndex >= 0) {
            selectIndex(selectedIndex);
        }
        if (selectedIndex < 0) {
            return;
        }
        if (selectedModel == null) {
            return;
        }
        if (selectedIndex > lastIndex) {
            return;
        }
        // The shadow is cleared right after the background, so the text is drawn without it.
        paint.setShadowLayer(5, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR);
        paint.setColor(tagBackgroundColor);
        canvas.drawRoundRect(tagRect, TAG_CORNER_RADIUS, TAG_CORNER_RADIUS, paint);
        paint.clearShadowLayer();

        paint.setColor(tagTextColor);
        paint.setTextSize(tagTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        // The baseline sits 0.4 of the glyph height below the rect center, which roughly centers
        // the text; tagRect is already in view coordinates.
        canvas.drawText(tagText, tagRect.centerX(), tagRect.centerY() + tagTextHeight * 0.4f, paint);
    }

    private void drawXLabels(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // Label baselines sit on the view's bottom edge, inside the TEXT_HEIGHT band reserved
        // below the plot.
        canvas.translate(pointRadius, viewHeight);
        for (int i = 0; i <= lastIndex; i++) {
            String label = data.get(i).getText();
            // Empty labels are skipped, including the padding column that onDataChanged adds.
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            paint.setColor(i == selectedIndex ? textSelectedColor : textNormalColor);
            // The end labels align inward so they stay within the view.
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (i == lastIndex) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(label, i * STEP_WIDTH, 0, paint);
        }
        canvas.restore();
    }

    /**
     * Caches the pill width for drawExtraText; the new text appears on the next redraw.
     */
    public void setHorizontalExtraText(String horizontalExtraText) {
        this.horizontalExtraText = horizontalExtraText;
        measureExtraText();
    }

    /**
     * drawChart uses this directly on the next draw. A value at or below Float.MIN_VALUE set
     * before data arrives is replaced by the auto scale in onDataChanged.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setTagBackgroundColor(int tagBackgroundColor) {
        this.tagBackgroundColor = tagBackgroundColor;
    }

    @Override
    public void onReady() {
        super.onReady();
        // Restarts the reveal from nothing; the animator's applyValue feeds animationProgress.
        animationProgress = 0;
        animator.startPeriodic(50, 20);
    }

    @Override
    public void onDataChanged() {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        // 如果只有一个列表的数据，同一列表 复制一份，变成两个列表
        if (data.size() == 1) {
            // The copy goes in front with an empty label, so lastIndex becomes 1 and STEP_WIDTH
            // stays finite; the original data moves to index 1 with its label.
            List<ArrayChartDataModel.ChartModel> copyList =
                    new ArrayList<>(data.get(0).getList().size());
            for (ArrayChartDataModel.ChartModel chartModel : data.get(0).getList()) {
                ArrayChartDataModel.ChartModel copyModel = new ArrayChartDataModel.ChartModel(chartModel.getColor(), chartModel.getValue());
                copyList.add(copyModel);
            }
            ArrayChartDataModel element = new ArrayChartDataModel("", copyList);
            data.add(0, element);
        }
        lastIndex = data.size() - 1;

        // The series count and colors come from column 0, and drawChart indexes linePaths by each
        // column's entry position.
        List<ArrayChartDataModel.ChartModel> modelList = data.get(0).getList();
        colors = new ArrayList<>(modelList.size());
        linePaths = new ArrayList<>(modelList.size());
        for (int i = 0, size = modelList.size(); i < size; i++) {
            colors.add(modelList.get(i).getColor());
            linePaths.add(new Path());
        }
        // Float.MIN_VALUE is the attribute default, so this branch runs when no max is configured.
        // It takes the largest value over all columns and rounds it up to the last tick ChartUtils
        // generates for six ticks.
        if (maxValue <= Float.MIN_VALUE) {
            for (ArrayChartDataModel listData : data) {
                for (ArrayChartDataModel.ChartModel chartModel : listData.getList()) {
                    if (chartModel.getValue() > maxValue) {
                        maxValue = chartModel.getValue();
                    }
                }
            }
            List<Integer> integers = ChartUtils.generateTicks(6, maxValue);
            maxValue = integers.get(integers.size() - 1);
        }
        // Every data change restarts the reveal animation.
        onReady();
    }

    /**
     * Draws one vertical line per column at the same x as drawChart, spanning the plot height; the
     * selected column gets the brighter color.
     */
    private void drawGridLines(Canvas canvas) {
        canvas.save();
        canvas.translate(pointRadius, chartTop);
        float CHART_HEIGHT = viewHeight - chartTop - TEXT_HEIGHT - CHART_PADDING;
        // 网格线
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(GRID_LINE_WIDTH);
        for (int i = 0; i <= lastIndex; i++) {
            float x = i * STEP_WIDTH;
            paint.setColor(selectedIndex == i ? calibrationSelectedColor : calibrationNormalColor);
            canvas.drawLine(x, 0, x, CHART_HEIGHT, paint);
        }
        canvas.restore();
    }

    private void drawExtraText(Canvas canvas) {
        if (TextUtils.isEmpty(horizontalExtraText)) {
            return;
        }
        // The canvas isn't translated here, so chartTop is added back. firstPointY comes from
        // drawChart earlier in the same frame.
        float centerY = firstPointY + chartTop;
        // The pill sits at the left edge, vertically centered on series 0 at column 0, and is as
        // wide as the text plus TAG_PADDING on each side.
        extraTextRect.set(pointRadius, centerY - TAG_HEIGHT * 0.5f,
                pointRadius + extraTextWidth + TAG_PADDING * 2, centerY + TAG_HEIGHT * 0.5f);
        paint.setColor(SHADOW_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(extraTextRect, EXTRA_TEXT_RADIUS, EXTRA_TEXT_RADIUS, paint);
        paint.setColor(textNormalColor);
        paint.setTextSize(horizontalExtraTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding half the glyph height to the center gives a baseline that roughly centers the
        // text.
        canvas.drawText(horizontalExtraText, extraTextRect.centerX(), extraTextRect.centerY() + extraTextHeight * 0.5f, paint);
    }

    private void selectAt(float x) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        // Rounds x, less pointRadius, to the nearest column. With STEP_WIDTH 100, a chart x of 160
        // gives 1, and the remainder 60 > 50 makes it 2. Indices past either end are clamped in selectIndex.
        int selectedIndex = (int) ((x - pointRadius) / STEP_WIDTH);
        if ((x - pointRadius) % STEP_WIDTH > STEP_WIDTH / 2) {
            selectedIndex++;
        }
        if (selectedIndex != this.selectedIndex) {
            // The view redraws only when the touch lands on a different column.
            selectIndex(selectedIndex);
            invalidate();
        }
    }

    /**
     * Clamps to a valid column, so -2 becomes 0 and lastIndex + 3 becomes lastIndex. It then tags
     * that column's last entry, the series that carries the dots and the fill.
     */
    void selectIndex(int selectedIndex) {
        this.selectedIndex = TextFormatUtils.clampInt(selectedIndex, 0, lastIndex);
        List<ArrayChartDataModel.ChartModel> modelList = data.get(this.selectedIndex).getList();
        if (CollectionUtil2.isEmpty(modelList)) {
            selectedModel = null;
            tagText = "";
        } else {
            selectedModel = modelList.get(modelList.size() - 1);
            // The bounds are measured at tagTextSize so layoutTag can size the tag to the text.
            paint.setTextSize(tagTextSize);
            tagText = TextFormatUtils.formatFloat(selectedModel.getValue());
            Rect rect = new Rect(0, 0, 0, 0);
            paint.getTextBounds(tagText, 0, tagText.length(), rect);
            // layoutTag reads the tempValue and STEP_WIDTH from the latest drawChart and
            // drawContent, which is why drawTag reruns this each frame.
            layoutTag(rect);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        // Example: viewWidth 420, pointRadius 10 and five columns give CHART_WIDTH 400 and
        // STEP_WIDTH 100, so the columns sit at x 0, 100, 200, 300 and 400 after the pointRadius
        // shift.
        CHART_WIDTH = viewWidth - pointRadius * 2;
        CHART_HEIGHT = viewHeight - chartTop - CHART_PADDING - TEXT_HEIGHT;
        STEP_WIDTH = CHART_WIDTH / lastIndex;

        // Order matters: drawChart stores the point y values and firstPointY before drawExtraText
        // and drawTag read them, and the tag is drawn last, on top.
        drawGridLines(canvas);
        drawXLabels(canvas);
        drawChart(canvas);
        drawExtraText(canvas);
        drawTag(canvas);
    }

    // 0: 左侧, 1: 上方, 2: 右侧, 3: 下方
    public int getTagDirection(float y) {
        // The end columns put the tag inward. Otherwise a chart-local y less than chartTop +
        // TAG_BODY_HEIGHT, near the plot top, puts it below, and any other point puts it above.
        if (selectedIndex == 0) {
            return 2;
        } else if (selectedIndex == lastIndex) {
            return 0;
        } else if (y < chartTop + TAG_BODY_HEIGHT) {
            return 3;
        }
        return 1;
    }

    private void measureExtraText() {
        // With empty text the previous width is kept, but drawExtraText skips drawing in that
        // case.
        if (TextUtils.isEmpty(horizontalExtraText)) {
            return;
        }
        paint.setTextSize(horizontalExtraTextSize);
        extraTextWidth = paint.measureText(horizontalExtraText);
    }

    private void drawPoint(Canvas canvas, float x, float y, boolean highlight) {
        // The selected point gets a blurred outer halo of radius pointRadius and an inner halo 0.2
        // × POINT_DOT_RADIUS_OFFSET smaller. Every revealed point then gets a white dot
        // POINT_DOT_RADIUS_OFFSET smaller than pointRadius.
        if (highlight) {
            paint.setMaskFilter(BLUR_FILTER);
            paint.setColor(HALO_OUTER_COLOR);
            canvas.drawCircle(x, y, pointRadius, paint);
            paint.setMaskFilter(null);
            paint.setColor(HALO_INNER_COLOR);
            canvas.drawCircle(x, y, pointRadius - POINT_DOT_RADIUS_OFFSET * 0.2f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, pointRadius - POINT_DOT_RADIUS_OFFSET, paint);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        // A software layer keeps the BlurMaskFilter halo working, since hardware acceleration does
        // not support mask filters.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.VerticalLineChartView);
        textSize = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalLineChartView_vlc_textSize,
                ScreenAdapter.spToPx(12.5f));
        textNormalColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_textNormalColor,
                Color.parseColor("#aaffffff"));
        textSelectedColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_textSelectedColor,
                Color.WHITE);
        calibrationNormalColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_calibrationNormalColor,
                Color.parseColor("#33ffffff"));
        calibrationSelectedColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_calibrationSelectedColor,
                Color.parseColor("#bbffffff"));
        lineStrokeWidth = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalLineChartView_vlc_lineStrokeWidth,
                ScreenAdapter.dpToPx(2));
        pointRadius = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalLineChartView_vlc_pointRadius,
                ScreenAdapter.dpToPx(10));
        tagTextSize = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalLineChartView_vlc_tagTextSize,
                ScreenAdapter.spToPx(12.5f));
        tagTextColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_tagTextColor,
                Color.WHITE);
        // The Float.MIN_VALUE default marks the max as unset, so onDataChanged auto-scales.
        maxValue = ta.getFloat(AppResources.StyleableRes.VerticalLineChartView_vlc_calibrationMaxValue,
                Float.MIN_VALUE);
        fillColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_fillColor,
                Color.parseColor("#11000000"));
        tagBackgroundColor = ta.getColor(AppResources.StyleableRes.VerticalLineChartView_vlc_tagBackgroundColor,
                Color.parseColor("#41a1fa"));
        horizontalExtraText = ta.getString(AppResources.StyleableRes.VerticalLineChartView_vlc_horizontalExtraText);
        horizontalExtraTextSize = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalLineChartView_vlc_horizontalExtraTextSize,
                ScreenAdapter.spToPx(11));
        defaultShowTag = ta.getBoolean(AppResources.StyleableRes.VerticalLineChartView_vlc_defaultShowTag, true);
        ta.recycle();

        extraTextRect = new RectF(0, 0, 0, 0);
        tagRect = new RectF(0, 0, 0, 0);

        Rect rect = new Rect(0, 0, 0, 0);
        // One Rect is reused for all three height measurements.
        TEXT_HEIGHT = measureTextHeight(textSize, rect);
        extraTextHeight = measureTextHeight(horizontalExtraTextSize, rect);
        tagTextHeight = measureTextHeight(tagTextSize, rect);
        measureExtraText();

        BLUR_FILTER = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        fillPath = new Path();

        animator = new AnimatedValueTimer() {
            @Override
            protected void applyValue(float value) {
                // Progress is clamped to 0..1; postInvalidate may be called from a thread other
                // than the UI thread.
                animationProgress = value;
                if (animationProgress < 0) {
                    animationProgress = 0;
                }
                if (animationProgress > 1) {
                    animationProgress = 1;
                }
                postInvalidate();
            }
        };
        animator.setStep(0.02f);
        animator.setCurrent(0);
        animator.setTarget(1);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed by this listener.
                selectAt(event.getX());
                return false;
            }
        });
        // With chartTop at least pointRadius, a dot at plot y 0 stays inside the view.
        chartTop = Math.max(pointRadius, TAG_BODY_HEIGHT / 2);
    }

    /**
     * Returns the bounds height of one fixed glyph at the given size. It serves as the text height
     * for labels, extra text and tag.
     */
    private float measureTextHeight(int textSize, Rect rect) {
        paint.setTextSize(textSize);
        paint.getTextBounds("正", 0, 1, rect);
        return rect.height();
    }

    /**
     * Places tagRect in view coordinates. The x comes from the column, pointRadius + index ×
     * STEP_WIDTH, and the width is the text plus TAG_H_MARGIN on each side. The y comes from the
     * chart-local point y, which is chartTop above the drawn dot.
     */
    public void layoutTag(Rect rect) {
        float centerX = pointRadius + selectedIndex * STEP_WIDTH;
        float selectedY = selectedModel.getTempValue();

        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;
        int direction = getTagDirection(selectedY);
        switch (direction) {
            case 0:
                left = centerX - pointRadius - rect.width() - 2 * TAG_H_MARGIN;
                right = centerX - pointRadius;

                top = selectedY;
                bottom = selectedY + TAG_BODY_HEIGHT;
                break;
            case 1:
                left = centerX - rect.width() * 0.5f - TAG_H_MARGIN;
                right = centerX + rect.width() * 0.5f + TAG_H_MARGIN;

                // With chartTop 10dp, an above tag spans selectedY − 20dp to selectedY, which puts
                // its bottom 10dp above the dot center.
                top = selectedY - chartTop - chartTop;
                bottom = selectedY + TAG_BODY_HEIGHT - chartTop - chartTop;
                break;
            case 2:
                left = centerX + pointRadius;
                right = centerX + pointRadius + rect.width() + 2 * TAG_H_MARGIN;

                top = selectedY;
                bottom = selectedY + TAG_BODY_HEIGHT;
                break;
            case 3:
                left = centerX - rect.width() * 0.5f - TAG_H_MARGIN;
                right = centerX + rect.width() * 0.5f + TAG_H_MARGIN;

                // This mirrors the above case: with chartTop 10dp the tag top is 10dp below the
                // dot center.
                top = selectedY + chartTop + chartTop;
                bottom = selectedY + TAG_BODY_HEIGHT + chartTop + chartTop;
                break;
        }

        tagRect.set(left, top, right, bottom);
    }

    @Override
    public int getHeightForWidth(int myWidth) {
        // The height is a fixed 200dp whatever the width.
        return ScreenAdapter.dpToPx(200);
    }
}
