/*
 * Draws a circular progress ring: a full background circle, a gradient arc whose length follows a
 * percentage value, and optional centered percentage text. Styling comes from XML attributes read
 * in initAttrs, which the base class calls during construction. setData stores the start angle and
 * text flag, and the base class then calls onDataChanged once the view has a measured width,
 * turning the value into label text and a sweep angle. drawContent paints from those fields,
 * building the gradient shader lazily; setForegroundColor drops the shader so the next draw
 * rebuilds it with the new colors.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import app.ui.res.gen.R;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

/**
 * 一个圆弧形状的进度图
 *
 */
public class ArcCircleProgressBar extends BaseCustomView<BaseChartDataModel> {

    // 开始角度,默认为0
    private float startAngle = 0;
    // 描边宽度
    private int strokeSize;
    // 文本字体大小
    private int textSize;
    // 圆弧动态渐变画笔
    private Paint arcPaint;
    // 描边背景颜色
    private int backgroundColor;
    // 进度渐变颜色前景
    private int foregroundStartColor;
    // 进度渐变颜色前景
    private int foregroundEndColor;
    // 文本颜色
    private int textColor;
    // 是否显示文字
    private boolean showText = true;
    // 圆弧的范围
    private RectF arcBounds;
    /**
     * Cached sweep shader; null means the next draw with a positive value creates a new one.
     */
    private SweepGradient gradient;
    /**
     * Colors and stops pair up index by index: start color at 0, end color at 0.9 and start color
     * again at 1, so the sweep returns to the start color in the last tenth of the turn and meets
     * itself without a hard seam at angle 0.
     */
    private int[] gradientColors;
    private float[] gradientPositions;

    private float sweepAngle;
    // 进度文本描述
    String progressText;

    public ArcCircleProgressBar(Context context) {
        super(context);
    }

    public ArcCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDataChanged() {
        // 进度文本描述
        progressText = String.format("%.2f%%", data.getValue());
        // The value is read as a percentage of a full turn: a value of 25 gives 25 / 100 * 360 =
        // 90 degrees, and the text above becomes "25.00%".
        sweepAngle = data.getValue() / 100 * 360;
    }

    public void setForegroundColor(int foregroundStartColor, int foregroundEndColor) {
        this.foregroundStartColor = foregroundStartColor;
        this.foregroundEndColor = foregroundEndColor;
        // Same three-entry layout as in initAttrs so it stays aligned with gradientPositions;
        // clearing gradient makes drawContent build a shader from these colors.
        this.gradientColors = new int[]{this.foregroundStartColor, this.foregroundEndColor, this.foregroundStartColor};
        this.gradient = null;
    }

    public void setData(float startAngle, BaseChartDataModel model, boolean showText) {
        // Angle and text flag are stored before super.setData so onDataChanged and the redraw it
        // triggers already see them; they are kept even when model is null and the base call
        // returns early.
        this.startAngle = startAngle;
        this.showText = showText;
        super.setData(model);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        // Runs from the base-class constructor, before this class's field initializers, so fields
        // assigned here must not have initializers of their own or those would overwrite the
        // values afterwards. The inherited paint already exists because the base class initializes
        // it before its constructor body runs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcCircleProgressBar);
        strokeSize = typedArray.getDimensionPixelSize(R.styleable.ArcCircleProgressBar_acpb_stroke_size, ScreenAdapter.dpToPx(20.0F));
        backgroundColor = typedArray.getColor(R.styleable.ArcCircleProgressBar_acpb_progress_bg_color, 0xFFE5E5E5);
        this.foregroundStartColor = typedArray.getColor(R.styleable.ArcCircleProgressBar_acpb_progress_fore_startColor, 0xFFFFFFFF);
        this.foregroundEndColor = typedArray.getColor(R.styleable.ArcCircleProgressBar_acpb_progress_fore_endColor, 0xFFFFFFFF);
        textSize = typedArray.getDimensionPixelSize(R.styleable.ArcCircleProgressBar_acpb_text_size, ScreenAdapter.spToPx(21.0F));
        textColor = typedArray.getColor(R.styleable.ArcCircleProgressBar_acpb_text_color, 0xFF212121);
        typedArray.recycle();
        // 进度文本描述
        progressText = "0%";
        // The shared base paint draws both the background ring and the text, so drawContent
        // switches its style and color before each use.
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeSize);
        paint.setTextSize(textSize);
        // 圆弧画笔
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeSize);
        arcBounds = new RectF();

        gradientColors = new int[]{this.foregroundStartColor, this.foregroundEndColor, this.foregroundStartColor};
        gradientPositions = new float[]{0.0f, 0.9f, 1f};
    }

    @Override
    public void drawContent(Canvas canvas) {
        // centerX and centerY are the content center. Taking halfStroke off the radius keeps the
        // stroke inside the content area.
        final float centerX = 0.5f * viewWidth;
        final float centerY = 0.5f * viewHeight;
        final float halfStroke = 0.5f * strokeSize;
        final float radius = Math.min(centerX, centerY) - halfStroke;

        // Fill style and text color for the label; the same paint is switched to stroke and
        // background color below, so this order must be kept.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // 居中绘制文字, 各文字高度会相同, 默认以基线为贴近的线
        if (showText) {
            // Adding 0.3 of the text size lowers the baseline below the center so the glyphs sit
            // roughly centered: with textSize 60 the baseline is 18 px below centerY.
            canvas.drawText(progressText, centerX, centerY + 0.3f * textSize, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // Only the background ring is drawn until data exists and its value is above zero, which
        // also keeps the shader from being built with no progress to show.
        if (data != null && data.getValue() > 0) {
            canvas.save();
            // Rotating by -90 degrees around the center moves angle 0 from 3 o'clock to 12
            // o'clock, so startAngle 0 begins the arc at the top, and the gradient seam lands
            // there too because the shader is applied in the rotated frame.
            canvas.rotate(-90, centerX, centerY);
            // Same center and radius as the background circle so the arc stroke lies exactly over
            // the ring.
            arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            if (gradient == null) {
                gradient = new SweepGradient(centerX, centerY, gradientColors, gradientPositions);
                arcPaint.setShader(gradient);
            }
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
            // Undoes the rotation so later drawing on this canvas is unaffected.
            canvas.restore();
        }
    }
}
