/*
 * Image view that clips its drawable to a shape supplied by a subclass. onDraw draws the drawable
 * into an offscreen layer and then draws the bitmap from createMask over it with DST_IN, so only
 * drawable pixels under opaque mask pixels stay visible. The mask is built once and rebuilt only
 * if it has been recycled.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class MaskedImage extends AppCompatImageView {
    private Paint maskPaint;
    private Bitmap maskBitmap;

    /**
     * DST_IN keeps what is already in the layer, scaled by the alpha of what is drawn on top,
     * which turns the bitmap into an alpha mask.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no drawable nothing is drawn, not even a background from the superclass draw.
        if (drawable == null) {
            return;
        }

        try {
            if (maskPaint == null) {
                maskPaint = new Paint();
                // Filtering is turned off so mask edges are not smoothed when the bitmap is drawn.
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(maskXfermode);
            }

            // The offscreen layer confines DST_IN to the drawable's pixels; without it the mask
            // would also cut into whatever lies behind the view.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            int width = getWidth();
            int height = getHeight();
            int padLeft = getPaddingLeft();
            int padTop = getPaddingTop();

            // The drawable is stretched to fill the padded area, whatever scaleType is set.
            drawable.setBounds(padLeft, padTop, width - getPaddingRight(),
                    height - getPaddingBottom());
            drawable.draw(canvas);

            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = createMask();
            }

            // Drawn unscaled at the top left of the padded area, so the mask bitmap's size decides
            // which part of the drawable is kept.
            canvas.drawBitmap(maskBitmap, padLeft, padTop, maskPaint);
            canvas.restoreToCount(sc);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onDraw, at most once until the returned bitmap is recycled.
     */
    public abstract Bitmap createMask();
}
