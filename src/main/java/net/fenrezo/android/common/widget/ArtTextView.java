/*
 * Draws its text twice on each frame. The first pass is a stroke outline in the normal text color.
 * The second pass fills the glyphs with a vertical gradient that runs from startColor at the
 * bottom to endColor at the top, optionally passing through middleColor halfway. The two-argument
 * constructor reads the colors, stroke width and an extra right margin from XML attributes. The
 * gradient spans the view's current size and is rebuilt in onSizeChanged and setArtColor.
 * onMeasure widens the measured width by rightSpace.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class ArtTextView extends AppCompatTextView {

    private LinearGradient gradient;
    private int startColor;
    private int middleColor;
    private int endColor;
    private float strokeWidth;
    private int rightSpace;

    /**
     * Leaves the colors, stroke width and rightSpace at zero and gradient null, so the fill pass
     * draws without a shader until setArtColor is called.
     */
    public ArtTextView(Context context) {
        super(context);
    }

    public ArtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ArtTextView);


        // Start and end colors default to opaque white. A middle color of 0 means "no middle
        // color" in updateGradient, so a fully transparent black middle can't be chosen.
        startColor = typedArray.getColor(AppResources.StyleableRes.ArtTextView_startColor, 0xffffffff);
        middleColor = typedArray.getColor(AppResources.StyleableRes.ArtTextView_middleColor, 0);
        endColor = typedArray.getColor(AppResources.StyleableRes.ArtTextView_endColor, 0xffffffff);
        // getDimension returns pixels, so the default stroke is 1 pixel.
        strokeWidth = typedArray.getDimension(AppResources.StyleableRes.ArtTextView_strokeWidth, 1);
        // The default margin of 3 dp is converted to pixels.
        rightSpace = typedArray.getDimensionPixelOffset(AppResources.StyleableRes.ArtTextView_atv_rightSpace, ScreenAdapter.dpToPx(3.0F));

        typedArray.recycle();
        // Width and height are still 0 here, so this gradient covers a single point until
        // onSizeChanged rebuilds it at the real size.
        updateGradient();
    }

    public ArtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateGradient() {
        if (middleColor != 0) {
            // The gradient runs along the vertical center line from y = height up to y = 0. In a
            // 40 px tall view, startColor sits at the bottom edge, middleColor at y = 20 and
            // endColor at the top.
            gradient = new LinearGradient(getWidth() / 2,
                    getHeight(),
                    getWidth() / 2,
                    0,
                    new int[]{startColor, middleColor, endColor},
                    new float[]{0, .5f, 1.0f},
                    Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(getWidth() / 2,
                    getHeight(),
                    getWidth() / 2,
                    0,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is rebuilt only if one already exists, so views created without one get one
        // only through setArtColor.
        if (gradient != null) {
            updateGradient();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Both passes share the same Paint, so style, width and shader are reset every frame. The
        // filled gradient pass comes second so it covers the inner half of the outline.
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(strokeWidth);
        getPaint().setShader(null);
        super.onDraw(canvas);

        getPaint().setShader(gradient);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        setMeasuredDimension(width + rightSpace, height);
    }

    /**
     * middleColor is left unchanged; the gradient is rebuilt at the current size and the view is
     * redrawn.
     */
    public void setArtColor(int colorStart, int colorEnd) {
        this.startColor = colorStart;
        this.endColor = colorEnd;
        updateGradient();
        invalidate();
    }
}
