/*
 * Paints a filled circle behind its image and, when hasFrame is set, a ring outline over the edge
 * of that fill, both centred in the view. Colors, stroke width and the frame flag come from the
 * CircleTextView attribute set. onSizeChanged derives the centre and both radii from the smaller
 * half-dimension, and onDraw uses them. The setters only change fields, so a change shows on the
 * next redraw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppResources;

public class CircleBackgroundImageView extends AppCompatImageView {
    private final Paint paint;

    private int frameColor;
    private int circleColor;
    /**
     * In pixels and fixed at construction; it also shrinks both radii.
     */
    private final float strokeWidth;
    private boolean hasFrame;

    private int outerRadius;
    private int innerRadius;
    private int centerX;
    private int centerY;

    public CircleBackgroundImageView(Context context) {
        this(context, null, 0);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CircleTextView);
        frameColor = typedArray.getColor(AppResources.StyleableRes.CircleTextView_frameColor, Color.WHITE);
        circleColor = typedArray.getColor(AppResources.StyleableRes.CircleTextView_circleColor, Color.WHITE);

        strokeWidth = typedArray.getDimensionPixelSize(AppResources.StyleableRes.CircleTextView_strokeWidth,
                getResources().getDimensionPixelSize(AppResources.DimenRes.circle_textView_stroke_width));

        hasFrame = typedArray.getBoolean(AppResources.StyleableRes.CircleTextView_hasFrame, false);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Style and color are set again on every draw because the frame branch leaves the paint in
        // stroke style with the frame color.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        if (hasFrame) {
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);//画笔为空心样式
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
        }
        // Drawn after the circles so the image sits on top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (int) (w * 0.5f);
        centerY = (int) (h * 0.5f);
        // Example: a 100x80 view gives centre (50, 40) and radius 40. With stroke 4 the fill has
        // radius 36 and the ring is drawn at 38, so its 4 px stroke spans 36 to 40 and stays
        // inside the view.
        float radius = (centerX < centerY ? centerX : centerY);
        //外层
        outerRadius = (int) (radius - strokeWidth);
        //内层
        innerRadius = (int) (radius - strokeWidth * 0.5f);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public void setHasFrame(boolean hasFrame) {
        this.hasFrame = hasFrame;
    }
}
