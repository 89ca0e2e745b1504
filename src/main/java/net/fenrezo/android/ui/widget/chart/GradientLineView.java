/*
 * Draws one column of a line chart: a line from the left edge at the previous value's height,
 * through the middle at the current value's height, to the right edge at the next value's height.
 * A start point draws only the right half, and an end point draws only the left half. When
 * useGradient is on, the area under the line is filled with a vertical fade of the line color.
 * When the column is highlighted, a dot with a white ring marks the current value. setData
 * supplies all values and flags and then redraws.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ColorUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class GradientLineView extends View {

    /**
     * Line width in pixels: 3dp unless glvStrokeWidth overrides it.
     */
    private int strokeWidth = ScreenAdapter.dpToPx(3.0F);
    private final int dotSize = ScreenAdapter.dpToPx(14.0F);
    private final int highLightStrokeWidth = ScreenAdapter.dpToPx(2.0F);

    private Paint linePaint;
    private Paint dotPaint;
    private Paint fillPaint;
    /**
     * One path shared by the line and the fill; each drawing method resets it before building its
     * own shape.
     */
    private Path path;

    private int lineColor = Color.parseColor("#00FEE3");

    /**
     * Value mapped to the top of the drawing area; every y position is divided by it.
     */
    private float maxValue;
    private float currentValue;
    private float previousValue;
    private float nextValue;
    private boolean highLight;
    private boolean useGradient;
    private boolean isStartPoint;
    private boolean isEndPoint;
    private LinearGradient gradient;

    public GradientLineView(Context context) {
        super(context);
        initPaints(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.GradientLineView);
        if (typedArray != null) {
            strokeWidth = (int) typedArray.getDimension(AppResources.StyleableRes.GradientLineView_glvStrokeWidth, strokeWidth);
            useGradient = typedArray.getBoolean(AppResources.StyleableRes.GradientLineView_glvUseGradient, useGradient);
            typedArray.recycle();
        }
    }

    public GradientLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public GradientLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, @Nullable AttributeSet attrs) {
        readAttributes(context, attrs);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setStrokeJoin(Paint.Join.MITER);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStrokeWidth(highLightStrokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts drawing down by half of the highlight dot plus its ring stroke, so a dot at the
        // top is not cut off: 14dp + 2dp gives an 8dp shift, and the height shrinks by the same
        // amount.
        float translateY = (dotSize + highLightStrokeWidth) / 2f;
        canvas.translate(0, translateY);
        int width = getMeasuredWidth();
        int height = (int) (getMeasuredHeight() - translateY);
        // Values map linearly onto the height, with larger values drawn higher: at height 200 and
        // maxValue 100, a value of 25 lands at y = 150 and a value of 100 at y = 0.
        float currentY = height * (1 - currentValue / maxValue);
        // The start point uses the previous value and the end point the next one.
        float nextY = height * (1 - nextValue / maxValue);
        float previousY = height * (1 - previousValue / maxValue);

        float startX = 0;
        float startY = previousY;
        float controlX = (float) width / 2;
        float controlY = currentY;
        float endX = width;
        float endY = nextY;

        drawLine(canvas, startX, startY, controlX, controlY, endX, endY);
        drawGradientArea(canvas, startX, startY, controlX, controlY, endX, endY, width, height);
        drawHighLight(canvas, width, height);
    }

    private void drawLine(Canvas canvas, float startX, float startY, float controlX, float controlY, float endX, float endY) {
        // A square cap extends half a stroke past each line end. Moving the middle point half a
        // stroke toward the drawn side, +1 for a start point and -1 for an end point, makes that
        // cap stop exactly at the column's middle.
        int direction = isStartPoint ? 1 : isEndPoint ? -1 : 0;
        float centerX = controlX + direction * (strokeWidth / 2f);
        linePaint.setColor(lineColor);
        path.reset();
        // A start point has no left half, so the path begins at the middle instead.
        if (!isStartPoint) {
            path.moveTo(startX, startY);
            path.lineTo(centerX, controlY);
        } else {
            path.moveTo(centerX, controlY);
        }

        // An end point stops at the middle, with no right half.
        if (!isEndPoint) {
            path.lineTo(endX, endY);
        }

        canvas.drawPath(path, linePaint);
    }

    private void drawGradientArea(Canvas canvas, float startX, float startY, float controlX, float controlY, float endX, float endY, int width, int height) {
        if (!useGradient) {
            return;
        }
        // Both colors come from lineColor through ColorUtils.withAlpha, with 0.6 and 0.1, spread
        // from the top of the area to its bottom.
        int[] colors = new int[]{ColorUtils.withAlpha(0.6f, lineColor), ColorUtils.withAlpha(0.1f, lineColor)};
        gradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        path.reset();
        // The fill polygon runs along the bottom edge and up to the line; for a start point it
        // begins at the bottom middle, so only the right half is filled.
        if (!isStartPoint) {
            path.moveTo(0, height);
            path.lineTo(startX, startY);
        } else {
            path.moveTo(width / 2, height);
        }

        path.lineTo(controlX, controlY);

        // For an end point the polygon drops back to the bottom middle, so only the left half is
        // filled.
        if (!isEndPoint) {
            path.lineTo(endX, endY);
            path.lineTo(width, height);
        } else {
            path.lineTo(width / 2, height);
        }

        path.close();
        // Drawn after the line, so the fill paints over the lower part of the stroke.
        canvas.drawPath(path, fillPaint);
    }

    private void drawHighLight(Canvas canvas, int width, int height) {
        if (!highLight) {
            return;
        }
        float centerX = (float) width / 2;
        // Uses the same formula as currentY in onDraw, so the dot lands on the line's middle
        // point.
        float centerY = height * (1 - currentValue / maxValue);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(lineColor);
        // A filled disc in the line color comes first, then a white ring of highLightStrokeWidth
        // on top; both have a radius of half of dotSize.
        canvas.drawCircle(centerX, centerY, dotSize / 2, dotPaint);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, dotSize / 2, dotPaint);
    }

    /**
     * @param previous 当期数据的前一个数值
     * @param current  当期数值
     * @param next     当期数据的后一个数值
     * @param maxValue 最大值
     */
    public void setData(float previous, float current, float next, float maxValue, boolean highLight, boolean isStartPoint, boolean isEndPoint, @ColorInt int lineColor) {
        this.previousValue = previous;
        this.currentValue = current;
        this.nextValue = next;
        this.maxValue = maxValue;
        this.highLight = highLight;
        this.isStartPoint = isStartPoint;
        this.isEndPoint = isEndPoint;
        this.lineColor = lineColor;
        // All values and flags are replaced together and drawn in one pass.
        invalidate();
    }

    public void setHighLight(boolean highLight) {
        // Only toggles the dot; the line and the fill are unchanged.
        this.highLight = highLight;
        invalidate();
    }
}
