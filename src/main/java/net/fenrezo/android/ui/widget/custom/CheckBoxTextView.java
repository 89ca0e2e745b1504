/*
 * Lays out a text label beside a check box, inflated from a layout into this horizontal row, with
 * the initial text and checked state taken from XML attributes. The isChecked field holds the
 * state, and setChecked writes it to both the field and the box. The click handler installed by
 * setClickListener flips the state through toggle and reports the new value, or, when the view is
 * disabled, puts the box back to the stored state.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;

public class CheckBoxTextView extends LinearLayout {
    private TextView textView;
    private CheckBox checkBox;
    /**
     * Kept apart from the check box's own state; only setChecked writes it.
     */
    private boolean isChecked;

    public CheckBoxTextView(Context context) {
        this(context, null, 0);
    }

    public CheckBoxTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        setOrientation(HORIZONTAL);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CheckBoxTextView);
        String text = typedArray.getString(AppResources.StyleableRes.CheckBoxTextView_xlText);
        isChecked = typedArray.getBoolean(AppResources.StyleableRes.CheckBoxTextView_xlIsChecked, false);
        typedArray.recycle();

        // Attached to this layout, so the returned view is this object and the lookups below
        // search its new children.
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.check_box_text_view, this, true);

        textView = view.findViewById(AppResources.IdRes.checkbox_text);
        checkBox = view.findViewById(AppResources.IdRes.checkbox_box);

        setText(text);
        setChecked(isChecked);

    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        checkBox.setChecked(checked);
    }

    public void toggle(OnCheckedChangeListener listener) {
        setChecked(!isChecked);
        // The listener must not be null and receives the value after the flip.
        listener.onCheckedChanged(isChecked);
    }

    public void setClickListener(final OnCheckedChangeListener listener) {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already flipped itself by the time this runs. When enabled, toggle
                // flips the field to match; otherwise the box is set back to the stored value.
                if (isEnabled()) {
                    toggle(listener);
                } else {
                    checkBox.setChecked(isChecked);
                }
            }
        };

        checkBox.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
