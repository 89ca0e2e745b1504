/*
 * Shows a clickable row of a check icon and a label, inflated into this layout, with label text,
 * size, color and spacing read from XML attributes. A click anywhere on the row flips the checked
 * flag, swaps the icon and hides the soft keyboard. When a listener is set, the click then reports
 * the flag under the stored tag and calls onFinish. The icon follows the checked flag, and in
 * setEnabled and setTextAndChecked it also follows the enabled state.
 */
package net.fenrezo.android.ui.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;
import net.fenrezo.android.common.tools.KeyboardUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;

public class CheckTextView extends LinearLayout {
    private TextView text;
    private ImageView icon;

    private boolean checked;

    private ViewUtils.OnResultListener stateChangeListener;

    private String stateTag;

    /**
     * Kept for the click handler, which casts it to Activity; a context of any other type makes
     * that cast throw.
     */
    private final Context context;

    public CheckTextView(Context context) {
        this(context, null, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(AppResources.DrawableRes.transparent_gray_selector);
        View contain_view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.view_check_text_view, this, true);

        icon = contain_view.findViewById(AppResources.IdRes.checkText_icon);
        text = contain_view.findViewById(AppResources.IdRes.checkText_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                icon.setImageResource(checked ? AppResources.AppDrawables.white_hook_blue_bg : AppResources.AppDrawables.gray_frame_white_bg);
                KeyboardUtil.hideSoftKeyboard((Activity) CheckTextView.this.context);
                if (stateChangeListener != null) {
                    stateChangeListener.onResultFlag(stateTag, checked);
                    stateChangeListener.onFinish();
                }
            }
        });
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CheckTextView);

        String checkTextStr = a.getString(AppResources.StyleableRes.CheckTextView_checkText);
        // A missing or empty attribute leaves the label with the text from the layout.
        if (!TextUtils.isEmpty(checkTextStr)) {
            text.setText(checkTextStr);
        }

        //字体大小
        float textSize = a.getDimension(AppResources.StyleableRes.CheckTextView_checkTextSize,
                ScreenAdapter.dpToPx(15.0F));
        // getDimension already returns pixels, so the size is set in PX units; the default is 15
        // dp converted to pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //字体颜色
        int textColor = a.getColor(AppResources.StyleableRes.CheckTextView_checkTextColor,
                getResources().getColor(AppResources.ColorRes.color212121));
        text.setTextColor(textColor);

        // The spacing becomes the label's left margin, the gap between icon and text.
        int space = a.getDimensionPixelSize(AppResources.StyleableRes.CheckTextView_checkBox_text_spacing, ScreenAdapter.dpToPx(7.0F));
        setSpace(space);

        a.recycle();
    }

    public void setSpace(int space) {
        // The cast needs the label's layout params to be LinearLayout ones.
        LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
        layoutParams.leftMargin = space;
        text.setLayoutParams(layoutParams);
    }

    public void setStateChangeListener(String key, ViewUtils.OnResultListener listener) {
        this.stateTag = key;
        this.stateChangeListener = listener;
    }

    public void setTextColor(int textColor) {
        this.text.setTextColor(textColor);
    }

    public void setTextSize(int textSize) {
        // This overload takes scaled-pixel units, while the XML attribute path sets pixels.
        this.text.setTextSize(textSize);
    }

    /**
     * Always uses the blue checked icon, even when the view is disabled, and does not call the
     * listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.icon.setImageResource(checked ? AppResources.AppDrawables.white_hook_blue_bg : AppResources.AppDrawables.gray_frame_white_bg);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A checked box shows a blue hook when enabled and a gray hook when disabled; an unchecked
        // box always shows the empty frame.
        int enableSrc = isEnabled() ? AppResources.AppDrawables.white_hook_blue_bg : AppResources.AppDrawables.white_hook_gray_bg;
        icon.setImageResource(checked ? enableSrc : AppResources.AppDrawables.gray_frame_white_bg);
    }


    /**
     * Sets state and label together; the listener is not called.
     */
    public void setTextAndChecked(String str, boolean isChecked) {
        checked = isChecked;
        text.setText(str);
        int enableSrc = isEnabled() ? AppResources.AppDrawables.white_hook_blue_bg : AppResources.AppDrawables.white_hook_gray_bg;
        icon.setImageResource(checked ? enableSrc : AppResources.AppDrawables.gray_frame_white_bg);
    }
}
