package net.fenrezo.android.common.widget;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Material pull-to-refresh spinner with its arrow, sized by its style so it can sit in an image
 * or text view.
 */
public class RefreshProgressDrawable extends CircularProgressDrawable {

    /**
     * The parent is redrawn through the drawable callback that the view sets.
     */
    public RefreshProgressDrawable(Context context, View parent) {
        super(context);
        setStyle(DEFAULT);
    }

    /**
     * 0 large, 1 default.
     */
    public void setSizeType(int sizeType) {
        setStyle(sizeType == LARGE ? LARGE : DEFAULT);
        invalidateSelf();
    }

    public void setColors(int[] colors) {
        setColorSchemeColors(colors);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(2 * (getCenterRadius() + getStrokeWidth() / 2 + getArrowWidth() / 2));
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }
}
