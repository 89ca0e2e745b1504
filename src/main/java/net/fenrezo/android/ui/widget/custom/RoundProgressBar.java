/*
 * Draws a circular progress indicator: a background ring or disc, then either a value-over-max
 * label pair (mode D) or a progress arc, with a centred percentage in mode B. setValue clamps the
 * value into [0, max] and converts it to a target sweep angle in degrees. It then either redraws
 * at once or starts a Timer task that grows currentAngle in equal steps on a background thread and
 * posts redraws. setMax must run before setValue because the clamping and the angle both use max,
 * and updateProgress calls them in that order. The animation fields are read and written under the
 * view's own monitor.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * Description :   圆形进度条
 */
public class RoundProgressBar extends View {

    /**
     * Upper bound for value and the divisor for the sweep angle and the percentage.
     */
    private int max;
    private int value;
    private String maxText;
    private String valueText;
    private float maxTextWidth;
    private float valueTextWidth;
    /**
     * Half the width of "%" at the current text size, added to the text baseline to lower the
     * percentage toward the centre; it stays 0 until setTextSize is called.
     */
    private int percentOffsetY;

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both label widths are measured on every draw with the paint's current text size, so
        // drawLabels aligns to the size in effect now.
        valueTextWidth = TextUtils.isEmpty(valueText) ? 0 : paint.measureText(valueText);
        maxTextWidth = TextUtils.isEmpty(maxText) ? 0 : paint.measureText(maxText);

        int width = this.getWidth();
        // Only the width is used for both coordinates, so the circle fits a square as wide as the
        // view.
        int center = (int) (this.getWidth() * 0.5f);
        // The radius is inset by half the stroke so the stroke stays inside the view, e.g. width
        // 200 and border 10 give center 100 and radius 95, with the outer edge at 200.
        int radius = (int) (center - halfBorderWidth);

        paint.setColor(backColor);// 设置背景颜色
        // STROKE draws a ring; FILL_AND_STROKE, chosen in modes C and D, draws a solid disc.
        paint.setStyle(style);
        paint.setStrokeWidth(borderWidth); // 设置圆环的宽度
        canvas.drawCircle(center, center, radius, paint); // 画出圆环
        // Resets to FILL so any text drawn next is solid.
        paint.setStyle(Style.FILL);

        // Mode D draws only the labels and no progress arc.
        if (mode == RoundProgressBar.D) {
            drawLabels(canvas, width);
        } else {
            drawRing(canvas, center, radius);
        }

    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    @Deprecated
    public void setMax(int max) {
        this.max = max;
        this.maxText = String.valueOf(max);
    }


    public void setMode(int mode) {
        this.mode = mode;
        // filled is also passed to drawArc as useCenter, which turns the arc into a pie wedge.
        filled = mode == RoundProgressBar.C || mode == RoundProgressBar.D;
        style = filled ? Style.FILL_AND_STROKE : Style.STROKE;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        // The argument is in dp and is stored in pixels.
        this.textSize = ScreenAdapter.dpToPx(textSize);
        paint.setTextSize(this.textSize);
        this.percentOffsetY = (int) (paint.measureText("%") * 0.5f);
    }

    @Deprecated
    public synchronized void setValue(int value) {
        // Clamps into [0, max], e.g. with max 50, a value of 80 becomes 50 and -3 becomes 0.
        value = Math.max(0, value);
        value = Math.min(max, value);
        valueText = String.valueOf(value);

        this.value = value;
        // Float division because FULL_ANGLE is a float, e.g. value 25 and max 100 give 25 * 360 /
        // 100 = 90 degrees.
        this.targetAngle = this.value * FULL_ANGLE / max;
        if (animated) {
            startAnimation();
        } else {
            postInvalidate();
        }
    }

    public void startAnimation() {
        // A 1000 ms run with a 20 ms interval, which is 50 ticks.
        animateProgress(1 * 1000L, 20L);
    }

    private int backColor;
    private int frontColor;
    private int textColor;
    private float textSize;
    private float borderWidth;
    private float halfBorderWidth;
    private int mode;
    private Style style;
    private boolean filled;
    private boolean animated;
    private boolean reverse;
    private float angleStep;
    private float targetAngle;
    private float currentAngle;
    private int displayPercent;
    private Timer timer;
    private TimerTask timerTask;
    private Paint paint;
    public static final int A = 0;
    public static final int B = 1;  // 在圆环中间显示百分比
    public static final int C = 2;  // 填充进度
    public static final int D = 3;  // 填充进度并显示 数值/最大值
    private static final float FULL_ANGLE = 360f;
    /**
     * drawArc measures 0 degrees at three o'clock and turns clockwise, so -90 starts the arc at
     * twelve o'clock.
     */
    private final int startAngle = -90;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundProgressBar);
        //获取自定义属性和默认值
        backColor = typedArray.getColor(AppResources.StyleableRes.RoundProgressBar_progressBackColor, getResources().getColor(AppResources.ColorRes.gray_light));
        frontColor = typedArray.getColor(AppResources.StyleableRes.RoundProgressBar_progressFrontColor, getResources().getColor(AppResources.ColorRes.blue));
        textColor = typedArray.getColor(AppResources.StyleableRes.RoundProgressBar_progressTextColor, getResources().getColor(AppResources.ColorRes.gray_darker));
        textSize = typedArray.getDimension(AppResources.StyleableRes.RoundProgressBar_progressTextSize, getResources().getDimensionPixelSize(AppResources.DimenRes.round_progress_text_size));

        reverse = typedArray.getBoolean(AppResources.StyleableRes.RoundProgressBar_isReverse, false);

        animated = typedArray.getBoolean(AppResources.StyleableRes.RoundProgressBar_progressAnim, false);
        borderWidth = typedArray.getDimension(AppResources.StyleableRes.RoundProgressBar_progressBorderWidth, getResources().getDimensionPixelSize(AppResources.DimenRes.round_progress_border_width));
        halfBorderWidth = borderWidth * 0.5f;
        mode = typedArray.getInteger(AppResources.StyleableRes.RoundProgressBar_progressMode, B);
        filled = mode == C || mode == D;
        style = filled ? Style.FILL_AND_STROKE : Style.STROKE;
        typedArray.recycle();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);  // 设置抗锯齿
    }

    public void updateProgress(int value, int max) {
        setMax(max);
        setValue(value);
    }

    /**
     * 动画显示进度
     *
     * @param duration ms
     * @param delay    刷新间隔, ms
     */
    public synchronized void animateProgress(long duration, long delay) {
        // With nothing to sweep, the percentage is set directly with rounding and no timer starts.
        if (targetAngle <= 0) {
            displayPercent = (int) (value * 100f / max + 0.5);
            return;
        }
        // duration / delay is long integer division, e.g. 90 degrees over 1000 / 20 = 50 ticks
        // gives 1.8 degrees per tick.
        angleStep = 1f * targetAngle / (duration / delay);
        currentAngle = 0;

        // Any running timer and task are cancelled before they are replaced, so ticks from an
        // older animation stop.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as setValue and animateProgress, so a tick cannot
                // interleave with a restart.
                synchronized (RoundProgressBar.this) {
                    // A task replaced by a newer animation stops without touching the shared state.
                    if (timerTask != this) {
                        cancel();
                        return;
                    }
                    currentAngle += angleStep;
                    // Truncated while the animation runs, e.g. 1.8 degrees gives 0 percent; only
                    // the final tick rounds.
                    displayPercent = (int) (currentAngle * 100f / FULL_ANGLE);
                    // The last step can overshoot through float accumulation, so the angle is
                    // snapped to the target and both the timer and the task stop.
                    if (currentAngle >= targetAngle) {
                        currentAngle = targetAngle;
                        displayPercent = (int) (targetAngle * 100f / FULL_ANGLE + 0.5);
                        timer.cancel();
                        timerTask.cancel();
                    }
                    // postInvalidate is used because this runs on the Timer thread, not the UI
                    // thread.
                    postInvalidate();
                }
            }
        };


        // The first tick comes after 100 ms and later ticks every delay ms at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 100, delay);
    }

    /**
     * Draws a diagonal line from (0.3w, 0.7w) to (0.7w, 0.3w). The value sits above it and ends
     * left of centre, and the max starts at the centre below it.
     */
    void drawLabels(Canvas canvas, int width) {
        paint.setColor(textColor);
        float start = width * 0.3f;
        float end = width * 0.7f;
        canvas.drawLine(start, end, end, start, paint);
        float y1 = width * 0.43f;
        float y2 = width * 0.72f;
        float x = width * 0.5f;
        // Pushes the value further left when the max text is wider, e.g. widths 60 and 20 give
        // extra 20, so the value's right edge lands at x - 20.
        int extra = (int) ((maxTextWidth - valueTextWidth) * 0.5f);
        // When the value text is the wider one, no shift is applied.
        extra = extra < 0 ? 0 : extra;

        canvas.drawText(valueText, x - valueTextWidth - extra, y1, paint);//text是要显示的数字
        canvas.drawText(maxText, x, y2, paint);//text是要显示的数字
    }

    /**
     * Draws the percentage text in mode B and the progress arc over the background circle.
     */
    void drawRing(Canvas canvas, int center, int radius) {
        if (!animated) {
            // Without animation the percentage comes straight from value and max with rounding,
            // e.g. 1 of 3 gives 33.8, which becomes 33.
            displayPercent = (int) (100f * value / max + 0.5);
        }

        if (mode == RoundProgressBar.B) {
            paint.setStrokeWidth(0); //内部字体的宽度
            paint.setColor(textColor);// 画百分比
            // Half the text width, used to centre the text horizontally on center.
            float textWidth = paint.measureText(displayPercent + "%") * 0.5f;
            canvas.drawText(displayPercent + "%", center - textWidth, center + percentOffsetY, paint);//text是要显示的数字
        }

        // A value of 0 draws no arc, so only the background shows.
        if (value > 0) {
            paint.setStrokeWidth(borderWidth); // 设置圆环的宽度
            paint.setColor(frontColor);  // 设置进度的颜色
            // Same bounds as the background circle, so the arc lies exactly on the ring.
            RectF oval = new RectF(
                    center - radius,
                    center - radius,
                    center + radius,
                    center + radius); // 用于定义的圆弧的形状和大小的界限
            paint.setStyle(style);
            if (animated) {
                if (reverse) {
                    // A negative sweep draws counter-clockwise from the start angle.
                    canvas.drawArc(oval, startAngle, -currentAngle, filled, paint); // 根据进度设置圆弧扫过的位置
                } else {
                    canvas.drawArc(oval, startAngle, currentAngle, filled, paint); // 根据进度设置圆弧扫过的位置
                }
            } else {
                // Without animation the full target angle is drawn at once.
                canvas.drawArc(oval, startAngle, targetAngle, filled, paint); // 不使用动画直接画
            }

        }
    }

    /**
     * Stops any ticking; currentAngle keeps its last value, so the next draw shows the arc where
     * it stopped.
     */
    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}
