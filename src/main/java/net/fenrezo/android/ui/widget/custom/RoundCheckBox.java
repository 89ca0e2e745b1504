/*
 * Draws a pill-shaped track with a circle inside it. The track color animates between the normal
 * and checked colors, and the circle slides between the left and right ends. Both ValueAnimators
 * report to this view's single update listener, which stores the current value and redraws. The
 * circle animator is built in the first onMeasure, because its end points depend on the measured
 * size. A setBoxChecked call made before then only records pendingCheck, and onMeasure replays it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * 圆弧形checkbox
 * <p>
 * 功能点：
 * 轮廓颜色
 * 选中颜色
 * 小圆点颜色
 * 小圆点外边框大小
 * <p>
 * 大圆半径+外框
 * 小圆半径大圆-边框
 */
public class RoundCheckBox extends View implements ValueAnimator.AnimatorUpdateListener {

    private RectF boxRect;
    private boolean checked;
    /**
     * -1 means the circle has not been placed yet; onDraw then puts it at its left rest position.
     */
    private int circleX = -1;
    private int circleColor;//小圆点颜色
    private int circleMargin;//小圆点距离大圆环的边距

    private int currentColor;

    private Paint paint;
    private ValueAnimator colorAnimator;
    private ValueAnimator circleAnimator;

    /**
     * Set when setBoxChecked runs before circleAnimator exists; onMeasure clears it and applies
     * the stored state again.
     */
    private boolean pendingCheck;


    public RoundCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundCheckBox);
        int colorNormal = typedArray.getColor(AppResources.StyleableRes.RoundCheckBox_rcb_normal_color, 0xff9c9c9c);
        int colorChecked = typedArray.getColor(AppResources.StyleableRes.RoundCheckBox_rcb_selected_color, 0xff23c865);
        this.circleColor = typedArray.getColor(AppResources.StyleableRes.RoundCheckBox_rcb_circle_color, 0xffFFFFFF);
        this.circleMargin = typedArray.getDimensionPixelSize(AppResources.StyleableRes.RoundCheckBox_rcb_circle_margin, ScreenAdapter.dpToPx(1.5f));

        typedArray.recycle();

        this.boxRect = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.paint.setStyle(Paint.Style.FILL);
        // ArgbEvaluator blends the color channel by channel; the default int evaluator would step
        // through the raw integer values instead.
        this.colorAnimator = ValueAnimator.ofInt(colorNormal, colorChecked);
        this.colorAnimator.setEvaluator(new ArgbEvaluator());
        this.colorAnimator.addUpdateListener(this);

        this.currentColor = colorNormal;
    }

    public boolean getBoxChecked() {
        return checked;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == colorAnimator) {
            currentColor = (int) animation.getAnimatedValue();
        }
        if (animation == circleAnimator) {
            circleX = (int) animation.getAnimatedValue();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        if (width <= 0 || height <= 0) {
            return;
        }

        // Circle radius is half the height minus the margin. For example, height 40 and margin 4
        // give 16, which puts the rest position at 20.
        int circleRadius = (int) (height * 0.5f - circleMargin);//小圆半径

        if (circleX == -1) {
            circleX = circleRadius + circleMargin;//距离零点的X坐标
        }
        // Half the height makes both ends of the track semicircles; it is also the circle's y
        // center.
        int rectRadius = height / 2;

        //画外框
        boxRect.set(0, 0, getWidth(), height);
        paint.setColor(currentColor);
        canvas.drawRoundRect(boxRect, rectRadius, rectRadius, paint);

        paint.setColor(circleColor);
        canvas.drawCircle(circleX, rectRadius, circleRadius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (circleAnimator == null) {
            //高度已经确定
            int circleRadius = (int) (getMeasuredHeight() * 0.5f - circleMargin);
            // The range runs from the left rest center to the right one. For width 80, height 40
            // and margin 4, that is 20 to 60. It is computed once, and later measures keep the
            // same range.
            circleAnimator = ValueAnimator.ofInt(circleRadius + circleMargin,
                    getMeasuredWidth() - circleMargin - circleRadius);
            circleAnimator.addUpdateListener(this);
        }
        if (pendingCheck) {
            pendingCheck = false;
            // The call now finds circleAnimator set, so the recorded state is animated instead of
            // being deferred again.
            setBoxChecked(this.checked);
        }
    }

    public void toggle() {
        setBoxChecked(!this.checked);
    }

    public void setBoxChecked(boolean checked) {
        this.checked = checked;
        if (circleAnimator == null) {
            pendingCheck = true;
            return;
        }
        if (checked) {
            // start plays from the unchecked values, so checking always animates from the left end
            // and the normal color.
            colorAnimator.start();
            circleAnimator.start();
        } else if (colorAnimator.isRunning() || colorAnimator.getAnimatedFraction() > 0) {
            colorAnimator.reverse();
            circleAnimator.reverse();
        }

    }

}
