/*
 * A horizontal selectable pill inflated from a layout that holds a text view and a trailing icon.
 * Styled attributes supply backgrounds, icons and text colours for the normal and selected states,
 * with resource fallbacks for the missing backgrounds and the selected icon. applyState swaps
 * these per state, and the unselected branch also restores the default text. A click on the icon
 * only notifies the listener with false; the layout does not change its own state, so a caller has
 * to call applyState.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;

/**
 * 圆形的选择框
 */
public class RoundSelectLayout extends LinearLayout implements View.OnClickListener {

    private Drawable normalBackground;
    private Drawable selectedBackground;

    private Drawable normalIcon;
    private Drawable selectedIcon;

    private int normalTextColor;
    private int selectedTextColor;

    private String defaultText;

    private TextView textView;

    private ImageView icon;

    private boolean selected;

    public interface StateListener {
        void onStateChanged(View parent, boolean isChecked);
    }

    private StateListener stateListener;

    public RoundSelectLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public RoundSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Inflation has to come before the findViewById calls, and the attributes are read in full
     * before the TypedArray is recycled.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.ui_round_select_layout, this, true);
        icon = findViewById(AppResources.IdRes.iv_roundSelect_rightImage);
        textView = findViewById(AppResources.IdRes.tv_roundSelect_textView);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundSelectLayout);
        defaultText = a.getString(AppResources.StyleableRes.RoundSelectLayout_rsl_default_text);
        normalBackground = a.getDrawable(AppResources.StyleableRes.RoundSelectLayout_rsl_normal_background);
        selectedBackground = a.getDrawable(AppResources.StyleableRes.RoundSelectLayout_rsl_selected_background);
        selectedIcon = a.getDrawable(AppResources.StyleableRes.RoundSelectLayout_rsl_right_select_image_src);
        normalIcon = a.getDrawable(AppResources.StyleableRes.RoundSelectLayout_rsl_right_normal_image_src);
        normalTextColor = a.getColor(AppResources.StyleableRes.RoundSelectLayout_rsl_text_normal_color, getResources().getColor(AppResources.ColorRes.color1567f0));
        selectedTextColor = a.getColor(AppResources.StyleableRes.RoundSelectLayout_rsl_text_select_color, Color.WHITE);
        a.recycle();

        // The normal icon has no fallback; without it the icon is hidden in the unselected state.
        if (normalBackground == null) {
            normalBackground = getResources().getDrawable(AppResources.DrawableRes.ui_white_round_64);
        }
        if (selectedBackground == null) {
            selectedBackground = getResources().getDrawable(AppResources.DrawableRes.ui_blue_round_64);
        }
        if (selectedIcon == null) {
            selectedIcon = getResources().getDrawable(AppResources.AppDrawables.white_x);
        }
        if (normalIcon != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(normalIcon);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            textView.setText(defaultText);
        }

        icon.setOnClickListener(this);

        // Starts unselected, which also sets the text to defaultText, so a null default clears the
        // text.
        applyState(false);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Only the icon has this listener, and the id check confirms the source.
        if (v.getId() == AppResources.IdRes.iv_roundSelect_rightImage) {
            if (stateListener != null) {
                // Always reports false, whatever the current state.
                stateListener.onStateChanged(this, false);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the icon too keeps a disabled layout from firing the icon's click listener.
        icon.setEnabled(enabled);
    }

    public void setIStateChangeListener(StateListener listener) {
        stateListener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void applyState(boolean isSelected) {
        selected = isSelected;
        if (isSelected) {
            // The selected icon is always shown, because it falls back to a resource when no
            // attribute gives one.
            setBackgroundDrawable(selectedBackground);
            textView.setTextColor(selectedTextColor);
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(selectedIcon);
        } else {
            setBackgroundDrawable(normalBackground);
            textView.setTextColor(normalTextColor);
            // Returning to the unselected state overwrites any text set through setText.
            textView.setText(defaultText);
            if (normalIcon != null) {
                icon.setVisibility(VISIBLE);
                icon.setImageDrawable(normalIcon);
            } else {
                icon.setVisibility(GONE);
            }
        }
    }
}
