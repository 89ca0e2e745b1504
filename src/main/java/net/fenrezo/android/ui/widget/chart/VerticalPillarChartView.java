/*
 * Draws a grouped vertical bar chart: each data element is a group with an x label and one colored
 * bar per entry, plotted against a y axis that ScaleRenderer lays out and draws. onDataChanged
 * finds the largest value, lets the renderer round it into the axis maximum and restarts the grow
 * animation. drawContent draws the axis first, then the bars and labels in the space to its right,
 * with all bars growing together as animationProgress rises from 0 to 1.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import app.api.AppResources;
import app.editor.latex.AnimatedValueTimer;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.axis.ScaleRenderer;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class VerticalPillarChartView extends BaseCustomView<List<ArrayChartDataModel>> {
    @ColorInt private int textColor;
    private int textSize;
    private int pillarCorner;
    private int pillarWidth;
    private int pillarMargin;
    private RectF pillarRect;
    private AnimatedValueTimer animator;
    private float animationProgress;
    /**
     * Top of the scale, taken from axisHelper after it rounds the data maximum.
     */
    private float maxValue;
    ScaleRenderer axisHelper;

    public VerticalPillarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReady() {
        super.onReady();
        animationProgress = 0;
        // Every call restarts the bars from zero height; the animator's applyValue writes
        // animationProgress.
        animator.startPeriodic(50, 20);
    }

    @Override
    public void onDataChanged() {
        // Starting from 0 means values below zero never raise the scale.
        maxValue = 0;
        for (ArrayChartDataModel listData : data) {
            for (ArrayChartDataModel.ChartModel chartModel : listData.getList()) {
                if (chartModel.getValue() > maxValue) {
                    maxValue = chartModel.getValue();
                }
            }
        }
        // The renderer rounds the raw maximum to its axis range, and bars are scaled against that
        // rounded top, not the raw value.
        axisHelper.updateValues(maxValue);
        maxValue = axisHelper.getMaxValue();
        onReady();
    }

    private void drawPillars(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        // Bars and labels use the width right of the axis, shifted there by the translate below.
        int plotWidth = this.viewWidth - axisHelper.getTotalWidth();
        int xLabelHeight = axisHelper.getTextHeight();
        // Bar bottoms sit at itemHeight in the translated coordinates, above the renderer's
        // preferred height.
        int itemHeight = viewHeight - axisHelper.getVerticalOffset() - axisHelper.getPreferredHeight();
        // 相邻柱子的间隔
        float offset = plotWidth * 1.0f / (data.size() + 1);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        // This translation is not undone; drawPillars is the last drawing step in drawContent.
        canvas.translate(axisHelper.getTotalWidth(), axisHelper.getVerticalOffset());
        // The x label baseline sits half a label height above the bottom of the translated area;
        // that half is integer-divided.
        float bottom = viewHeight - axisHelper.getVerticalOffset() - xLabelHeight / 2;
        for (int i = 0; i < data.size(); i++) {
            List<ArrayChartDataModel.ChartModel> modelList = data.get(i).getList();
            int count = modelList.size();

            String textLabel = data.get(i).getText();
            // 先把x轴的文字画上去
            float left = (i + 1) * offset;
            paint.setColor(textColor);
            canvas.drawText(textLabel, left, bottom, paint);

            // 1.先找到第一个矩形的左边起始位置
            left -= (pillarWidth * count + pillarMargin * (count-1)) / 2;
            // 2. 计算公式 左边 + (单个宽度 + 间隔) * index
            for (int j = 0; j < count; j++) {
                // left was moved back by half the group width in integer arithmetic: width 10,
                // margin 3 and two bars give 23 / 2 = 11 px.
                float pillarLeft = left + (pillarWidth + pillarMargin) * j;
                // 设置颜色
                paint.setColor(modelList.get(j).getColor());
                float height = modelList.get(j).getValue() / maxValue;
                // Capping at the progress makes all bars rise together, each stopping at its own
                // fraction.
                if (height > animationProgress) {
                    height = animationProgress;
                }
                // The bar spans from its scaled top down to itemHeight, so value maxValue fills
                // the full plot height.
                pillarRect.set(pillarLeft, itemHeight * (1 - height), pillarLeft + pillarWidth, itemHeight);
                canvas.drawRoundRect(pillarRect, pillarCorner, pillarCorner, paint);
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The axis is drawn first, before drawPillars translates the canvas.
        axisHelper.draw(canvas, viewWidth, viewHeight);
        drawPillars(canvas);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.VerticalPillarChartView);
        pillarCorner =
                ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_pillar_corner, 0);
        textColor = ta.getColor(AppResources.StyleableRes.VerticalPillarChartView_vpc_textColor,
                Color.parseColor("#757575"));
        textSize = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_textSize,
                ScreenAdapter.spToPx(12.5f));
        pillarWidth = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_pillar_width,
                ScreenAdapter.dpToPx(10));
        pillarMargin = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_pillar_each_margin,
                ScreenAdapter.dpToPx(4));
        int calibrationCount = ta.getInteger(AppResources.StyleableRes.VerticalPillarChartView_vpc_calibration_count
                , 6);
        int calibrationColor = ta.getColor(AppResources.StyleableRes.VerticalPillarChartView_vpc_calibration_color
                , Color.parseColor("#dedede"));
        int suggestCalibrationDelta = ta.getInteger(AppResources.StyleableRes.VerticalPillarChartView_vpc_suggest_calibration_delta, 10);
        int calibrationHeight = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_calibration_height
                , ScreenAdapter.dpToPx(1));
        int calibrationTextSize = ta.getDimensionPixelSize(AppResources.StyleableRes.VerticalPillarChartView_vpc_calibration_text_size
                , ScreenAdapter.spToPx(12));
        ta.recycle();

        pillarRect = new RectF(0, 0, 0, 0);

        axisHelper = new ScaleRenderer();
        axisHelper.init(paint, textColor, calibrationColor, calibrationHeight, calibrationTextSize, textSize);

        axisHelper.setTickCount(calibrationCount);
        // Sets a starting scale before any data arrives; the defaults give 10 × (6 − 1) = 50.
        axisHelper.updateValues(suggestCalibrationDelta * (calibrationCount - 1));
        maxValue = axisHelper.getMaxValue();
        // Full progress means bars draw at full height until onReady restarts the animation.
        animationProgress = 1;
        animator = new AnimatedValueTimer() {
            @Override
            protected void applyValue(float value) {
                animationProgress = value;
                // Progress is clamped to 0..1; postInvalidate may be called from a thread other
                // than the UI thread.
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
    }

    @Override
    public int getHeightForWidth(int myWidth) {
        // The height is a fixed 180dp whatever the width.
        return ScreenAdapter.dpToPx(180);
    }
}
