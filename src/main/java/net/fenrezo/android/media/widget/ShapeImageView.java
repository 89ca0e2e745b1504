/*
 * Draws the image through a BitmapShader filled into a path, so it appears clipped to an oval or a
 * rounded rectangle, with an optional stroke border traced along the same path. Every drawable set
 * on the view passes through adaptDrawable, which turns it into a BitmapDrawable where it can and
 * marks the shader as stale. onDraw then lazily rebuilds the mask path and the shader from the
 * measured size before drawing. In edit mode it falls back to plain ImageView drawing.
 */
package net.fenrezo.android.media.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppResources;

public class ShapeImageView extends AppCompatImageView {

    // ImageView遮罩形状
    public interface MaskShape {
        int CIRCLE = 1;   // 圆/椭圆
        int ROUND_RECT = 2;  // 圆角矩形
    }

    // ImageView 边框颜色
    private int borderColor = 0xff000000;  // 黑色
    // ImageView View遮罩形状
    private int maskShape = MaskShape.ROUND_RECT;
    // 圆角的x,y方向半径
    private float radiusX = 24;
    private float radiusY = 24;
    // 是否需要重置path
    private boolean needsMeasure = true;
    // 是否需要重置shader
    private boolean needsShader = true;
    // boder画笔
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 图像画笔
    private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 圆形遮罩，用于遮罩imageview的bitmap
    private Path maskPath = new Path();
    private RectF maskRect;

    // 边框宽度
    private int borderWidth;
    private int borderOffset;
    // 资源id
    private int imageResId;

    public ShapeImageView(Context context) {
        this(context, null);
    }

    /**
     * 根据bitmap缩放比，填满imageview
     */
    private void updateImageShader() {
        // 防止drawable不合法
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (null == bitmap) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // The shader is stretched to the measured size whatever the scale type; see
        // createFitMatrix.
        shader.setLocalMatrix(createFitMatrix(bitmap));
        imagePaint.setShader(shader);
    }

    private Drawable loadResourceDrawable() {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        Drawable drawable = null;
        // On any failure the id is reset to 0, and a null drawable is then adapted and set.
        if (0 != imageResId) {
            try {
                drawable = resources.getDrawable(imageResId);
            } catch (Exception e) {
                imageResId = 0;
            }
        }
        return adaptDrawable(drawable);
    }

    /**
     * 请求重新生成遮罩
     */
    public void requestMaskRebuild() {
        // Only raises the flag; the rebuild happens on the next onDraw, which this call does not
        // request. Use it after setRoundPx or setBorderWidth, since neither sets the flag.
        needsMeasure = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // The path uses the measured size at the moment of this draw and is kept until the
            // flag is raised again.
            if (needsMeasure) {
                needsMeasure = false;
                buildMaskPath(getMeasuredWidth(), getMeasuredHeight());
            }
            if (needsShader) {
                needsShader = false;
                updateImageShader();
            }
            // 使用遮罩绘制bitmap
            if (null != imagePaint.getShader()) {
                canvas.drawPath(maskPath, imagePaint);

                // The stroke is centered on the path, which buildMaskPath insets by half the
                // border width, so the stroke's outer edge lands on the view bounds.
                if (borderWidth > 0) {
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setColor(borderColor);
                    borderPaint.setStrokeWidth(borderWidth);
                    borderPaint.setAntiAlias(true);
                    canvas.drawPath(maskPath, borderPaint);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Routed through setImageDrawable so the bitmap passes through adaptDrawable and the
        // shader is marked for rebuild.
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id here means setImageResource's comparison only skips a call with 0. After
        // any load imageResId is back to 0, so a repeated non-zero id is reloaded each time.
        imageResId = 0;
        super.setImageDrawable(adaptDrawable(drawable));
    }

    @Override
    public void setImageResource(int resId) {
        if (imageResId != resId) {
            imageResId = resId;
            setImageDrawable(loadResourceDrawable());
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The superclass loads the URI; re-setting its drawable sends it through adaptDrawable so
        // the shader picks it up.
        setImageDrawable(getDrawable());
    }

    public void setRoundPx(int pixels) {
        radiusX = pixels;
        radiusY = pixels;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only the edit-mode branch of onDraw draws through the superclass, so the stored scale
        // type matters only there; the shader path always fills the measured size.
        super.setScaleType(ImageView.ScaleType.FIT_XY == scaleType ? ScaleType.CENTER_CROP : scaleType);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 更新mask
     */
    private void buildMaskPath(int width, int height) {
        maskPath.reset();
        borderPaint.setStyle(Paint.Style.FILL);

        // Integer halving: a border of 4 insets by 2, so a 100x100 view gets the rect (2, 2, 98,
        // 98); a border of 5 also insets by 2.
        int borderOffset = borderWidth / 2;
        switch (maskShape) {
            case MaskShape.CIRCLE:
                // The oval fills the inset bounds, so a non-square view gets a centered ellipse.
                // For example, 200x100 gives an ellipse centered at (100, 50).
                RectF ovalRect = new RectF(borderOffset, borderOffset, width - borderOffset, height - borderOffset);
                maskPath.addOval(ovalRect, Path.Direction.CW);
                break;
            case MaskShape.ROUND_RECT:
                if (null == maskRect) {
                    maskRect = new RectF();
                }
                maskRect.set(borderOffset, borderOffset, width - borderOffset, height - borderOffset);
                maskPath.addRoundRect(maskRect, radiusX, radiusY, Path.Direction.CW);
                break;
            // Any other shape value leaves the path empty, so filling it draws nothing.
            default:
                break;
        }
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    AppResources.StyleableRes.ShapeImageView);
            maskShape = a.getInt(AppResources.StyleableRes.ShapeImageView_siv_mask_shape, maskShape);
            // A non-zero siv_radius sets both radii. Only when it is absent or zero are
            // siv_radius_x and siv_radius_y read, each falling back to 24.
            float commonRadius = a.getDimension(AppResources.StyleableRes.ShapeImageView_siv_radius, 0);
            if (0 == commonRadius) {
                radiusX = a.getDimension(AppResources.StyleableRes.ShapeImageView_siv_radius_x, radiusX);
                radiusY = a.getDimension(AppResources.StyleableRes.ShapeImageView_siv_radius_y, radiusY);
            } else {
                radiusX = commonRadius;
                radiusY = commonRadius;
            }
            a.recycle();
        }

        // Enables bitmap filtering so the shader's scaling is smoothed.
        imagePaint.setFilterBitmap(true);
    }

    private Drawable adaptDrawable(Drawable drawable) {
        // Set before any early return, so every new drawable, null included, makes the next onDraw
        // rerun updateImageShader.
        needsShader = true;
        if (null == drawable) {
            return drawable;
        }

        // 已经是BitmapDrawable,可以直接使用
        if (drawable instanceof BitmapDrawable) {
            return drawable;
        }

        Drawable showedDrawable = drawable;
        // Only the bottom layer of a LayerDrawable is kept, and a StateListDrawable is fixed at
        // its state at call time; later state changes are not followed.
        if (drawable instanceof LayerDrawable) {
            // if drawable是LayerDrawable,则替底层第一个Drawable
            showedDrawable = ((LayerDrawable) drawable).getDrawable(0);
        } else if (drawable instanceof StateListDrawable) {
            // if drawable是StateListDrawable,获取当前Drawable
            showedDrawable = ((StateListDrawable) drawable).getCurrent();
        }
        // get bitmap
        if (showedDrawable instanceof BitmapDrawable) {
            return showedDrawable;
        }
        // Other drawables are rendered into a bitmap; if that fails, the unconverted drawable is
        // returned for the superclass to hold.
        Bitmap bitmap = drawableToBitmap(showedDrawable);
        if (null != bitmap) {
            return new BitmapDrawable(getResources(), bitmap);
        }
        return showedDrawable;
    }

    /**
     * 设置遮罩形状
     */
    public void setMaskShape(int maskShape) {
        if (this.maskShape != maskShape) {
            needsMeasure = true;
        }
        this.maskShape = maskShape;
        invalidate();
    }

    /**
     * 根据drawable产生bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to carry its
                // color. Other drawables use their intrinsic size but at least 2 per side, so -1
                // for an unsized drawable becomes 2.
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);// bitmap 尺寸不能为0
            } else {
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 2),
                        Math.max(drawable.getIntrinsicHeight(), 2),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            // This changes the drawable's own bounds to the bitmap size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 返回bitmap缩放至imageview大小的矩阵
     *
     * @param bitmap 要缩放的bitmap
     * @return 相应的缩放矩阵
     */
    private Matrix createFitMatrix(Bitmap bitmap) {
        // scale bitmap to imageview
        float scaledX = getMeasuredWidth() / (float) bitmap.getWidth();
        // Example: a 100x50 bitmap in a 200x200 view gives scales 2 and 4, so the image is
        // stretched to fill the path. A view not yet measured gives scale 0.
        float scaledY = getMeasuredHeight() / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaledX, scaledY);
        return matrix;
    }

}
