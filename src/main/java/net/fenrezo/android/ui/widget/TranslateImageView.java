/*
 * Draws a drawable scaled to the view's width, keeping its aspect ratio, and lets callers pan it
 * vertically with scrollBy. scrollBy only accumulates the offset; onDraw clamps it to the image's
 * range before translating the canvas, and the size both rely on comes from onSizeChanged.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;

public class TranslateImageView extends View {

    private static final int ZERO_OFFSET = 0;

    private Drawable drawable;
    private int viewWidth;
    private int viewHeight;
    private float scrollOffset = 0;

    public TranslateImageView(Context context) {
        super(context);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean hasDrawable() {
        return drawable != null;
    }

    /**
     * Height of the image once scaled to the view width: a 540×2000 drawable in a 1080 px wide
     * view is scaled by 2 to 4000 px. Returns 0 before the view has been sized.
     */
    private int getPreviewHeight() {
        if (viewWidth == ZERO_OFFSET) {
            return ZERO_OFFSET;
        }
        int originWidth = drawable.getIntrinsicWidth();
        int originHeight = drawable.getIntrinsicHeight();
        float ratio = 1.0f * viewWidth / originWidth;
        return (int) (ratio * originHeight);
    }

    /**
     * Only resets the offset; the image moves on the next draw.
     */
    public void resetScroll() {
        scrollOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasDrawable()) {
            return;
        }
        int previewHeight = getPreviewHeight();
        drawable.setBounds(0, 0, viewWidth, previewHeight);
        canvas.save();
        // Clamps the offset so the image's top and bottom edges never scroll into view. The top
        // wins, so an image shorter than the view stays at the top.
        scrollOffset = Math.min(scrollOffset, previewHeight - viewHeight);
        scrollOffset = Math.max(scrollOffset, ZERO_OFFSET);
        canvas.translate(0, -scrollOffset);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setDrawable(Drawable d) {
        drawable = d;
        invalidate();
    }

    public void setDrawable(@DrawableRes int resId) {
        setDrawable(getContext().getResources().getDrawable(resId));
    }

    public void scrollBy(float delta) {
        if (!hasDrawable()) {
            return;
        }
        if (viewWidth <= ZERO_OFFSET) {
            return;
        }
        int previewHeight = getPreviewHeight();
        // An image no taller than the view cannot scroll, so the offset is pinned to 0. Continuing
        // the 4000 px example in a 1920 px tall view, onDraw lets the offset range from 0 to 2080.
        if (previewHeight <= viewHeight) {
            scrollOffset = 0;
            return;
        }
        scrollOffset += delta;
        invalidate();
    }
}
