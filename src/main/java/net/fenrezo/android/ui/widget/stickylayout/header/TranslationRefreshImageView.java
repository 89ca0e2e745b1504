/*
 * Image view that scales its drawable to cover the view while anchoring it at the bottom centre,
 * recomputing the matrix after each measure. It also records the height the drawable would have if
 * fitted to the view's width, which TranslationRefreshHeader uses as its pull limit. As the header
 * grows, the image grows upward from a fixed bottom edge.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TranslationRefreshImageView extends AppCompatImageView {
    private Matrix imageMatrix;
    private int maxImageHeight;

    public TranslationRefreshImageView(Context context) {
        super(context);
        initMatrix();
    }

    private void initMatrix() {
        // MATRIX scale type makes the view use the matrix built in updateImageMatrix.
        setScaleType(ScaleType.MATRIX);
        imageMatrix = new Matrix();
    }

    private void updateImageMatrix() {
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            float vh = getMeasuredHeight(), vw = getMeasuredWidth();
            float dh = drawable.getIntrinsicHeight(), dw = drawable.getIntrinsicWidth();
            float scaleX = vw / dw, scaleY = vh / dh;
            // Height at full width: a view 1080 wide showing a 540 x 400 drawable gives 800.
            maxImageHeight = (int) (scaleX * dh);
            // The larger of the two scales fills both width and height, cropping whichever
            // overflows.
            float scale = scaleX > scaleY ? scaleX : scaleY;
            // First moves the drawable so its bottom centre meets the view's bottom centre, then
            // scales around that point.
            imageMatrix.postTranslate((vw - dw) / 2, vh - dh);
            imageMatrix.postScale(scale, scale, vw / 2, vh);
        }
        // With no drawable the identity matrix is set and maxImageHeight keeps its previous value.
        setImageMatrix(imageMatrix);
    }

    public int getMaxImageHeight() {
        return maxImageHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-fitting after every measure keeps the image covering the view as onPull changes its
        // parent's height.
        updateImageMatrix();
    }

    public TranslationRefreshImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public TranslationRefreshImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }
}
