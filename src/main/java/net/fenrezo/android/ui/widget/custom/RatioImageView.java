/*
 * Image view whose height follows its width when a nonzero ratio is set, either from the ratio XML
 * attribute or from setRatio; with the default ratio of 0 it measures like a normal image view.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppResources;

public class RatioImageView extends AppCompatImageView {

    /**
     * Width divided by height; 0 turns the constraint off.
     */
    private float ratio = 0.f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, AppResources.StyleableRes.RatioImageView);
            ratio = typedArray.getFloat(AppResources.StyleableRes.RatioImageView_ratio, .0f);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio != .0f) {
            // Height is width over ratio, truncated to an int, e.g. a width of 300 with a ratio of
            // 1.5 gives an exact height of 200.
            int h = (int) (w / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The new value is used the next time the view is measured.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
