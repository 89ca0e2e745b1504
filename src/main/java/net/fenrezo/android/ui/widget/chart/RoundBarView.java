/*
 * Draws a vertical bar that rises from the bottom of the view to value / maxValue of its height.
 * The bar has a half-circle top whose radius is half the width, and a vertical gradient of colors
 * runs from top to bottom. setProgress, setColor and setColors store their input and redraw, and
 * onDraw works out all geometry from the measured size.
 */
package net.fenrezo.android.ui.widget.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import net.fenrezo.android.common.tools.ViewUtil;

public class RoundBarView extends View {

    private int[] colors = {Color.parseColor("#ffd738"), Color.parseColor("#80ffd738")};
    private Paint gradientPaint;
    private RectF bounds;
    private Path path;
    private LinearGradient gradient;

    private float value;
    private float maxValue;
    private final Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundBarView(Context context) {
        super(context);
        initPaints();
    }

    public RoundBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        path = new Path();
        ViewUtil.initView(this);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getMeasuredWidth();
        float totalH = getMeasuredHeight();
        // Bar height as a share of the view: value 30 of 60 in a 200 px view gives 100 px. The
        // canvas then moves down 100 so the bar's top sits at y 0.
        float h = value / maxValue * totalH;
        float radius = w / 2;

        canvas.translate(0, totalH - h);

        // 底部为直角、顶部为半圆的柱形裁剪区域
        path.reset();
        // The path runs up the left side, across a 180-degree arc inside the top width-square, and
        // down the right side. Clipping to it rounds the top.
        path.moveTo(0, h);
        path.lineTo(0, (int) radius);
        bounds.set(0, 0, w, (int) radius * 2);
        path.arcTo(bounds, -180, 180);
        path.lineTo(w, h);
        path.close();

        canvas.clipPath(path);
        // Rebuilt on each draw because its length follows h. Null positions spread the colours
        // evenly.
        gradient = new LinearGradient(0, 0, 0, h, colors, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
        bounds.set(0, 0, w, h);
        try {
            canvas.drawRect(bounds, gradientPaint);
        } catch (Exception e) {
            // If the gradient draw throws, the bar is drawn in the first colour alone.
            try {
                fallbackPaint.setColor(colors[0]);
                canvas.drawRect(bounds, fallbackPaint);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


    }

    public void setColor(@ColorInt int color) {
        // The colour is doubled because the colour-array form of LinearGradient needs at least two
        // entries.
        colors = new int[]{color, color};
        invalidate();
    }

    public void setColors(@ColorInt int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setProgress(float value, float maxValue) {
        this.value = value;
        this.maxValue = maxValue;
        invalidate();
    }
}
