/*
 * Keeps one Matrix as the only record of zoom and pan and shows it through setImageMatrix. refit
 * resets it to the covering scale minScale and centers the image whenever the drawable, margin,
 * ratio or layout changes. Pinch and double tap go through scaleBy, which clamps the scale, and
 * drags translate directly. Both end in applyMatrix, which shifts the image back over the frame.
 */
package net.fenrezo.android.media.image.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image under the crop frame. It is scaled so that it covers the frame, can be pinched (up to
 * MAX_SCALE times that), dragged and double-tapped, and never leaves a gap inside the frame. The
 * frame is the view width minus horizontalClipMargin on each side, with height width / ratio,
 * centered like ClipImageBorderView's.
 */
public class ClipZoomImageView extends AppCompatImageView {
    /**
     * Relative to minScale, so the largest zoom is four times the covering scale, not four times
     * the natural size.
     */
    private static final float MAX_SCALE = 4F;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int horizontalClipMargin;
    private float ratio = 1F;
    private float minScale = 1F;
    /**
     * True only after a refit with a sized drawable and a laid-out view; onLayout keeps calling
     * refit until then.
     */
    private boolean fitted;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so the sign
                // is flipped to move the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap zooms in twice over, or back to the covering scale once zoomed in.
                float scale = currentScale();
                // For example, with minScale 0.5 at scale 0.5 the target is 1.0, a factor of 2; at
                // scale 1.0 or more it goes back to 0.5.
                float target = scale < minScale * 2 ? minScale * 2 : minScale;
                scaleBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setHorizontalClipMargin(int horizontalClipMargin) {
        this.horizontalClipMargin = horizontalClipMargin;
        refit();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        refit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        refit();
    }

    /**
     * Returns the part of the image inside the frame, at the size the frame has on screen.
     */
    public Bitmap clip() {
        RectF frame = frameRect();
        // Each side is at least 1 px because createBitmap rejects a zero size, as with a view that
        // is not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-frame.left, -frame.top);
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !fitted) {
            refit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch so that a two-finger scale is not also
        // read as a drag.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private RectF frameRect() {
        // For example, a width of 1080 with margin 40 gives a 1000-wide frame, which with ratio 1
        // is 1000 high and starts at top 300 in a 1600-high view.
        float frameWidth = getWidth() - horizontalClipMargin * 2;
        float frameHeight = frameWidth / ratio;
        float top = (getHeight() - frameHeight) / 2F;
        return new RectF(horizontalClipMargin, top, horizontalClipMargin + frameWidth, top + frameHeight);
    }

    /**
     * Scales the image to just cover the frame and centers it.
     */
    private void refit() {
        Drawable drawable = getDrawable();
        fitted = false;
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        RectF frame = frameRect();
        // The larger ratio makes both sides cover the frame; for a 2000x1000 image and a 1000x1000
        // frame it is max(0.5, 1) = 1, giving 2000x1000.
        minScale = Math.max(frame.width() / dw, frame.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate((getWidth() - dw * minScale) / 2F, (getHeight() - dh * minScale) / 2F);
        fitted = true;
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // For example, with minScale 1, scale 3.5 and factor 1.5, the product 5.25 is clamped to
        // 4, so the matrix is scaled by 4/3.5 about the focus.
        float target = Math.max(minScale, Math.min(minScale * MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Moves the image back so that it covers the frame on every side, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        RectF frame = frameRect();
        float dx = 0;
        float dy = 0;
        // With the scale kept at or above minScale, the image is at least frame-sized, so at most
        // one edge per axis shows a gap; a left edge at 60 against a frame at 40 gives dx -20.
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
