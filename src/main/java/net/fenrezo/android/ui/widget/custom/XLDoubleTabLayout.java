/*
 * Builds a two-option segmented switch from an inflated layout holding two TextViews. Every
 * constructor runs initView, which reads colors, texts, the corner radius and frame settings from
 * attributes, optionally draws a rounded frame with matching padding, and wires both tabs to
 * onClick. Clicks and setSelectFirst both go through selectTab. It updates firstSelected, repaints
 * both tabs through refreshStyle and then notifies the listener, only when the selection actually
 * changes.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class XLDoubleTabLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Corner radius passed to RoundedGradientDrawable for the frame and the outer corners of each
     * tab; initView replaces it with the attribute value.
     */
    private float roundDp = 5;
    private TextView firstTab;
    private TextView secondTab;
    /**
     * True when the first tab is selected; it drives every color choice in refreshStyle.
     */
    private boolean firstSelected;
    private OnTabSelectListener tabListener;
    private int normalBgColor;
    private int selectBgColor;
    private int normalTextColor;
    private int selectTextColor;

    @Override
    public void onClick(View v) {
        if (v == firstTab) {
            selectTab(true);
        } else if (v == secondTab) {
            selectTab(false);
        }

    }

    /**
     * The first tab gets only its left corners rounded and the second only its right ones, so
     * together they form one rounded strip; the selected tab gets the select colors and the other
     * the normal ones.
     */
    private void refreshStyle() {
        firstTab.setBackgroundDrawable(RoundedGradientDrawable.builder(firstSelected ? selectBgColor : normalBgColor).setTopLeftRadius(roundDp).setBottomLeftRadius(roundDp).build());
        secondTab.setBackgroundDrawable(RoundedGradientDrawable.builder(firstSelected ? normalBgColor : selectBgColor).setTopRightRadius(roundDp).setBottomRightRadius(roundDp).build());
        firstTab.setTextColor(firstSelected ? selectTextColor : normalTextColor);
        secondTab.setTextColor(firstSelected ? normalTextColor : selectTextColor);
    }


    public XLDoubleTabLayout(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.xl_double_tab_layout, this);
        firstTab = findViewById(AppResources.IdRes.tv_doubleTab_first);
        secondTab = findViewById(AppResources.IdRes.tv_doubleTab_second);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLDoubleTabLayout);
        float frameWidthDp = typedArray.getFloat(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_frame_width_dp, 0.5f);
        roundDp = typedArray.getFloat(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_round_dp, 5);
        int frameColor = typedArray.getColor(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_frame_color, 0xFFdddddd);
        // -1 marks an absent text size, so the inflated layout's own size is kept; see the check
        // below.
        int textSize = typedArray.getDimensionPixelSize(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_text_size, -1);
        String firstText = typedArray.getString(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_first_text);
        String secondText = typedArray.getString(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_second_text);
        this.normalBgColor = typedArray.getColor(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_bg_normal_color, 0xFFffffff);
        this.selectBgColor = typedArray.getColor(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_bg_select_color, 0xFF317BF3);
        this.normalTextColor = typedArray.getColor(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_text_normal_color, 0xFF000000);
        this.selectTextColor = typedArray.getColor(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_text_select_color, 0xFFffffff);
        this.firstSelected = typedArray.getBoolean(AppResources.StyleableRes.XLDoubleTabLayout_xdtl_default_select_first, true);
        typedArray.recycle();

        // A non-positive frame width draws no frame and adds no padding. Otherwise the padding
        // equals the frame width converted from dp to pixels, so the tabs sit inside the stroke
        // rather than over it.
        if (frameWidthDp > 0) {
            setBackgroundDrawable(RoundedGradientDrawable.builder(Color.TRANSPARENT).setStrokeWidth(frameWidthDp).setCornerRadius(roundDp).setStrokeColor(frameColor).build());
            int padding = ScreenAdapter.dpToPx(frameWidthDp);
            setPadding(padding, padding, padding, padding);
        }
        firstTab.setText(firstText);
        secondTab.setText(secondText);
        if (textSize > 0) {
            firstTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            secondTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        // Applies the initial selection from the attribute (first by default) without a callback,
        // since no listener can be set yet.
        refreshStyle();
    }

    private void selectTab(boolean first) {
        // Returns early when the requested tab is already selected, so repeated clicks cause no
        // repaint or callback.
        if (first == firstSelected) {
            return;
        }
        this.firstSelected = first;
        refreshStyle();
        if (tabListener != null) {
            tabListener.onTabSelected(first);
        }
    }


    public void setDoubleTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }


    public void setFirstText(String text) {
        this.firstTab.setText(text);
    }

    public void setSecondText(String text) {
        this.secondTab.setText(text);
    }

    /**
     * Goes through selectTab, so a programmatic change also fires the listener when it changes the
     * selection.
     */
    public void setSelectFirst(boolean first) {
        this.selectTab(first);
    }

    public XLDoubleTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public XLDoubleTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Receives true when the first tab becomes selected and false when the second does.
     */
    public interface OnTabSelectListener {
        void onTabSelected(boolean first);
    }
}
