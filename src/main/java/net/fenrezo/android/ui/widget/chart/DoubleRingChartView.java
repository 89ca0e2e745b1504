/*
 * Draws two concentric rings on dotted circular tracks: the thicker inner ring comes from the
 * first data model and the outer ring from the second, each an arc that starts at the top and runs
 * clockwise. setData or setDataWithTotal stores a copy of the list, converts the models to angles
 * through ChartUtils, and starts a one-second animation that moves currentAngle from the top
 * through the returned sweep. Each draw clips both arcs to currentAngle and shows, in the center,
 * the total scaled by the same progress, so the number counts up while the rings grow. onMeasure
 * fixes the square size and the center that drawing depends on.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

public class DoubleRingChartView extends View {
    /**
     * Angles are in degrees; -90 puts the start of every arc at the top of the circle.
     */
    private static final float startAngle = -90f;
    private int gap = ScreenAdapter.dpToPx(5.0F);
    /**
     * Total angle the animation covers; replaced by the value that ChartUtils.toAngles returns.
     */
    private float sweep = 360;

    /**
     * Diameter in pixels of the outer ring's bounds, excluding padding: 160dp unless onMeasure
     * receives an exact dimension.
     */
    private int size = ScreenAdapter.dpToPx(160.0F);
    private int insideStrokeSize = ScreenAdapter.dpToPx(15.0F);
    private int outsideStrokeSize = ScreenAdapter.dpToPx(5.0F);


    private float centerLabelSize = ScreenAdapter.spToPx(12.0F);
    private int centerLabelColor = Color.parseColor("#8affffff");
    private float centerValueSize = ScreenAdapter.spToPx(24.0F);
    private int centerValueColor = Color.parseColor("#ffffffff");
    private String centerLabel;

    private Paint trackPaint;
    private Paint ringPaint;
    private Paint textPaint;

    private Point center;
    private RectF ringBounds;
    private ValueAnimator animator;

    private LabelFormatter valueFormatter;

    private List<BaseChartDataModel> data;
    private float total;
    /**
     * Animated end angle; arcs never extend past it, and the center value is derived from it.
     */
    private float currentAngle = startAngle;

    public DoubleRingChartView(Context context) {
        this(context, null);
    }

    public DoubleRingChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleRingChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        center = new Point();
        ringBounds = new RectF();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFCCCCCC);
        Path path = new Path();
        // Stamps a 0.5dp-radius dot every 15 pixels along each track circle, giving a dotted
        // outline.
        path.addCircle(0f, 0f, ScreenAdapter.dpToPx(0.5), Path.Direction.CW);
        trackPaint.setPathEffect(new PathDashPathEffect(path, 15f, 1f, PathDashPathEffect.Style.TRANSLATE));


        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        setupAnimator();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.DoubleRingChartView);
        if (typedArray != null) {
            insideStrokeSize = (int) typedArray.getDimension(AppResources.StyleableRes.DoubleRingChartView_dRingInsideStrokeSize, insideStrokeSize);
            outsideStrokeSize = (int) typedArray.getDimension(AppResources.StyleableRes.DoubleRingChartView_dRingOutsideStrokeSize, outsideStrokeSize);

            gap = (int) typedArray.getDimension(AppResources.StyleableRes.DoubleRingChartView_dRingGap, gap);

            centerLabel = typedArray.getString(AppResources.StyleableRes.DoubleRingChartView_dRingCenterLabelText);
            centerLabelSize = typedArray.getDimension(AppResources.StyleableRes.DoubleRingChartView_dRingCenterLabelSize, centerLabelSize);
            centerValueSize = typedArray.getDimension(AppResources.StyleableRes.DoubleRingChartView_dRingCenterValueSize, centerValueSize);
            centerLabelColor = typedArray.getColor(AppResources.StyleableRes.DoubleRingChartView_dRingCenterLabelColor, centerLabelColor);
            centerValueColor = typedArray.getColor(AppResources.StyleableRes.DoubleRingChartView_dRingCenterValueColor, centerValueColor);
            typedArray.recycle();
        }
    }

    private void setupAnimator() {
        // This starting range is replaced in startAnimation once data supplies a sweep.
        animator = ValueAnimator.ofFloat(startAngle, sweep + startAngle);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and redraws; drawRing and drawCenterText both read
                // it.
                currentAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

    }

    private void drawRings(Canvas canvas) {
        // The outer stroke is centered half its width inside the bounds, and the inner ring sits a
        // full outer stroke plus the gap further in. For example, with size 320, outer stroke 10,
        // gap 10 and inner stroke 30, the outer radius is 160 - 5 = 155 and the inner radius is
        // 160 - 10 - 10 - 15 = 125.
        int insideRingRadius = size / 2 - outsideStrokeSize - gap - insideStrokeSize / 2;
        int outsideRingRadius = size / 2 - outsideStrokeSize / 2;

        float insideRadius = insideRingRadius;
        float outsideRadius = outsideRingRadius;

        drawTrack(canvas, insideRadius);
        drawTrack(canvas, outsideRadius);

        // data must hold at least two entries, and a null entry leaves that ring with only its
        // track. getTempValue is passed as the arc's sweep in degrees.
        BaseChartDataModel firstModel = data.get(0);
        if (firstModel != null) {
            drawRing(canvas, insideStrokeSize, insideRadius, firstModel.getTempValue(), firstModel.getColor());
        }
        BaseChartDataModel secondModel = data.get(1);
        if (secondModel != null) {
            drawRing(canvas, outsideStrokeSize, outsideRadius, secondModel.getTempValue(), secondModel.getColor());
        }
    }

    private void drawCenterText(Canvas canvas) {
        textPaint.setTextSize(centerValueSize);
        textPaint.setColor(centerValueColor);
        // Scales total by the animation progress: with total 50, sweep 200 and currentAngle 10,
        // progress is 100/200 and the value shown is 25. Without a formatter the float prints as
        // it is, for example 25.0.
        float value = total * (currentAngle - startAngle) / sweep;
        String str = valueFormatter == null ? String.valueOf(value) : valueFormatter.format(value);
        ChartUtils.drawCenteredText(canvas, str, center.x, center.y + ScreenAdapter.dpToPx(8.0F), textPaint);

        if (!TextUtils.isEmpty(centerLabel)) {
            textPaint.setTextSize(centerLabelSize);
            textPaint.setColor(centerLabelColor);
            float fontHeight = ChartUtils.getFontHeight(textPaint);
            // The label sits above center, 5dp up plus half its font height, while the value is
            // drawn 8dp below center.
            ChartUtils.drawCenteredText(canvas, centerLabel, center.x, (int) (center.y - ScreenAdapter.dpToPx(5.0F) - fontHeight / 2), textPaint);
        }
    }

    private void drawTrack(Canvas canvas, float radius) {
        canvas.drawCircle(center.x, center.y, radius, trackPaint);
    }

    private void drawRing(Canvas canvas, int strokeWidth, float radius, float sweepAngle, @ColorInt int color) {
        // Clamps the arc to the animated angle. With a 120 degree sweep and currentAngle at -30,
        // 120 - 90 = 30 is at least -30, so only 60 degrees are drawn; once currentAngle passes
        // 30, the full 120 degrees show.
        sweepAngle = sweepAngle + startAngle >= currentAngle ? currentAngle - startAngle : sweepAngle;
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(color);
        ringBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, ringPaint);
    }

    public void setData(@NonNull List<BaseChartDataModel> data, LabelFormatter labelFormatter) {
        // The sum of the model values becomes the total that the center text counts up to.
        float total = ChartUtils.sumValues(data);
        setDataWithTotal(data, total, labelFormatter);
    }

    public void setDataWithTotal(@NonNull List<BaseChartDataModel> data, float total, LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
        this.total = total;
        // Copying the list means later additions or removals in the caller's list do not change
        // the chart; the model objects themselves are still shared, and toAngles works on the
        // copy.
        this.data = new ArrayList<>(data);
        this.sweep = ChartUtils.toAngles(this.data, this.total);
        startAnimation();
    }

    public void startAnimation() {
        // Resets the range to the current sweep, so calling this again replays the grow animation
        // from the top.
        animator.setFloatValues(startAngle, sweep + startAngle);
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until data is set.
        if (data == null) {
            return;
        }
        drawRings(canvas);
        drawCenterText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When either dimension is exact, the ring size becomes the smaller available side after
        // padding; otherwise the previous size is kept. For exact 400 by 300 with 10px padding on
        // each side, size is min(380, 280) = 280, the view measures 300 by 300, and the center is
        // (150, 150).
        if ((widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED)
                || (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED)) {
            size = Math.min(widthSize - getPaddingLeft() - getPaddingRight(), heightSize - getPaddingTop() - getPaddingBottom());
        }
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
        center.set(size / 2 + getPaddingLeft(), size / 2 + getPaddingTop());
    }

    public void setCenterLabelText(String text) {
        this.centerLabel = text;
        invalidate();
    }

    public void setValueFormatter(LabelFormatter valueFormatter) {
        // Unlike setCenterLabelText this does not redraw; the formatter applies on the next draw.
        this.valueFormatter = valueFormatter;
    }
}
