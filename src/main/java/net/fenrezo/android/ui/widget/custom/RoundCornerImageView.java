/*
 * Gives an image view corners that can each have their own radius, and optionally fixes its height
 * to width / ratio. Radii are read only in init, and updateRadiusState decides whether rounding
 * applies and creates the paints once. onSizeChanged clears and rebuilds the corner paths for the
 * new size and releases the cached layer bitmap. draw then recreates the bitmap on demand, clears
 * it and renders the view into it. It cuts each corner path out with DST_OUT and copies the result
 * to the canvas.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppResources;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends AppCompatImageView {

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private Paint clearPaint;
    private Paint layerPaint;
    private Path topLeftPath;
    private Path bottomLeftPath;
    private Path topRightPath;
    private Path bottomRightPath;
    private boolean hasRadius;
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private final RectF rectF = new RectF();
    /**
     * 0 means there is no aspect constraint, and onMeasure passes the given height spec through
     * unchanged.
     */
    private float ratio = 0;

    public RoundCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Only stores the ratio; it takes effect at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 初始化属性
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundCornerImageView);
            if (a != null) {
                // radius is the default for every corner, and each corner attribute overrides it.
                // For example, radius 8px with topLeftRadius 16px gives 16 at the top left and 8
                // at the other three corners.
                int resAll = a.getDimensionPixelSize(AppResources.StyleableRes.RoundCornerImageView_radius, 0);
                topLeftRadius = a.getDimensionPixelSize(AppResources.StyleableRes.RoundCornerImageView_topLeftRadius, resAll);
                topRightRadius = a.getDimensionPixelSize(AppResources.StyleableRes.RoundCornerImageView_topRightRadius, resAll);
                bottomLeftRadius = a.getDimensionPixelSize(AppResources.StyleableRes.RoundCornerImageView_bottomLeftRadius, resAll);
                bottomRightRadius = a.getDimensionPixelSize(AppResources.StyleableRes.RoundCornerImageView_bottomRightRadius, resAll);
                a.recycle();
            }

            // 初始化属性
            a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RatioImageView);
            if (a != null) {
                ratio = a.getFloat(AppResources.StyleableRes.RatioImageView_ratio, 0);
                a.recycle();
            }
        }
        updateRadiusState();
    }

    private void buildTopLeftPath() {
        if (topLeftRadius > 0) {
            // A path is built only when it is null, so clearPaths must run first; otherwise the
            // path would keep the geometry of the previous size.
            if (topLeftPath == null) {
                topLeftPath = new Path();
                topLeftPath.moveTo(0, topLeftRadius);
                topLeftPath.lineTo(0, 0);
                topLeftPath.lineTo(topLeftRadius, 0);
                rectF.setEmpty();
                rectF.set(0, 0, topLeftRadius * 2, topLeftRadius * 2);
                topLeftPath.arcTo(rectF, -90, -90);
                topLeftPath.close();
            }
        } else {
            topLeftPath = null;
        }
    }

    private void buildTopRightPath() {
        if (topRightRadius > 0) {
            if (topRightPath == null) {
                topRightPath = new Path();
                // Uses the current width, so this must run after the view has its size, as it does
                // from onSizeChanged.
                int width = getWidth();
                topRightPath.moveTo(width, topRightRadius);
                topRightPath.lineTo(width, 0);
                topRightPath.lineTo(width - topRightRadius, 0);
                rectF.setEmpty();
                rectF.set(width - topRightRadius * 2, 0, width, topRightRadius * 2);
                topRightPath.arcTo(rectF, -90, 90);
                topRightPath.close();
            }
        } else {
            topRightPath = null;
        }
    }

    private void buildBottomLeftPath() {
        if (bottomLeftRadius > 0) {
            if (bottomLeftPath == null) {
                bottomLeftPath = new Path();
                int height = getHeight();
                bottomLeftPath.moveTo(0, height - bottomLeftRadius);
                bottomLeftPath.lineTo(0, height);
                bottomLeftPath.lineTo(bottomLeftRadius, height);
                rectF.setEmpty();
                rectF.set(0, height - bottomLeftRadius * 2,
                        bottomLeftRadius * 2, height);
                bottomLeftPath.arcTo(rectF, 90, 90);
                bottomLeftPath.close();
            }
        } else {
            bottomLeftPath = null;
        }
    }

    private void buildBottomRightPath() {
        if (bottomRightRadius > 0) {
            if (bottomRightPath == null) {
                bottomRightPath = new Path();
                int width = getWidth();
                int height = getHeight();
                bottomRightPath.moveTo(width - bottomRightRadius, height);
                bottomRightPath.lineTo(width, height);
                bottomRightPath.lineTo(width, height - bottomRightRadius);
                rectF.setEmpty();
                rectF.set(width - bottomRightRadius * 2,
                        height - bottomRightRadius * 2,
                        width, height);
                bottomRightPath.arcTo(rectF, 0, 90);
                bottomRightPath.close();
            }
        } else {
            bottomRightPath = null;
        }
    }

    private void updateRadiusState() {
        // Rounding applies if any corner is above 0. The paints are created once and kept even if
        // all radii later become 0.
        hasRadius = topLeftRadius > 0 || topRightRadius > 0 ||
                bottomLeftRadius > 0 || bottomRightRadius > 0;
        if (hasRadius && clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(0xffffffff);
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            layerPaint = new Paint();
            layerPaint.setXfermode(null);
        }
    }

    private void ensureMaskBitmap() {
        if (maskBitmap == null) {
            // The bitmap matches the view's size when it is created; onSizeChanged releases it so
            // the next draw makes one at the new size.
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    private void clearPaths() {
        topLeftPath = null;
        topRightPath = null;
        bottomLeftPath = null;
        bottomRightPath = null;
    }

    private boolean isRoundingEnabled() {
        // The zero-size check also keeps ensureMaskBitmap from calling createBitmap with a zero
        // dimension.
        return hasRadius && getWidth() != 0 && getHeight() != 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRoundingEnabled()) {
            super.draw(canvas);
            return;
        }

        ensureMaskBitmap();

        // The layer is reused across draws, so the previous frame is wiped before the view is
        // drawn into it again.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.draw(maskCanvas);

        // Each corner is cut only when its radius is above 0, because a corner with radius 0 has a
        // null path.
        if (topLeftPath != null) {
            maskCanvas.drawPath(topLeftPath, clearPaint);
        }
        if (topRightPath != null) {
            maskCanvas.drawPath(topRightPath, clearPaint);
        }
        if (bottomLeftPath != null) {
            maskCanvas.drawPath(bottomLeftPath, clearPaint);
        }
        if (bottomRightPath != null) {
            maskCanvas.drawPath(bottomRightPath, clearPaint);
        }

        canvas.drawBitmap(maskBitmap, 0, 0, layerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height is forced to width / ratio, whatever height spec was passed in. For example,
        // width 300 with ratio 1.5 gives an exact height of 200.
        super.onMeasure(widthMeasureSpec, ratio != 0 ? MeasureSpec.makeMeasureSpec(((int) (w / ratio)), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The paths are dropped before the enabled check, so a view that shrinks to zero size
        // keeps no paths from the old size.
        clearPaths();

        if (!isRoundingEnabled()) {
            return;
        }

        buildTopLeftPath();
        buildTopRightPath();
        buildBottomLeftPath();
        buildBottomRightPath();

        // The old layer is recycled and cleared here so that ensureMaskBitmap allocates one
        // matching the new size.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
            maskCanvas = null;
        }
    }

}
