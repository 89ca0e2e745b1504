/*
 * FloatingActionButton that skips setImageResource when it is asked for the same resource id as
 * its previous call.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SafeFloatingActionButton extends FloatingActionButton {
    /**
     * Null until the first setImageResource call, so that first call always reaches the
     * superclass. It records only ids that pass through this method.
     */
    private Integer imageResId;

    public SafeFloatingActionButton(Context context) {
        super(context);
    }

    public SafeFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        // Unboxing compares values, not Integer identity. Images set through other ImageView
        // setters do not update this id.
        if (imageResId != null && imageResId == resId) {
            return;
        }
        imageResId = resId;
        super.setImageResource(resId);
    }
}
