/*
 * Shows its image in a rounded-corner image view, scaled by the larger of the two view-to-image
 * size ratios so it covers the whole view. When the width overflows it is centred horizontally,
 * and when the height overflows it is aligned to the bottom. The constructors force the MATRIX
 * scale type. setFrame and each image setter rebuild one shared matrix from the current view and
 * drawable sizes and hand it to the view.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 圆角图片，按较大比例缩放铺满后水平居中、底部对齐
 */
public class CenterBottomRoundImageView extends RoundCornerImageView {
    /**
     * Reused for every layout or image change; applyCenterBottomMatrix resets it before each
     * rebuild, so nothing carries over from the previous image or size.
     */
    private Matrix matrix;

    public CenterBottomRoundImageView(Context context) {
        super(context);
        //在代码中创建的时候调用
        initMatrix();
    }

    public CenterBottomRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //在xml中定义并被调用
        initMatrix();
    }

    public CenterBottomRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //在xml中定义并被调用
        initMatrix();
    }

    private void initMatrix() {
        matrix = new Matrix();
        // Goes to the parent directly because this class's own setScaleType ignores all calls;
        // without MATRIX the image matrix set later would not be used for drawing.
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * 缩放方式固定为 MATRIX，忽略外部设置
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    private static void applyCenterBottomMatrix(ImageView imageView, @NonNull Matrix drawMatrix) {
        if (imageView != null && imageView.getDrawable() != null) {
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            // Before the first layout the size is still 0; setFrame calls this again once the
            // bounds are known.
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            // Guards the two divisions below against a zero intrinsic size.
            if (imageView.getDrawable().getIntrinsicHeight() == 0 || imageView.getDrawable().getIntrinsicWidth() == 0) {
                return;
            }
            drawMatrix.reset();
            float widthScale = viewWidth / (float) imageView.getDrawable().getIntrinsicWidth();//view宽度除以图片原始宽度
            float heightScale = viewHeight / (float) imageView.getDrawable().getIntrinsicHeight();//view高度除以图片原始高度

            // Example: a 300x200 view with a 100x100 image gives widthScale 3 and heightScale 2,
            // so the scale is 3 and the image becomes 300x300, 100 px taller than the view.
            float matrixScale = widthScale > heightScale ? widthScale : heightScale;//取较大的缩放比例，类似 centerCrop 的效果

            drawMatrix.setScale(matrixScale, matrixScale, 0, 0);//按照算出来的比例进行缩放

            // 接下来根据缩放比例对图片进行位移，让图片水平居中或底部对齐

            if (matrixScale == heightScale) {
                // The height fits exactly, so only the width overflows and the image moves left by
                // half the excess. Example: a 200x300 view with a 100x100 image gives scale 3,
                // width 300 and dx -50. Equal ratios also land here, with dx 0.
                float dx = -((imageView.getDrawable().getIntrinsicWidth() * matrixScale - viewWidth) / 2.0f);

                drawMatrix.postTranslate(dx, 0);
            } else {
                // The width fits and the height overflows, so the image moves up by the whole
                // excess and the bottom edges meet. In the 300x200 example dy is -100 and the top
                // 100 px are cut off.
                float dy = -(imageView.getDrawable().getIntrinsicHeight() * matrixScale - viewHeight);

                drawMatrix.postTranslate(0, dy);
            }

            imageView.setImageMatrix(drawMatrix);//最后记得执行
        }
    }

    /**
     * view的位置发生改变则触发重新设置适配
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs when layout assigns new bounds, so the matrix is rebuilt for the new size.
        boolean changed = super.setFrame(l, t, r, b);
        applyCenterBottomMatrix(this, matrix);
        return changed;
    }

    /**
     * 设置 bitmap 后重新设置适配
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyCenterBottomMatrix(this, matrix);
    }

    /**
     * 设置 drawable 后重新设置适配
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCenterBottomMatrix(this, matrix);
    }

    /**
     * 设置 res 后重新设置适配
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        applyCenterBottomMatrix(this, matrix);
    }

    /**
     * 设置 Uri 后重新设置适配
     */
    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        applyCenterBottomMatrix(this, matrix);
    }
}
