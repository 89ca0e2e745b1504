/*
 * Shows text under a fixed line limit and adds a tappable toggle beneath it when the text has more
 * lines than the limit. initAttrs reads the style attributes and builds both TextViews in code;
 * onMeasure shows or hides the toggle from the content's line count. Tapping the toggle switches
 * between the line limit and no limit and swaps its label and icon, while setContent always puts
 * the view back into the collapsed state.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources.AppDrawables;
import app.api.AppResources.ColorRes;
import app.api.AppResources.StyleableRes;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.emojicon.EmojiconHelper;

public class MoreOrLessLayout extends LinearLayout {

    /**
     * Line limit for the collapsed state, 3 unless set by attribute.
     */
    private int maxLines;
    private int lineCount;
    private int iconSpacing;
    /**
     * Decides what the next toggle tap does; setContent sets it back to true.
     */
    private boolean collapsed = true;
    private int moreIcon;
    private int lessIcon;

    private String moreText;
    private String lessText;

    private TextView contentView;
    private TextView toggleView;
    private int contentColor;
    private int toggleColor;
    /**
     * Pixel size, since it is applied with COMPLEX_UNIT_PX.
     */
    private int textSize;

    public MoreOrLessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after the superclass measure so the count reflects the current width; 5 lines with
        // maxLines 3 shows the toggle, 3 lines hides it.
        lineCount = contentView.getLineCount();
        toggleView.setVisibility(lineCount > maxLines ? VISIBLE : GONE);
    }

    public void setMaxLines(int maxLines) {
        // Only stored; it takes effect at the next setContent call or collapse tap.
        this.maxLines = maxLines;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.MoreOrLessLayout);

        // Defaults to 14sp converted to pixels.
        textSize        = ta.getDimensionPixelSize(StyleableRes.MoreOrLessLayout_mlTextSize, ScreenAdapter.spToPx(14));
        iconSpacing     = ta.getDimensionPixelSize(StyleableRes.MoreOrLessLayout_iconTextSpace, 0);
        lessIcon        = ta.getResourceId(StyleableRes.MoreOrLessLayout_lessIcon, AppDrawables.ic_arrow_up_blue);
        moreIcon        = ta.getResourceId(StyleableRes.MoreOrLessLayout_moreIcon, AppDrawables.ic_arrow_down_blue);
        // Either string may be null, in which case the built-in Chinese labels are used.
        lessText        = ta.getString(StyleableRes.MoreOrLessLayout_lessText);
        moreText        = ta.getString(StyleableRes.MoreOrLessLayout_moreText);
        contentColor    = ta.getColor(StyleableRes.MoreOrLessLayout_contentTextColor, getResources().getColor(ColorRes.Grey_900));
        toggleColor     = ta.getColor(StyleableRes.MoreOrLessLayout_mlTextColor, getResources().getColor(ColorRes.color1567f0));
        maxLines        = ta.getInteger(StyleableRes.MoreOrLessLayout_maxLineCount, 3);

        ta.recycle();

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setTextColor(contentColor);
        contentView.setLineSpacing(ScreenAdapter.dpToPx(8), 1);

        toggleView = new TextView(context);
        // Hidden until onMeasure finds more lines than the limit.
        toggleView.setVisibility(GONE);
        toggleView.setTextColor(toggleColor);
        toggleView.setPadding(0, ScreenAdapter.dpToPx(5), ScreenAdapter.dpToPx(5), ScreenAdapter.dpToPx(5));
        toggleView.setCompoundDrawablePadding(ScreenAdapter.dpToPx(5));
        // Starts with the expand icon and no label; setContent supplies the label.
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);

        removeAllViews();

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);

        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap between text and toggle is added only when the attribute is positive.
        if (iconSpacing > 0)
            lp.setMargins(0, iconSpacing, 0, 0);
        addView(toggleView, lp);

        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the less icon and label and removes the line limit.
                if (collapsed) {
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(lessIcon), null);

                    if (!TextUtils.isEmpty(lessText))
                        EmojiconHelper.setEmojiText(toggleView, lessText);
                    else
                        toggleView.setText("收起");

                    contentView.setMaxLines(Integer.MAX_VALUE);

                    collapsed = false;
                } else {
                    // Collapsing puts back the more label and icon and the stored line limit.
                    if (!TextUtils.isEmpty(moreText))
                        EmojiconHelper.setEmojiText(toggleView, moreText);
                    else
                        toggleView.setText("查看更多");

                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);

                    contentView.setMaxLines(maxLines);
                    collapsed = true;
                }
            }
        });
    }

    public void setContent(CharSequence value) {
        // Every new text starts collapsed, whatever state the previous text was in.
        contentView.setMaxLines(maxLines);
        collapsed = true;
        EmojiconHelper.setEmojiText(contentView, value);

        // Empty or null text hides the toggle at once; otherwise the more label is set, and
        // onMeasure decides whether it is shown.
        if (value == null || value.length() == 0) {
            toggleView.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(moreText))
                EmojiconHelper.setEmojiText(toggleView, moreText);
            else
                toggleView.setText("查看更多");

            toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIcon), null);

        }
    }
}
