/*
 * Builds a vertically stacked, centered pair of text views: a title above a smaller bottom line,
 * both inflated from a layout resource. When the view comes from XML, styled attributes set both
 * texts, their colors and pixel sizes, and the gap above the bottom line. Setters let callers
 * change either text or color at runtime.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * Inflation happens once, in the three-argument constructor; the shorter constructors delegate to
 * it, so both fields are set whichever constructor runs.
 */
public class VerticalTitleTextView extends LinearLayout {
    protected TextView titleText;
    protected TextView bottomText;

    public VerticalTitleTextView(Context context) {
        this(context, null);
    }

    public VerticalTitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Despite its name, this returns the bottom text view, not the title.
     */
    public TextView getTextViewText() {
        return bottomText;
    }

    public void setBottomText(CharSequence text) {
        bottomText.setText(text);
    }

    public void setBottomTextColor(@ColorInt int color) {
        bottomText.setTextColor(color);
    }

    public void setText(CharSequence topText, CharSequence bottomText) {
        titleText.setText(topText);
        // `this.` is required because the parameter shadows the field of the same name.
        this.bottomText.setText(bottomText);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleText.setTextColor(color);
    }

    public VerticalTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // this view's own children.
        View contentView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.vertical_title_text_layout, this, true);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        titleText = contentView.findViewById(AppResources.IdRes.verticalTitleTextView_title);
        bottomText = contentView.findViewById(AppResources.IdRes.verticalTitleTextView_text);
        // Views created in code skip attribute parsing and keep whatever text, colors and sizes
        // the layout resource defines.
        if (attrs == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.VerticalTitleTextView);
        String topText = array.getString(AppResources.StyleableRes.VerticalTitleTextView_vttv_topText);
        String bottomText = array.getString(AppResources.StyleableRes.VerticalTitleTextView_vttv_bottomText);
        int topTextColor = array.getColor(AppResources.StyleableRes.VerticalTitleTextView_vttv_topTextColor, getContext().getResources().getColor(AppResources.ColorRes.color212121));
        int bottomTextColor = array.getColor(AppResources.StyleableRes.VerticalTitleTextView_vttv_bottomTextColor, getContext().getResources().getColor(AppResources.ColorRes.color757575));
        // getDimensionPixelSize already converts XML dimensions to pixels, so the defaults are
        // converted the same way. For example, 20 sp becomes 20 × scaledDensity pixels.
        int topTextSize = array.getDimensionPixelSize(AppResources.StyleableRes.VerticalTitleTextView_vttv_topTextSize, ScreenAdapter.spToPx(20.0F));
        int bottomTextSize = array.getDimensionPixelSize(AppResources.StyleableRes.VerticalTitleTextView_vttv_bottomTextSize, ScreenAdapter.spToPx(12.0F));
        int contentPadding = array.getDimensionPixelSize(AppResources.StyleableRes.VerticalTitleTextView_vttv_contentPadding, ScreenAdapter.spToPx(5.0F));

        // An absent or empty attribute leaves the layout's own text in place instead of clearing
        // it.
        if (!TextUtils.isEmpty(topText)) {
            titleText.setText(topText);
        }

        if (!TextUtils.isEmpty(bottomText)) {
            this.bottomText.setText(bottomText);
        }

        titleText.setTextColor(topTextColor);
        this.bottomText.setTextColor(bottomTextColor);

        // Units are PX because the sizes are already in pixels; passing them as SP would scale
        // them a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize);
        this.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize);

        LayoutParams params = (LayoutParams) this.bottomText.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // The contentPadding value becomes the top margin of the bottom line, spacing it below the
        // title (5 sp by default).
        params.setMargins(0, contentPadding, 0, 0);
        this.bottomText.setLayoutParams(this.bottomText.getLayoutParams());

        // The TypedArray must be recycled after all reads. It is recycled last because every value
        // above is read from it.
        array.recycle();
    }
}
