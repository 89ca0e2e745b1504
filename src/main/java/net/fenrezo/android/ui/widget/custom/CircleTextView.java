/*
 * Paints a background shape behind the TextView text. onDraw fills a centred square area as a
 * circle or a rounded square, optionally strokes the same outline, and then lets the TextView draw
 * its text on top. The constructor reads the colours, stroke width and frame flag from styled
 * attributes; the setters change the shared paints or flags and redraw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import app.api.AppResources;

/**
 * Centred text on a filled circle, or on a rounded square when setShapeRoundRect(true), with an
 * optional frame; the CircleTextView attributes set the colours, frame and stroke.
 */
public class CircleTextView extends AppCompatTextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shapeRect = new RectF();
    private boolean hasFrame;
    private boolean shapeRoundRect;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centred gravity places the text at the middle of the view, which is also the middle of
        // the shape.
        setGravity(Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CircleTextView);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(typedArray.getColor(AppResources.StyleableRes.CircleTextView_circleColor, Color.WHITE));
        framePaint.setStyle(Paint.Style.STROKE);
        // When the attribute is absent, the width comes from a dimension resource; it is set even
        // without a frame because onDraw insets the shape by it.
        framePaint.setStrokeWidth(typedArray.getDimensionPixelSize(AppResources.StyleableRes.CircleTextView_strokeWidth,
                getResources().getDimensionPixelSize(AppResources.DimenRes.circle_textView_stroke_width)));
        framePaint.setColor(typedArray.getColor(AppResources.StyleableRes.CircleTextView_frameColor, Color.WHITE));
        hasFrame = typedArray.getBoolean(AppResources.StyleableRes.CircleTextView_hasFrame, false);
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    public void setCircleColor(@ColorInt int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setFrameColor(@ColorInt int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setHasFrame(boolean hasFrame) {
        this.hasFrame = hasFrame;
        invalidate();
    }

    public void setShapeRoundRect(boolean roundRect) {
        this.shapeRoundRect = roundRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the frame's outer
        // edge inside the view.
        float inset = framePaint.getStrokeWidth() / 2;
        // For example, a 100x60 view with a 4px stroke gives inset 2, size 56, left 22, top 2 and
        // a rect of 22..78 by 2..58.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        shapeRect.set(left, top, left + size, top + size);
        // a rounded square keeps a quarter of its side as corner radius
        float radius = shapeRoundRect ? size / 4 : size / 2;
        // A radius of half the side makes drawRoundRect draw a circle; in the example that is 28,
        // or 14 for the rounded square.
        canvas.drawRoundRect(shapeRect, radius, radius, fillPaint);
        if (hasFrame) {
            canvas.drawRoundRect(shapeRect, radius, radius, framePaint);
        }
        // The text is drawn last, so it stays above the fill and the frame.
        super.onDraw(canvas);
    }
}
