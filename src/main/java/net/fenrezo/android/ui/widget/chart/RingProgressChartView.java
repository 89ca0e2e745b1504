/*
 * Draws concentric progress rings around an empty middle, one per model, each filling
 * counterclockwise from 12 o'clock over at most 270 degrees. Each model's description appears to
 * the right of the top of its ring, and optional label and content text sit in the middle. setData
 * copies the models and requests a new layout, since the measured size grows with the ring count.
 * It then starts two animators: one sweeps the background tracks and the other, 80 ms later, the
 * foreground progress. onMeasure fixes centerX, centerY and diameter, which drawRing, drawDesc and
 * drawCenterText all use.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.api.AppResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.RingProgressChartModel;

/**
 * 圆环进度图
 */
public class RingProgressChartView extends View {
    private int centerX;
    private int centerY;
    /**
     * Size of the middle area inside the innermost ring, the smaller of the measured content width
     * and height.
     */
    private int diameter;
    private List<RingProgressChartModel> models;
    private boolean showCenterInfo = true;
    private int ringWidth = ScreenAdapter.dpToPx(6f);
    private int ringSpace = ScreenAdapter.dpToPx(12f);
    private @ColorInt
    int centerLabelColor = Color.parseColor("#999999");
    private int centerLabelSize = ScreenAdapter.spToPx(12f);
    private @ColorInt
    int centerContentColor = Color.parseColor("#212121");
    private int centerContentSize = ScreenAdapter.spToPx(20f);
    private final float startAngle = -90;
    /**
     * A progressRate of 1 fills 270 degrees, three quarters of a turn.
     */
    private final float fullSweep = 270;
    /**
     * Both animated angles run from -90 to 180. animatedStart drives the background arcs and
     * animatedEnd drives the progress arcs.
     */
    private float animatedStart = startAngle;
    private float animatedEnd = startAngle;
    private final Paint ringPaint;
    private final TextPaint textPaint;
    private final RectF ringBounds;
    private final Animator animator;
    private final int textMarginX = ScreenAdapter.dpToPx(8f);
    private final int ringTextGap = ScreenAdapter.dpToPx(4f);
    private final int labelMargin = ScreenAdapter.dpToPx(6f);
    /**
     * Preferred size of the middle area when the parent does not fix the size.
     */
    private int suggestCenterSize = ScreenAdapter.dpToPx(115f);
    private String centerLabelText;
    private String centerContent;

    public RingProgressChartView(Context context) {
        this(context, null);
    }

    public RingProgressChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Values not set in XML keep the defaults above. centerLabelText and centerContent become
        // null when absent.
        if (attrs != null) {
            TypedArray tb = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RingProgressChartView);
            if (tb != null) {
                showCenterInfo = tb.getBoolean(AppResources.StyleableRes.RingProgressChartView_rpc_showCenterInfo, showCenterInfo);
                ringWidth = tb.getDimensionPixelSize(AppResources.StyleableRes.RingProgressChartView_rpc_ringWidth, ringWidth);
                ringSpace = tb.getDimensionPixelSize(AppResources.StyleableRes.RingProgressChartView_rpc_ringSpace, ringSpace);
                centerLabelText = tb.getString(AppResources.StyleableRes.RingProgressChartView_rpc_centerLabelText);
                centerLabelColor = tb.getColor(AppResources.StyleableRes.RingProgressChartView_rpc_centerLabelTextColor, centerLabelColor);
                centerLabelSize = tb.getDimensionPixelSize(AppResources.StyleableRes.RingProgressChartView_rpc_centerLabelTextSize, centerLabelSize);
                centerContent = tb.getString(AppResources.StyleableRes.RingProgressChartView_rpc_centerContent);
                centerContentColor = tb.getColor(AppResources.StyleableRes.RingProgressChartView_rpc_centerContentTextColor, centerContentColor);
                centerContentSize = tb.getDimensionPixelSize(AppResources.StyleableRes.RingProgressChartView_rpc_centerContentTextSize, centerContentSize);
                suggestCenterSize = tb.getDimensionPixelSize(AppResources.StyleableRes.RingProgressChartView_rpc_suggestCenterSize, suggestCenterSize);
                tb.recycle();
            }
        }
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setTextAlign(Paint.Align.CENTER);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        ringBounds = new RectF();
        // 180 is startAngle plus fullSweep, so at the end the background covers the whole
        // 270-degree track.
        ValueAnimator startValueAnimator = ValueAnimator.ofFloat(startAngle, 180);
        startValueAnimator.setDuration(500);
        startValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The clone shares the duration and interpolator, and its 80 ms delay makes the progress
        // arcs trail the background. Listeners are added after cloning so each animator updates
        // only its own angle.
        ValueAnimator endValueAnimator = startValueAnimator.clone();
        endValueAnimator.setStartDelay(80);
        startValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedStart = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        endValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedEnd = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Playing both together lets startAnimation restart them as one.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(startValueAnimator, endValueAnimator);
        animator = animatorSet;
    }

    private int getDataSize() {
        return CollectionUtil2.getSize((Collection) models);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rings and descriptions are drawn outermost first, since i = 0 gets index size, the
        // largest radius.
        if (getDataSize() > 0) {
            int top = getPaddingTop();
            int size = getDataSize();
            for (int i = 0; i < size; i++) {
                RingProgressChartModel model = models.get(i);
                int index = size - i;
                drawRing(model, index, canvas);
                // top carries the bottom of the previous description plus ringTextGap, so each
                // text is pushed below the one above it.
                top = drawDesc(model, index, canvas, top) + ringTextGap;
            }
        }
        if (showCenterInfo) {
            drawCenterText(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        int minW = getSuggestedMinimumWidth();
        int minH = getSuggestedMinimumHeight();
        int extraW = getPaddingLeft() + getPaddingRight();
        int extraH = getPaddingTop() + getPaddingBottom();
        // Each ring adds ringWidth + ringSpace on both sides of the middle area. For example, 2
        // rings of 6 + 12 add 72 pixels to width and height.
        if (getDataSize() > 0) {
            extraW += (ringWidth + ringSpace) * getDataSize() * 2;
            extraH += (ringWidth + ringSpace) * getDataSize() * 2;
        }
        int width;
        int height;
        if (modeW == MeasureSpec.AT_MOST) {
            // AT_MOST uses the preferred size, capped by the space left after rings and padding
            // and not below the suggested minimum. A limit of 400 with 72 extra and preferred 300
            // gives 300, measured as 372.
            width = Math.max(Math.min(suggestCenterSize, sizeW - extraW), minW - extraW);
        } else if (modeW == MeasureSpec.EXACTLY) {
            // EXACTLY makes whatever remains after padding and rings the middle area.
            width = sizeW - extraW;
        } else {
            width = Math.max(suggestCenterSize, minW - extraW);
        }
        sizeW = width + extraW;
        if (modeH == MeasureSpec.AT_MOST) {
            height = Math.max(Math.min(suggestCenterSize, sizeH - extraH), minH - extraH);
        } else if (modeH == MeasureSpec.EXACTLY) {
            height = sizeH - extraH;
        } else {
            height = Math.max(suggestCenterSize, minH - extraH);
        }
        sizeH = height + extraH;
        // The center is the middle of the whole measured view; padding is not offset separately.
        centerX = sizeW / 2;
        centerY = sizeH / 2;
        // In non-square space the rings stay circular and centred, and the extra length is left
        // unused.
        diameter = Math.min(width, height);
        setMeasuredDimension(sizeW, sizeH);
    }

    /**
     * 强制刷新图表
     */
    public void setCenterContent(String centerContent) {
        this.centerContent = centerContent;
        invalidate();
    }

    public void setCenterLabelText(String centerLabelText) {
        this.centerLabelText = centerLabelText;
        invalidate();
    }

    /**
     * textPaint is shared by the descriptions and the center text, so size and colour are cleared
     * before each use.
     */
    private void resetTextPaint() {
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    public void setData(List<RingProgressChartModel> models) {
        // The view keeps its own list: old entries are removed and the new ones copied in. A null
        // or empty argument leaves the chart with no rings.
        if (getDataSize() > 0) {
            this.models.clear();
        }
        if (!CollectionUtil2.isEmpty(models)) {
            if (this.models == null) {
                this.models = new ArrayList<>();
            }
            this.models.addAll(models);
        }
        // Layout is requested because onMeasure sizes the view by the number of rings.
        requestLayout();
        startAnimation();
    }

    private void drawRing(RingProgressChartModel model, int index, Canvas canvas) {
        // Radius of the stroke centre. With diameter 200, ringWidth 6 and ringSpace 12, index 1
        // sits at 103 (band 100 to 106) and index 2 at 121 (band 118 to 124), leaving a 12 px gap.
        int r = (diameter / 2) + index * (ringWidth + ringSpace) - ringSpace - ringWidth / 2;
        ringBounds.set(centerX - r, centerY - r, centerX + r, centerY + r);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(model.bgColor);
        // A negative sweep draws counterclockwise from 12 o'clock. The track grows to 270 degrees
        // as animatedStart moves to 180.
        canvas.drawArc(ringBounds, startAngle, -(animatedStart - startAngle), false, ringPaint);
        ringPaint.setColor(model.fgColor);
        // Angle where this ring's progress ends. Rate 0.5 gives 0.5 * 270 - 90 = 45, so the arc
        // sweeps 135 degrees, and animatedEnd caps it while animating.
        float end = model.progressRate * fullSweep + startAngle;
        float alteredEndAngle = Math.min(animatedEnd, end);
        canvas.drawArc(ringBounds, startAngle, -(alteredEndAngle - startAngle), false, ringPaint);
    }

    private int drawDesc(RingProgressChartModel model, int index, Canvas canvas, int drawableTopLimit) {
        resetTextPaint();
        StaticLayout layout = model.getLayout();
        // The layout is built once per model and cached on it, so later draws reuse the width from
        // the first draw, the space right of centre.
        if (layout == null) {
            layout = new StaticLayout(model.desc, textPaint, getMeasuredWidth() - centerX,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            model.setLayout(layout);
        }
        canvas.save();
        int innerR = diameter / 2 + index * (ringWidth + ringSpace) - ringSpace - ringWidth / 2;
        // y of the ring's top point. The text is centred on it unless that would overlap the text
        // above, in which case drawableTopLimit wins.
        int top = centerY - innerR;
        int textHeight = layout.getHeight();
        int y = Math.max(top - textHeight / 2, drawableTopLimit);
        // Text starts textMarginX right of centre, beside the top of its ring.
        canvas.translate(centerX + textMarginX, y);
        layout.draw(canvas);
        canvas.restore();
        // Bottom of this text, which onDraw uses as the upper limit for the next inner ring's
        // description.
        return y + textHeight;
    }

    private void drawCenterText(Canvas canvas) {
        resetTextPaint();
        int labelHeight = 0;
        int contentHeight = 0;
        boolean canDrawLabel = false;
        boolean canDrawContent = false;
        // Heights are measured first so that placement can depend on whether the other text is
        // present.
        if (!TextUtils.isEmpty(centerLabelText)) {
            textPaint.setTextSize(centerLabelSize);
            labelHeight = (int) ChartUtils.getFontHeight(textPaint);
            canDrawLabel = labelHeight > 0;
        }
        if (!TextUtils.isEmpty(centerContent)) {
            textPaint.setTextSize(centerContentSize);
            contentHeight = (int) ChartUtils.getFontHeight(textPaint);
            canDrawContent = contentHeight > 0;
        }
        if (!canDrawLabel && !canDrawContent) {
            return;
        }
        if (canDrawLabel) {
            textPaint.setTextSize(centerLabelSize);
            textPaint.setColor(centerLabelColor);
            int y = centerY;
            if (canDrawContent) {
                // With both texts, the label moves up by half its height plus labelMargin and the
                // content moves down by half its height. A lone text is centred at centerY.
                y -= labelHeight / 2 + labelMargin;
            }
            ChartUtils.drawCenteredText(canvas, centerLabelText, centerX, y, textPaint);
        }
        if (canDrawContent) {
            textPaint.setTextSize(centerContentSize);
            textPaint.setColor(centerContentColor);
            int y = centerY;
            if (canDrawLabel) {
                y += contentHeight / 2;
            }
            ChartUtils.drawCenteredText(canvas, centerContent, centerX, y, textPaint);
        }
    }
}
