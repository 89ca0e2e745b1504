package net.fenrezo.android.common.redpoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with a red point at its top-right corner, shown while the bound keys have something
 * unread or while forced on.
 */
public class RedPointImageView extends AppCompatImageView {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pointRadius;
    private int pointTopPadding;
    private boolean forceShowPoint;
    private boolean keyPointShown;

    public RedPointImageView(Context context) {
        this(context, null);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointPaint.setColor(Color.RED);
        pointRadius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setPointTopPadding(int pointTopPadding) {
        this.pointTopPadding = pointTopPadding;
        invalidate();
    }

    public void setForceShowPoint(boolean show) {
        this.forceShowPoint = show;
        invalidate();
    }

    public void onKeysChanged(String... keys) {
        RedPointViewHelper.forView(this).onKeysChanged(keys);
    }

    void setKeyPointShown(boolean shown) {
        this.keyPointShown = shown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (forceShowPoint || keyPointShown) {
            // on the right edge of the image's content area, or of the view if the image is wider
            float right = Math.min(getWidth() - getPaddingRight(), getWidth() / 2f + contentHalfWidth());
            canvas.drawCircle(right - pointRadius, pointTopPadding + pointRadius, pointRadius, pointPaint);
        }
    }

    private float contentHalfWidth() {
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
            return getWidth() / 2f;
        }
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return getDrawable().getIntrinsicWidth() * values[0] / 2f;
    }
}
