/*
 * Draws a horizontal bar chart whose vertical axis lists categories, each holding a group of
 * coloured bars, and whose horizontal axis is a scale built from segments. The segment lengths sum
 * to totalLength, and every tick and bar end is a length divided by totalLength, times axisWidth.
 * onMeasure sizes the label column, the category area and the bottom label band from the current
 * models, and onDraw reads the resulting axisWidth and axisHeight. setVerticalCoordModels starts a
 * grow animation from 0 to totalLength that caps each bar. Because that end value is fixed when
 * the animator is built, horizontal coordinates are set first; setting them again drops the
 * animator until the next vertical update.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;

/**
 * 横向条形图
 */
public class HorizontalRectChartView extends View {

    private final Paint fillPaint;
    private Animator animator;


    /**
     * Bar thickness; an XML attribute can override it, as it can suggestedCoordWidth.
     */
    private int barHeight = ScreenAdapter.dpToPx(6);//每码条的高度
    /**
     * Axis width used when the width spec is not exact; an AT_MOST size can still cap it.
     */
    private int suggestedCoordWidth = ScreenAdapter.dpToPx(280);
    private final int barSpacing = ScreenAdapter.dpToPx(2);
    /**
     * Space above and below each category's bar group in the wrap-height calculation.
     */
    private final int groupPadding = ScreenAdapter.dpToPx(10);

    /**
     * Set in onMeasure and read in onDraw: the length of the horizontal axis and the height of the
     * category area above it.
     */
    private int axisWidth = 0;
    private int axisHeight = 0;

    /**
     * Sum of all segment lengths; at 0, neither scale labels nor bars are drawn.
     */
    private float totalLength = 0;
    /**
     * Current animation value in scale units; no bar is drawn longer than this.
     */
    private float animatedValue = 0;

    @ColorInt
    private final int axisColor = Color.parseColor("#E6E6E6");
    private final int axisStrokeWidth = ScreenAdapter.dpToPx(1);

    private final TextPaint textPaint;
    private final int tickLength = ScreenAdapter.dpToPx(5);
    private final int labelGap = ScreenAdapter.dpToPx(8);
    private final int labelInset = ScreenAdapter.dpToPx(8);
    @ColorInt
    private final int labelColor = Color.parseColor("#999999");
    private final int smallTextSize = ScreenAdapter.spToPx(11);
    private final int textSize = ScreenAdapter.spToPx(13);

    @NonNull
    private List<HorizontalCoordModel> horizontalCoords = Collections.emptyList();
    @NonNull
    private List<VerticalCoordModel> verticalCoords = Collections.emptyList();


    public HorizontalRectChartView(Context context) {
        this(context, null);
    }

    public HorizontalRectChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRectChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.HorizontalRectChartView);
            if (ta != null) {
                barHeight = ta.getDimensionPixelSize(AppResources.StyleableRes.HorizontalRectChartView_hrcv_HorizontalRectHeight, barHeight);
                suggestedCoordWidth = ta.getDimensionPixelSize(AppResources.StyleableRes.HorizontalRectChartView_hrcv_SuggestHorizontalCoordWidth, suggestedCoordWidth);
                ta.recycle();
            }
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(axisStrokeWidth);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(labelColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        int suggestedMinimumHeight = getSuggestedMinimumHeight();
        int w;
        int h;
        int verticalRectCoordWidth = 0;
        int padding = getPaddingLeft() + getPaddingRight();
        // The category label column is the widest category text at textSize plus labelInset, or 0
        // when no category has text.
        if (!CollectionUtil2.isEmpty(verticalCoords)) {
            textPaint.setTextSize(textSize);

            for (VerticalCoordModel verticalCoord : verticalCoords) {
                if (!TextUtils.isEmpty(verticalCoord.coordText)) {
                    verticalRectCoordWidth = (int) Math.max(verticalRectCoordWidth, textPaint.measureText(verticalCoord.coordText));
                }
            }
            if (verticalRectCoordWidth > 0) {
                verticalRectCoordWidth = verticalRectCoordWidth + labelInset;
            }

        }
        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
            axisWidth = w - padding - verticalRectCoordWidth;
        } else {
            // Without an exact width, the axis takes suggestedCoordWidth unless the minimum width
            // leaves more room; AT_MOST then caps it to what the spec allows after padding and
            // labels.
            axisWidth = Math.max(suggestedCoordWidth, suggestedMinimumWidth - padding - verticalRectCoordWidth);
            if (widthMode == MeasureSpec.AT_MOST) {
                axisWidth = Math.min(axisWidth, widthSize - padding - verticalRectCoordWidth);
            }
            w = padding + axisWidth + verticalRectCoordWidth;
        }
        int dataCount = 0;

        padding = getPaddingTop() + getPaddingBottom();
        textPaint.setTextSize(smallTextSize);
        //如果没数据也要显示
        int horizontalRectCoordHeight = (int) (padding + ChartUtils.getFontHeight(textPaint)) + labelGap + tickLength;
        axisHeight = 0;
        // dataCount is the largest bar count in any category, so every slice gets the same height.
        for (VerticalCoordModel verticalCoord : verticalCoords) {
            dataCount = Math.max(dataCount, CollectionUtil2.sizeOf(verticalCoord.mDataModels));
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            axisHeight = heightSize - horizontalRectCoordHeight;
        } else if (dataCount == 0) {
            //如果没数据要显示
            axisHeight = Math.max(axisHeight, suggestedMinimumHeight - horizontalRectCoordHeight);
        } else {
            //整个坐标所有数据的上下文距
            axisHeight = (barHeight * dataCount + (dataCount - 1) * barSpacing + (groupPadding * 2));
            axisHeight = axisHeight * verticalCoords.size();

            axisHeight = Math.max(axisHeight, suggestedMinimumHeight - horizontalRectCoordHeight);
            if (heightMode == MeasureSpec.AT_MOST) {
                axisHeight = Math.min(axisHeight, heightSize - horizontalRectCoordHeight);
            }
        }
        h = (axisHeight + horizontalRectCoordHeight);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // X of the vertical axis: the axis area is right-aligned to end at the right padding,
        // leaving the label column to its left.
        int horizontalCoordOffset = getMeasuredWidth() - axisWidth - getPaddingRight();
        // Y of the horizontal axis: the category area plus one tickLength, which leaves a gap
        // between the lowest slice and the axis.
        int verticalCoordOffset = getPaddingTop() + axisHeight + this.tickLength;

        fillPaint.setColor(axisColor);
        // The axis line is drawn half a stroke up, then a tick marks its far end.
        canvas.drawLine(horizontalCoordOffset, verticalCoordOffset - axisStrokeWidth / 2, horizontalCoordOffset + axisWidth, verticalCoordOffset - axisStrokeWidth / 2, fillPaint);
        drawTick(canvas, horizontalCoordOffset, verticalCoordOffset, axisWidth, false);

        // The vertical axis reaches tickLength above the category area, with a tick at its top.
        canvas.drawLine(horizontalCoordOffset, verticalCoordOffset, horizontalCoordOffset, verticalCoordOffset - axisHeight - this.tickLength, fillPaint);
        drawTick(canvas, horizontalCoordOffset, verticalCoordOffset, axisHeight + this.tickLength, true);

        if (totalLength > 0) {
            textPaint.setTextSize(smallTextSize);
            float fontHeight = ChartUtils.getFontHeight(textPaint);
            int count = horizontalCoords.size();
            float preLength = 0;
            // Each scale tick sits at the running sum of segment lengths. For example, segments 0,
            // 25, 25, 25, 25 give totalLength 100 and ticks at 25%, 50% and 75% of axisWidth. The
            // zero-offset first entry gets no tick, and the last entry is pinned to the axis end,
            // which already has one.
            for (int i = 0; i < count; i++) {
                HorizontalCoordModel horizontalCoord = horizontalCoords.get(i);
                preLength += horizontalCoord.length;
                int tickOffset = (int) (preLength / totalLength * axisWidth);
                int drawPoint = tickOffset;
                if (i != count - 1) {
                    if (tickOffset != 0) {
                        drawTick(canvas, horizontalCoordOffset, verticalCoordOffset, tickOffset, false);
                    }
                } else {
                    // 最后一个的位置始终是在终点
                    drawPoint = axisWidth;
                }
                if (!TextUtils.isEmpty(horizontalCoord.coordText)) {
                    // 文字去中心的计算
                    float coordTextWidthMedium = textPaint.measureText(horizontalCoord.coordText) / 2F;
                    int x = drawPoint + horizontalCoordOffset;
                    // A label whose right half would pass the view's right edge is shifted left so
                    // it ends at that edge.
                    if (x + coordTextWidthMedium > getMeasuredWidth()) {
                        x = (int) (x + (getMeasuredWidth() - (x + coordTextWidthMedium)));
                    }

                    ChartUtils.drawCenteredText(canvas, horizontalCoord.coordText,
                            x, (int) (verticalCoordOffset + labelGap + fontHeight / 2), textPaint);
                }

            }
        }

        if (verticalCoords.size() > 0) {

            // Categories are laid out upward from one tickLength above the axis, each taking
            // axisHeight / count; iterating backwards puts the first list entry at the top.
            int verticalCoordValue = this.tickLength;
            int sliceHeight = axisHeight / verticalCoords.size();//每一片dataRect占据的空间

            textPaint.setTextSize(textSize);
            //-1变换坐标，从上往下
            for (int i = verticalCoords.size() - 1; i >= 0; i--) {
                VerticalCoordModel verticalCoord = verticalCoords.get(i);
                verticalCoordValue = verticalCoordValue + sliceHeight;
                boolean isZero = i == 0;

                if (!isZero) {
                    // A tick marks the top of each slice except the topmost, whose top meets the
                    // tick at the end of the vertical axis.
                    drawTick(canvas, horizontalCoordOffset, verticalCoordOffset, verticalCoordValue, true);
                }
                // The label is placed with its right edge labelInset left of the axis, at the
                // middle of its slice.
                if (!TextUtils.isEmpty(verticalCoord.coordText)) {
                    float coordTextWidthMedium = textPaint.measureText(verticalCoord.coordText) / 2F;
                    // 垂直居中
                    ChartUtils.drawCenteredText(canvas, verticalCoord.coordText,
                            (int) (horizontalCoordOffset - labelInset - coordTextWidthMedium), verticalCoordOffset - verticalCoordValue + sliceHeight / 2, textPaint);
                }

                if (totalLength > 0 && verticalCoord.mDataModels.size() > 0) {
                    int dataHeight = verticalCoord.mDataModels.size();

                    // coord居中，dataHeight居中
                    float drawCoordTop = verticalCoordOffset - verticalCoordValue + sliceHeight / 2F - (barHeight * dataHeight + (dataHeight - 1) * barSpacing) / 2;
                    for (DataModel dataModel : verticalCoord.mDataModels) {
                        fillPaint.setColor(dataModel.fillColor);
                        // Bar length is the smaller of its value and animatedValue, scaled by
                        // axisWidth / totalLength; for example, length 50 with totalLength 100 on
                        // a 280px axis grows to 140px.
                        float barRight = Math.min(dataModel.length, animatedValue) / totalLength * axisWidth + horizontalCoordOffset;
                        canvas.drawRect(horizontalCoordOffset, drawCoordTop, Math.max(barRight, axisStrokeWidth), drawCoordTop + barHeight, fillPaint);
                        drawCoordTop += barHeight + barSpacing;
                    }
                }

            }
        }
    }

    public void setHorizontalCoord(float length, int count) {
        List<HorizontalCoordModel> horizontalCoords = null;
        // Builds an evenly divided scale: a zero-length "0" entry followed by count segments of
        // length/count, each labelled with its cumulative value. For example, length 100 and count
        // 4 give labels for 25, 50, 75 and 100. A non-positive length or count yields an empty
        // scale.
        if (count > 0 && !(length <= 0)) {
            horizontalCoords = new ArrayList<>(count + 1);
            horizontalCoords.add(new HorizontalCoordModel(0, "0"));
            float step = length / count;
            if (step <= 0) {
                horizontalCoords.clear();
            } else {
                for (int i = 0; i < count; i++) {
                    String text = TextFormatUtils.formatFloat((i + 1) * step);
                    horizontalCoords.add(new HorizontalCoordModel(step, text));
                }
            }
        }

        setHorizontalCoordModels(horizontalCoords);
    }

    public void setHorizontalCoordModels(List<HorizontalCoordModel> horizontalCoords) {
        this.horizontalCoords = horizontalCoords;
        // The animator is discarded so the next createAnimator uses the new totalLength; a null or
        // empty list becomes an empty one and leaves totalLength at 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        this.totalLength = 0;
        if (CollectionUtil2.isEmpty(horizontalCoords)) {
            this.horizontalCoords = Collections.emptyList();
        } else {
            for (HorizontalCoordModel horizontalCoord : this.horizontalCoords) {
                totalLength += horizontalCoord.length;
            }
        }
        requestLayout();
        invalidate();
    }

    public void setVerticalCoordModels(List<VerticalCoordModel> verticalCoords) {
        this.verticalCoords = verticalCoords;
        if (CollectionUtil2.isEmpty(this.verticalCoords)) {
            this.verticalCoords = Collections.emptyList();
        }
        requestLayout();
        // Reuses the existing animator if there is one; start replays it from 0, so bars grow
        // again each time categories are set.
        createAnimator();
        animator.start();
    }

    private void createAnimator() {
        if (animator == null) {
            // The end value is captured here, so this animator keeps running to the totalLength
            // that was current when it was built.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, totalLength);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator = valueAnimator;
        }
    }

    /**
     * When vertical is true, draws a horizontal tick of tickLength to the right of the axis,
     * offset above y; otherwise draws a vertical tick rising tickLength from the axis, offset to
     * the right of x. The half-stroke shift lines the tick up with the axes drawn in onDraw.
     */
    private void drawTick(Canvas canvas, int x, int y, int offset, boolean vertical) {
        fillPaint.setColor(axisColor);
        if (vertical) {
            float tickStartY = y - offset + axisStrokeWidth / 2;
            canvas.drawLine(x, tickStartY, x + tickLength, tickStartY, fillPaint);
        } else {
            float tickStartX = x + offset - axisStrokeWidth / 2;
            canvas.drawLine(tickStartX, y, tickStartX, y - tickLength, fillPaint);
        }

    }

    /**
     * One scale segment: length is its width in scale units, with negatives clamped to 0, and
     * coordText is the label drawn at its end.
     */
    public static class HorizontalCoordModel {

        public HorizontalCoordModel(float length, String coordText) {
            if (coordText == null) {
                coordText = "";
            }
            if (length < 0) {
                length = 0;
            }
            this.length = length;
            this.coordText = coordText;
        }

        public final float length;
        public final String coordText;
    }

    /**
     * One category: its label text and its bars, with null replaced by "" and by an empty list.
     */
    public static class VerticalCoordModel {
        public VerticalCoordModel(String coordText, List<DataModel> dataModels) {
            if (coordText == null) {
                coordText = "";
            }
            if (dataModels == null) {
                dataModels = Collections.emptyList();
            }
            this.coordText = coordText;
            this.mDataModels = dataModels;
        }

        public final String coordText;

        @NonNull
        public final List<DataModel> mDataModels;
    }

    /**
     * One bar: its length in the same units as the scale, clamped to 0, and its fill colour.
     */
    public static class DataModel {
        public DataModel(float length, @ColorInt int fillColor) {
            if (length < 0) {
                length = 0;
            }
            this.length = length;
            this.fillColor = fillColor;
        }

        public final float length;
        @ColorInt
        public final int fillColor;

    }
}
