package net.fenrezo.android.media.image.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of round color swatches; the checked one (drawn with a white ring) is the pen or text
 * color. It builds its own swatches and starts with the first color checked.
 */
public class IMGColorGroup extends RadioGroup {
    private static final int[] COLORS = {
            0xFFFF3333, Color.WHITE, Color.BLACK, 0xFFFFCC00, 0xFF33CC66, 0xFF3399FF, 0xFF9933FF
    };

    public IMGColorGroup(Context context) {
        this(context, null);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = size / 4;
        for (int color : COLORS) {
            RadioButton button = new RadioButton(context);
            button.setId(generateViewId());
            button.setTag(color);
            button.setButtonDrawable(null);
            button.setBackground(swatch(color, margin / 2));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(button, params);
        }
        check(getChildAt(0).getId());
    }

    private static StateListDrawable swatch(int color, int ringWidth) {
        GradientDrawable plain = new GradientDrawable();
        plain.setShape(GradientDrawable.OVAL);
        plain.setColor(color);
        plain.setStroke(1, Color.GRAY);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(color);
        checked.setStroke(ringWidth, Color.WHITE);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[0], plain);
        return drawable;
    }

    public int getCheckColor() {
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        return checked != null ? (Integer) checked.getTag() : COLORS[0];
    }

    /**
     * Checks the swatch of that color; a color that has no swatch leaves the check as it is.
     */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            if (Integer.valueOf(color).equals(getChildAt(i).getTag())) {
                check(getChildAt(i).getId());
                return;
            }
        }
    }
}
