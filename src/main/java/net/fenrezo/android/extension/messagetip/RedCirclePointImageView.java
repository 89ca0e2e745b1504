/*
 * Draws an image with an optional coloured dot near the top-right corner of its drawable, set
 * inside a transparent ring cut out of the image. onDraw opens an offscreen layer and draws the
 * drawable through drawImage. drawPoint then erases a circle with a CLEAR paint and paints the dot
 * over it. The dot shows only after setShowPoint(true) and only while a drawable is set.
 */
package net.fenrezo.android.extension.messagetip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.network.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * 在ImageView的右上角显示圆点
 */
public class RedCirclePointImageView extends AppCompatImageView {
    /**
     * Starts false, so no dot is drawn until setShowPoint(true).
     */
    private boolean showPoint;
    private Paint pointPaint;
    private Paint clearPaint;

    public RedCirclePointImageView(Context context) {
        super(context);
        initPaints();
    }

    public RedCirclePointImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RedCirclePointImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both paints are built once and reused on every draw; clearPaint's CLEAR mode removes pixels
     * from the layer instead of adding colour.
     */
    private void initPaints() {
        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(getResources().getColor(AppResources.ColorRes.color_00ff12));

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setStrokeWidth(ScreenAdapter.dpToPx(1.0F));
        clearPaint.setAlpha(255);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }


    private void drawImage(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        canvas.save();
        // Padding and the image matrix place the drawable the way ImageView does, because onDraw
        // never calls super.onDraw.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        drawable.draw(canvas);
        canvas.restore();
    }

    private void drawPoint(Canvas canvas) {
        //计算小红点的位置
        if (showPoint && getDrawable() != null) {
            // These bounds are in the drawable's own coordinates, before the image matrix that
            // drawImage applies.
            Rect imageBounds = getDrawable().getBounds();
            canvas.save();
            //小红点偏移
            int moveX = ScreenAdapter.dpToPx(4.0F);
            int moveY = ScreenAdapter.dpToPx(4.0F);
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            int radius = ScreenAdapter.dpToPx(3.0F);
            // The four translations move the origin from the view centre to the bounds' top-right
            // corner, then 4 dp left and down, then half a radius right and up. For a 100x100
            // view, 80x80 bounds, dpToPx(4)=8 and dpToPx(3)=6, the origin goes (50,50), (90,10),
            // (82,18), (85,15).
            canvas.translate(measuredWidth / 2, measuredHeight / 2);
            canvas.translate(imageBounds.width() / 2, -imageBounds.height() / 2);
            canvas.translate(-moveX, moveY);
            canvas.translate(radius / 2, -radius / 2);

            // The clear circle (radius moveY) comes first, so the dot sits in an erased ring; with
            // the numbers above the ring is 8 - 6 = 2 px wide.
            canvas.drawCircle(0, 0, moveY,clearPaint);
            canvas.drawCircle(0, 0, radius, pointPaint);

            canvas.restore();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer keeps the CLEAR circle inside this view's own drawing, so it erases image
        // pixels and not what lies beneath the view; restore composites the layer with pointPaint.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), pointPaint, Canvas.ALL_SAVE_FLAG);
        drawImage(canvas);
        drawPoint(canvas);
        canvas.restore();
    }


    public void setPointColor(int color) {
        pointPaint.setColor(color);
        // postInvalidate lets this run from any thread, while invalidate in setShowPoint must run
        // on the UI thread.
        postInvalidate();
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }


}
