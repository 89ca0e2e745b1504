package net.fenrezo.android.common.widget;

import android.content.Context;
import android.view.View;

/**
 * The refresh spinner as MaterialHeader drives it: rotation is the ring's progress rotation.
 */
public class CircleProgressDrawable extends RefreshProgressDrawable {

    public CircleProgressDrawable(Context context, View parent) {
        super(context, parent);
    }

    public void setStartRotation(float rotation) {
        setProgressRotation(rotation);
    }

    public void setRotation(float rotation) {
        setProgressRotation(rotation);
    }
}
