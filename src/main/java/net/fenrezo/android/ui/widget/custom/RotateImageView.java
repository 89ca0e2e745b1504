/*
 * Draws its drawable rotated about the center of the content area, in place of the ImageView
 * drawing, which is never called. While spinning is set, the angle comes from the animation clock,
 * and each frame calls invalidate so another frame follows. stopSpin only clears the flag, so the
 * image stays at its last angle. Under FIT_CENTER, a drawable larger than the content area is
 * scaled down first.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Description :旋转ImageView 调用startSpin开始旋转，stopSpin停止旋转
 */
public class RotateImageView extends AppCompatImageView {

    private int speed = 30;
    private int angle = 0;
    /**
     * Set by startSpin and cleared by stopSpin; onDraw reads it to decide whether to advance the
     * angle and schedule another frame.
     */
    private boolean spinning;//是否正在旋转

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startSpin() {
        spinning = true;
        invalidate();
    }

    public void stopSpin() {
        spinning = false;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        Rect dBounds = d.getBounds();
        int dwidth = dBounds.right - dBounds.left;
        int dheight = dBounds.bottom - dBounds.top;
        if (dwidth == 0 || dheight == 0) {
            return; // nothing to draw
        }

        if (spinning) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            //speed为每秒旋转的角度
            now = now * speed / 1000;
            // The angle depends on the clock itself, not on a frame count. For example, at 2500 ms
            // with speed 30, now becomes 75 and the angle is 75.
            angle = (int) (now % 360);

            if (now < 0)
                angle += 360;   // now is negative number
            // 进行够绘制操作
            invalidate();//不断重画自己，用来实现旋转动画
        }
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        int saveCount = canvas.save();

        if (getScaleType() == ImageView.ScaleType.FIT_CENTER &&
                (vwidth < dwidth || vheight < dheight)) {

            // The smaller ratio keeps the whole drawable inside the content area without
            // distorting it.
            float scale = Math.min((float) vwidth / (float) dwidth,
                    (float) vheight / (float) dheight);

            canvas.scale(scale, scale, vwidth / 2f, vheight / 2f);

        }
        // The canvas moves to the content center, rotates, and then moves back by half the
        // drawable's size, so the drawable turns about its own center.
        canvas.translate(getPaddingLeft() + vwidth / 2, getPaddingTop() + vheight / 2);
        canvas.rotate(angle);
        canvas.translate(-dwidth / 2, -dheight / 2);
        d.draw(canvas);
        // Restoring the count undoes the scale, translations and rotation for whatever draws after
        // this view.
        canvas.restoreToCount(saveCount);
    }
}
