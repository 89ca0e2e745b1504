/*
 * Draws a donut chart whose coloured segments grow clockwise from 12 o'clock during a one-second
 * animation, with a running total and an optional label in the middle. setData or setDataWithTotal
 * copies the models, prepares their angles, stores the total and starts the animator. Each
 * animator frame moves animatedAngle and invalidates. onDraw then draws the segments up to
 * animatedAngle, and once the animator has stopped it also draws a blurred copy of the rings
 * behind them as a shadow. onMeasure must run before drawing, because it sets size, center and
 * ringWidth, which all ring and text geometry uses.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

/**
 * 圆环饼状图
 */
public class RingPieChartView extends View {

    /**
     * Diameter of the empty middle in pixels. Together with size it fixes ringWidth as (size -
     * holeSize) / 2, so 280 and 120 give 80.
     */
    private int holeSize = ScreenAdapter.dpToPx(115f);
    /**
     * Outer ring diameter without padding or shadow. onMeasure overwrites it when either dimension
     * is neither AT_MOST nor UNSPECIFIED, and keeps the last value otherwise.
     */
    private int size = ScreenAdapter.dpToPx(210f);
    /**
     * Pixels taken off the stroke per list index, so later segments draw thinner rings whose inner
     * edge still sits on the hole.
     */
    private int ringWidthOffset = 0;
    private boolean showRingWhenEmpty = true;
    private boolean showCenterInfo = true;
    private String centerLabelText;
    private float centerLabelSize = ScreenAdapter.spToPx(12f);
    private int centerLabelColor = Color.parseColor("#999999");
    private float centerValueSize = ScreenAdapter.spToPx(20f);
    private int centerValueColor = Color.parseColor("#212121");
    private String unit;
    private LabelFormatter valueFormatter;

    //-------------------
    private List<BaseChartDataModel> dataModels;
    private float total;

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock. Both drawing and the
     * animation start here.
     */
    private final float startAngle = -90f;
    private final float sweepAngle = 360f;

    /**
     * Current end of the visible sweep, from -90 to 270. drawRing clips each arc to it and
     * drawCenterText scales the total by it.
     */
    private float animatedAngle = startAngle;
    private ValueAnimator animator;
    private int ringWidth;

    private RectF ringBounds;
    private Paint arcPaint;
    private Paint textPaint;
    private Point center;


    public RingPieChartView(Context context) {
        this(context, null);
    }

    public RingPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        center = new Point();
        ringBounds = new RectF();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (shadowRadius > 0) {
            // Grey paint whose blur mask, sized by shadowRadius, spreads the alpha mask of the
            // rings into a soft shadow.
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(shadowColor);
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        }

        // Draws in software, where the BlurMaskFilter on shadowPaint is applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setupAnimator();
    }

    private Paint shadowPaint;
    private Bitmap shadowBitmap;
    private Canvas shadowCanvas;
    private int shadowRadius = ScreenAdapter.dpToPx(5f);
    private final int shadowColor = Color.parseColor("#CCCCCC");
    /**
     * Set by requestLayout and by every animation frame. It makes onDraw allocate a fresh shadow
     * bitmap at the current canvas size.
     */
    private boolean needsRedraw = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the empty ring or the center text, until setData or
        // setDataWithTotal has been called.
        if (dataModels == null) {
            return;
        }

        // While the animator runs the shadow is skipped, so the growing arcs are drawn on each
        // frame without the offscreen pass.
        if (shadowRadius > 0 && !animator.isRunning()) {
            // 仅在动画未运行时绘制阴影
            if (needsRedraw || shadowBitmap == null || shadowCanvas == null) {
                // Every animation frame sets needsRedraw, so the first still frame after an
                // animation allocates a new bitmap again.
                shadowBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                        Bitmap.Config.ARGB_8888);
                shadowCanvas = new Canvas(shadowBitmap);
                needsRedraw = false;
            }
            // Cleared before each reuse so arcs from an earlier data set do not linger in the
            // shadow.
            shadowBitmap.eraseColor(Color.TRANSPARENT);
            drawRings(shadowCanvas);
            drawShadow(canvas);
        }
        drawRings(canvas);
        drawCenterText(canvas);
    }

    private void drawShadow(Canvas canvas) {
        // extractAlpha keeps only the coverage of the drawn rings. Drawing it with shadowPaint
        // colours that mask grey and blurs it by shadowRadius, at the same origin as the rings.
        Bitmap shadowBitmap = this.shadowBitmap.extractAlpha();
        canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 宽或高有确定尺寸时，按可用空间取较小边
        if ((widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED) ||
                (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED)) {
            // An UNSPECIFIED side becomes Integer.MAX_VALUE so the other side decides, while
            // AT_MOST still uses its limit. Example: EXACTLY 300 wide, AT_MOST 1000 high, no
            // padding and shadowRadius 10 give min(280, 980) = 280.
            int availableWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : widthSize - getPaddingLeft() - getPaddingRight() - 2 * shadowRadius;
            int availableHeight = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : heightSize - getPaddingTop() - getPaddingBottom() - 2 * shadowRadius;
            size = Math.min(availableWidth, availableHeight);
        }

        // 增加阴影的宽度和高度
        int adjustedWidthSize = size + getPaddingLeft() + getPaddingRight() + 2 * shadowRadius;
        // The shadow margin is added back on each side, so the example above measures 300 by 300.
        int adjustedHeightSize = size + getPaddingTop() + getPaddingBottom() + 2 * shadowRadius;

        setMeasuredDimension(adjustedWidthSize, adjustedHeightSize);

        // 调整中心点和环宽度的计算
        center.set(size / 2 + getPaddingLeft() + shadowRadius, size / 2 + getPaddingTop() + shadowRadius);
        // The center sits in the middle of the ring square, offset by the left and top padding
        // plus the shadow margin. ringWidth is the full band between the hole and the outer edge.
        ringWidth = (size - holeSize) / 2;
    }

    @Override
    public void requestLayout() {
        // Marks the shadow bitmap for reallocation, since a new layout can change the canvas size
        // it was made for.
        needsRedraw = true;
        super.requestLayout();
    }

    /**
     * 强制刷新图表
     */
    public void setCenterLabelText(String centerLabelText) {
        this.centerLabelText = centerLabelText;
        invalidate();
    }

    public void setShadowRadius(int shadowRadius) {
        // Read only by onMeasure and onDraw. No layout or redraw is requested here.
        this.shadowRadius = shadowRadius;
    }

    /**
     * 是否显示空心，当圈环饼状图全为0时，是否显示空白圆心
     *
     * @param showRingWhenEmpty
     */
    public void setShowRingWhenEmpty(boolean showRingWhenEmpty) {
        // Used when total is 0 and takes effect on the next draw.
        this.showRingWhenEmpty = showRingWhenEmpty;
    }

    /**
     * 数字后单位
     *
     * @param unit
     */
    public void setUnit(String unit) {
        // Appended directly after the formatted value, with no separator.
        this.unit = unit;
    }

    public void setValueFormatter(LabelFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * 传入数据自动设置起始角度
     *
     * @param data
     */
    public void setData(@NonNull List<BaseChartDataModel> data) {
        // The list is copied, so the caller can change it later without affecting the chart. The
        // model objects themselves are shared.
        dataModels = new ArrayList<>(data);
        // Runs on the copied list before startAnimation, so angles are ready for the first
        // animated draw. drawRings uses each model's getTempValue as a sweep in degrees.
        ChartUtils.distributeAngles(dataModels, 0f);
        // The center value counts up to this sum. A sum of 0 makes drawRings show only the
        // optional grey ring.
        total = ChartUtils.sumValues(data);
        startAnimation();
    }

    /**
     * 传入数据自动设置起始角度
     *
     * @param data
     */
    public void setDataWithTotal(@NonNull List<BaseChartDataModel> data, int total) {
        this.dataModels = new ArrayList<>(data);
        ChartUtils.distributeAngles(dataModels, 0f);
        // An explicit total replaces the sum for the center value only. Segment angles still come
        // from distributeAngles.
        this.total = total;
        startAnimation();
    }

    /**
     * 传入数据自动设置起始角度
     *
     * @param data
     */
    public void setDataWithFormatter(@NonNull List<BaseChartDataModel> data, LabelFormatter formatter) {
        // The formatter is set before setData so that the first animated frame already uses it.
        this.valueFormatter = formatter;
        setData(data);
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes not set in XML keep the field values passed as fallbacks. A missing label
        // leaves centerLabelText null, and drawCenterText then skips it.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RingPieChartView);
        if (a == null) {
            return;
        }
        holeSize = (int) a.getDimension(AppResources.StyleableRes.RingPieChartView_rPieCenterHoleSize, holeSize);
        ringWidthOffset = (int) a.getDimension(AppResources.StyleableRes.RingPieChartView_rPieRingWidthOffset, ringWidthOffset);
        centerLabelText = a.getString(AppResources.StyleableRes.RingPieChartView_rPieCenterLabelText);
        centerLabelSize = a.getDimension(AppResources.StyleableRes.RingPieChartView_rPieCenterLabelSize, centerLabelSize);
        centerValueSize = a.getDimension(AppResources.StyleableRes.RingPieChartView_rPieCenterValueSize, centerValueSize);
        centerLabelColor = a.getColor(AppResources.StyleableRes.RingPieChartView_rPieCenterLabelColor, centerLabelColor);
        centerValueColor = a.getColor(AppResources.StyleableRes.RingPieChartView_rPieCenterValueColor, centerValueColor);
        showRingWhenEmpty = a.getBoolean(AppResources.StyleableRes.RingPieChartView_rPieShowRingWhenEmpty, showRingWhenEmpty);
        showCenterInfo = a.getBoolean(AppResources.StyleableRes.RingPieChartView_rPieShowCenterInfo, showCenterInfo);
        a.recycle();
    }

    private void setupAnimator() {
        // One full turn from -90 to 270 in 1000 ms, easing in and out.
        animator = ValueAnimator.ofFloat(startAngle, startAngle + 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAngle = (float) animation.getAnimatedValue();
                // Marks the shadow stale so that the first still frame rebuilds it.
                needsRedraw = true;
                invalidate();
            }
        });
    }

    private void drawCenterText(Canvas canvas) {
        if (!showCenterInfo) {
            return;
        }

        textPaint.setTextSize(centerValueSize);
        textPaint.setColor(centerValueColor);

        // 计算当前动画进度下的总值
        float currentTotalValue = total * (animatedAngle - startAngle) / 360f;

        // The shown value grows in step with the sweep. Total 50 at animatedAngle 90 gives 50 *
        // 180 / 360 = 25, and the value is 0 before any animation.
        String valueText;
        if (valueFormatter == null) {
            // Without a formatter the raw float is printed, for example 25.0.
            valueText = String.valueOf(currentTotalValue);
        } else {
            valueText = valueFormatter.format(currentTotalValue);
        }

        if (!TextUtils.isEmpty(unit)) {
            valueText += unit;
        }

        // 绘制总值
        ChartUtils.drawCenteredText(canvas, valueText, center.x, center.y + ScreenAdapter.dpToPx(5f),
                textPaint);

        // 如果有中心标签，才绘制
        if (!TextUtils.isEmpty(centerLabelText)) {
            // The label sits above the value, 5 dp above center minus half its own font height.
            // The value is drawn 5 dp below center.
            textPaint.setTextSize(centerLabelSize);
            textPaint.setColor(centerLabelColor);
            float fontHeight = ChartUtils.getFontHeight(textPaint);
            // 绘制中心标签
            ChartUtils.drawCenteredText(canvas, centerLabelText, center.x, (int) (center.y - ScreenAdapter.dpToPx(5f) - fontHeight / 2), textPaint);
        }

    }

    /**
     * 绘制圆环
     *
     * @param canvas
     */
    private void drawRings(Canvas canvas) {
        // With a total of 0 the segments are ignored. The grey ring goes through drawRing, so it
        // also grows with the animation and, at index 0, uses the full ring width.
        if (total == 0) {
            if (showRingWhenEmpty) {
                // 全为0的时候的空心圆
                drawRing(canvas, -90, 360, 0, Color.GRAY);
            }
            return;
        }
        // Segments are laid end to end from 12 o'clock, each starting where the previous drawn arc
        // ended.
        float positionAngle = startAngle;
        for (int i = 0; i < dataModels.size(); i++) {
            BaseChartDataModel model = dataModels.get(i);
            // Zero sweeps are skipped but still count toward i, so ring thickness follows list
            // position rather than draw order.
            float sweepAngle = model.getTempValue();
            if (sweepAngle != 0) {
                float renderAngle = drawRing(canvas, positionAngle, sweepAngle, i, model.getColor());
                // Example: sweeps 120 and 240 with animatedAngle 60. The first draws -90 to 30 in
                // full, the second is cut to 30 degrees, positionAngle reaches 60 and the loop
                // stops.
                positionAngle += renderAngle;
                // 绘制到当前动画进度时停止
                if (positionAngle >= animatedAngle) {
                    break;
                }
            }
        }
    }

    /**
     * 绘制圆环
     *
     * @param canvas
     * @param startAngle 起始角度
     * @param sweepAngle 扫描角度
     * @param index      圆环索引
     * @param color      绘制颜色
     * @return 实际绘制的扫描角度
     */
    private float drawRing(Canvas canvas, float startAngle, float sweepAngle, int index, @ColorInt int color) {
        // 调整sweepAngle，确保不会超过当前动画角度
        if (startAngle + sweepAngle >= animatedAngle) {
            // Clips the arc so it ends exactly at animatedAngle. The returned sweep tells
            // drawRings where drawing stopped.
            sweepAngle = animatedAngle - startAngle;
        }

        // The stroke shrinks by ringWidthOffset per index: ringWidth 80, offset 10 and index 2
        // give 60.
        int strokeWidth = ringWidth - index * ringWidthOffset;
        arcPaint.setStrokeWidth(strokeWidth);
        // A stroke is centred on its path, so the radius is the hole radius plus half the stroke,
        // which keeps the inner edge on the hole. Hole 120 and stroke 60 give radius 90, a band
        // from 60 to 120.
        int radius = (holeSize / 2) + (strokeWidth / 2);
        ringBounds.set(
                center.x - radius, center.y - radius,
                center.x + radius, center.y + radius
        );
        arcPaint.setColor(color);

        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, arcPaint);

        return sweepAngle;
    }

}
