/*
 * Draws a horizontal row of rounded bars in which the bar at curPos is taller than the rest, so
 * stepping curPos moves a single raised bar along the row. initAttributes reads the styled
 * attributes once and derives the vertical offset and last index; onMeasure fixes the view to
 * exactly fit the bars; setCurPos, called directly or from a ValueAnimator, maps a step to a bar
 * and redraws.
 */
package net.fenrezo.android.ui.widget.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.R;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class MultiRoundRectWaveView extends View implements ValueAnimator.AnimatorUpdateListener {

    private int rectCount;
    private int rectWidth;
    private int rectMargin;
    private int normalHeight;
    private int bigHeight;
    /**
     * Top of a short bar, which centers it within the tall bar's height.
     */
    private int bigOffset;
    private int rectRound;
    private boolean leftToRight;
    private int curPos = 0;
    private int lastIndex;

    private Paint paint;
    private RectF rect;

    public MultiRoundRectWaveView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MultiRoundRectWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MultiRoundRectWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiRoundRectWaveView);
        rectCount = a.getInt(R.styleable.MultiRoundRectWaveView_mrrv_rectCount, 6);
        rectWidth = a.getDimensionPixelSize(R.styleable.MultiRoundRectWaveView_mrrv_rectWidth, ScreenAdapter.dpToPx(2.0F));
        normalHeight = a.getDimensionPixelSize(R.styleable.MultiRoundRectWaveView_mrrv_rectNormalHeight, ScreenAdapter.dpToPx(7.0F));
        bigHeight = a.getDimensionPixelSize(R.styleable.MultiRoundRectWaveView_mrrv_rectBigHeight, ScreenAdapter.dpToPx(12.0F));
        rectMargin = a.getDimensionPixelSize(R.styleable.MultiRoundRectWaveView_mrrv_rectMargin, ScreenAdapter.dpToPx(4.0F));
        rectRound = a.getDimensionPixelSize(R.styleable.MultiRoundRectWaveView_mrrv_rectRound, ScreenAdapter.dpToPx(1.0F));
        int rectColor = a.getColor(R.styleable.MultiRoundRectWaveView_mrrv_rectColor, Color.WHITE);
        leftToRight = a.getBoolean(R.styleable.MultiRoundRectWaveView_mrrv_waveDirectionLR, true);
        a.recycle();

        // Integer halving: heights 12 and 7 give 2, so a short bar spans 2 to 9, half a pixel
        // above center.
        bigOffset = (bigHeight - normalHeight) / 2;
        lastIndex = rectCount - 1;

        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rectColor);
        if (!leftToRight) {
            // Right-to-left waves start from the last bar.
            curPos = lastIndex;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is drawn before the view has been laid out.
        if (getWidth() <= 0) {
            return;
        }


        // The rect at curPos is drawn tall, the others short and vertically centered
        int rl = 0;
        for (int i = 0; i < rectCount; i++) {
            boolean isBigger = i == curPos;
            int rt = isBigger ? 0 : bigOffset;
            int rb = isBigger ? bigHeight : normalHeight + bigOffset;
            // Each bar starts one bar width plus margin after the previous one: with width 2 and
            // margin 4 the lefts are 0, 6, 12 and so on.
            rl = i > 0 ? (rl + rectWidth + rectMargin) : 0;
            rect.set(rl, rt, rl + rectWidth, rb);
            canvas.drawRoundRect(rect, rectRound, rectRound, paint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that produces Integer values, such as one built with ofInt.
        int v = (int) animation.getAnimatedValue();
        setCurPos(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: six bars of width 2 with margin 4 measure 6 * 2 + 5 *
        // 4 = 32 wide and bigHeight tall.
        setMeasuredDimension(rectCount * rectWidth + lastIndex * rectMargin, bigHeight);
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
        // Steps past the last bar clamp to it.
        if (curPos > lastIndex) {
            this.curPos = lastIndex;
        }

        if (!leftToRight) {
            // Mirrors the step for right-to-left: with six bars, step 1 raises bar 5 - 1 = 4.
            this.curPos = lastIndex - this.curPos;
        }

        invalidate();
    }
}
