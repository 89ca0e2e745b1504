package net.fenrezo.android.common.widget;

import android.content.Context;
import android.view.View;

/**
 * The loading spinner shown in a text view while its items load.
 */
public class SpinnerDrawable extends RefreshProgressDrawable {

    public SpinnerDrawable(Context context, View parent) {
        super(context, parent);
        setArrowEnabled(false);
    }

    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
