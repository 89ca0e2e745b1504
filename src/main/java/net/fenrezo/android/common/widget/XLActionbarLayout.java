/*
 * Builds a title bar from a fixed inflated layout that holds a title plus a left and a right image
 * button and text button, and configures it from XML attributes. init inflates the layout,
 * installs the bar's own click handling and binds the child fields. It then reads text colours,
 * button texts and icons, the title, button backgrounds and title gravity, and ends with
 * layoutTitle and optional status-bar padding. leftViews and rightViews hold the built-in buttons
 * plus any views added later. layoutTitle sums the visible widths on each side to set the title's
 * side margins so it does not run under the buttons. A double tap on the bar itself is forwarded
 * to blankScrollListener.onDisplayed.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppResources;
import app.ui.base.DoubleClickGuard;
import app.ui.base.Refreshable;
import app.util.Log2;

import androidx.collection.ArraySet;

import java.util.HashMap;
import java.util.Set;

import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;

public class XLActionbarLayout extends RelativeLayout {

    /**
     * Values of the titleGravity attribute; layoutTitle treats any value other than
     * TITLE_GRAVITY_CENTER as start.
     */
    public static final int TITLE_GRAVITY_CENTER = 1;
    public static final int TITLE_GRAVITY_START = 2;
    /**
     * 左右布局的View集合
     */
    public Set<View> leftViews = new ArraySet<>(3);
    /**
     * Sets, so a view added twice is counted once by measureSideWidth.
     */
    public Set<View> rightViews = new ArraySet<>(3);

    /**
     * Each flag makes its side text's margin be set only once, however many times the text is
     * changed.
     */
    private boolean rightMarginApplied;
    private boolean leftMarginApplied;
    /**
     * The title bar height dimension; used as the side text margin when an image sits beside it,
     * and as a width for unmeasured views.
     */
    private int sideMargin;
    private ImageView titleLeftImage, titleRightImage;
    private TextView titleText, titleLeftText, titleRightText;
    /**
     * Widths given when custom views are added; they stand in only while a view's measured width
     * is 0.
     */
    private final HashMap<View, Integer> customViewWidths = new HashMap<>(2);
    private int titleGravity = TITLE_GRAVITY_START;

    /**
     * Taken from the context when it implements Refreshable; setBlankScrollListener replaces it.
     */
    private Refreshable blankScrollListener;

    /**
     * Fed from the bar's own click listener; a double click calls onDisplayed if a listener is
     * set, and single clicks are ignored.
     */
    private final DoubleClickGuard clickDebouncer = new DoubleClickGuard(300L) {
        @Override
        protected void onDoubleClick() {
            if (blankScrollListener != null) {
                blankScrollListener.onDisplayed();
            }
        }

        @Override
        protected void onSingleClick() {
            // 处理单击事件, 无需实现
        }
    };

    public XLActionbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public XLActionbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XLActionbarLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The child fields must be bound before any attribute is applied, because the apply methods
     * write to them. Gravity must be read before layoutTitle runs. The one-argument constructor
     * passes null attrs, so only attribute defaults apply.
     */
    void init(Context context, AttributeSet attrs) {
        sideMargin = (int) getResources().getDimension(AppResources.DimenRes.md_title_bar_height);
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.view_actionbar_left_right_btn, this, true);
        setupClickBehavior(context);
        bindViews();
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLActionbarLayout);

        //按钮文字颜色
        applyTextColor(titleLeftText, a);
        applyTextColor(titleRightText, a);
        Drawable rightTextPrefixImg = a.getDrawable(AppResources.StyleableRes.XLActionbarLayout_xabl_rightTextPrefixImg);
        if (rightTextPrefixImg != null) {
            titleRightText.setCompoundDrawablesWithIntrinsicBounds(rightTextPrefixImg, null, null, null);
        }
        int rightTextPrefixImgPadding = a.getDimensionPixelSize(AppResources.StyleableRes.XLActionbarLayout_xabl_rightTextPrefixImgPadding, 0);
        if (rightTextPrefixImgPadding > 0) {
            titleRightText.setCompoundDrawablePadding(rightTextPrefixImgPadding);
        }

        // If the context implements OnClickListener, the side buttons get it wrapped in a 400
        // throttle while the title gets it unwrapped. Otherwise both stay null and no listener is
        // set.
        View.OnClickListener listener = null;
        ClickUtils.ThrottledClickListener clickListener = null;
        if (context instanceof View.OnClickListener) {
            listener = (View.OnClickListener) context;
            clickListener = new ClickUtils.ThrottledClickListener(listener, 400);
        }
        //按钮、图标
        applySideAttrs(true, a, clickListener);
        applySideAttrs(false, a, clickListener);
        //标题、背景
        String titleText = a.getString(AppResources.StyleableRes.XLActionbarLayout_titleText);
        if (!TextUtils.isEmpty(titleText)) {
            setTitle(titleText, listener);
        }
        // Applied after setTitle, so the title colour comes from the same attribute as the button
        // text colours.
        applyTextColor(this.titleText, a);

        //标题背景
        applyTitleBackground(context, a);

        titleGravity = a.getInteger(AppResources.StyleableRes.XLActionbarLayout_titleGravity, TITLE_GRAVITY_START);

        layoutTitle();

        //是否沉浸式
        boolean extendToStatusBar = a.getBoolean(AppResources.StyleableRes.XLActionbarLayout_extendToStatusBar, false);
        // The array is recycled before the posted runnable runs, which reads nothing from it.
        a.recycle();
        if (extendToStatusBar) {
            post(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.applyToolbarPadding(XLActionbarLayout.this);
                }
            });
        }

    }

    /**
     * Only clicks that reach the bar itself, rather than a child with its own listener, go to the
     * double-click guard; any exception from it is logged and swallowed.
     */
    private void setupClickBehavior(Context context) {
        if (context instanceof Refreshable) {
            blankScrollListener = (Refreshable) context;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clickDebouncer.handleClick();
                } catch (Exception e) {
                    Log2.info(e);
                }
            }
        });
    }

    /**
     * Ripple backgrounds apply on API 21 and above unless the attribute turns them off (default
     * true); otherwise the titleButtonBackground drawable, if set, is given to all four buttons.
     */
    private void applyTitleBackground(Context context, TypedArray a) {
        boolean isRippleV5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && a.getBoolean(AppResources.StyleableRes.XLActionbarLayout_titleBackgroundUseRipple, true);
        if (isRippleV5) {
            TypedArray ra = ViewUtils.obtainRippleAttr(context);
            ViewUtils.applyRippleDrawable(titleLeftImage, ra);
            ViewUtils.applyRippleDrawable(titleLeftText, ra);
            ViewUtils.applyRippleDrawable(titleRightImage, ra);
            ViewUtils.applyRippleDrawable(titleRightText, ra);
            ra.recycle();
        } else {
            Drawable drawable = a.getDrawable(AppResources.StyleableRes.XLActionbarLayout_titleButtonBackground);
            if (drawable != null) {
                applyBackground(titleLeftImage, a);
                applyBackground(titleLeftText, a);
                applyBackground(titleRightImage, a);
                applyBackground(titleRightText, a);
            }
        }
    }

    /**
     * Reads the drawable again for each view instead of reusing one instance.
     */
    private void applyBackground(View v, TypedArray a) {
        Drawable drawable = a.getDrawable(AppResources.StyleableRes.XLActionbarLayout_titleButtonBackground);
        if (drawable != null) {
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The image is set before the text, so alignLeftText and alignRightText see whether the image
     * is visible. Empty text leaves the text button as inflated.
     */
    private void applySideAttrs(boolean isLeft, TypedArray arr, final View.OnClickListener listener) {
        //按钮内容
        String str = arr.getString(isLeft ? AppResources.StyleableRes.XLActionbarLayout_titleLeftText : AppResources.StyleableRes.XLActionbarLayout_titleRightText);
        //图标
        Drawable drawable = arr.getDrawable(isLeft ? AppResources.StyleableRes.XLActionbarLayout_titleLeftImage : AppResources.StyleableRes.XLActionbarLayout_titleRightImage);
        setSideImage(drawable, isLeft, listener);

        if (TextUtils.isEmpty(str)) {
            return;
        }
        setSideText(str, isLeft, listener);
    }

    /**
     * The listener is attached even when there is no drawable; visibility changes only when a
     * drawable is given.
     */
    private void setSideImage(Drawable drawable, boolean isLeft, View.OnClickListener listener) {
        ImageView img = isLeft ? titleLeftImage : titleRightImage;
        if (img == null) {
            return;
        }
        if (listener != null) {
            img.setOnClickListener(listener);
        }
        if (drawable != null) {
            img.setVisibility(VISIBLE);
            img.setImageDrawable(drawable);
        }
    }

    private void setSideText(String text, boolean isLeft, View.OnClickListener listener) {
        if (isLeft) {
            setLeftText(text, listener);
        } else {
            setRightText(text, listener);
        }
    }

    /**
     * getColorStateList also accepts a plain colour, so the white fallback applies only when the
     * attribute is absent.
     */
    private void applyTextColor(TextView textView, TypedArray a) {
        if (textView == null) {
            return;
        }
        ColorStateList colorStateList = a.getColorStateList(AppResources.StyleableRes.XLActionbarLayout_titleTextColorSelector);
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        } else {
            int color = a.getColor(AppResources.StyleableRes.XLActionbarLayout_titleTextColorSelector, 0xFFFFFFFF);
            textView.setTextColor(color);
        }
    }

    /**
     * Unchecked cast: a view of another type fails with ClassCastException at the assignment. An
     * id missing from the layout gives null.
     */
    private <T> T findView(int idRes) {
        return (T) findViewById(idRes);
    }

    private void bindViews() {
        titleText = findView(AppResources.IdRes.title_text);
        titleLeftImage = findView(AppResources.IdRes.title_left_image);
        titleLeftText = findView(AppResources.IdRes.title_left_text);
        leftViews.add(titleLeftText);
        leftViews.add(titleLeftImage);

        titleRightText = findView(AppResources.IdRes.title_right_text);
        titleRightImage = findView(AppResources.IdRes.title_right_image);
        rightViews.add(titleRightText);
        rightViews.add(titleRightImage);
    }

    public ImageView getTitleLeftImageView() {
        return titleLeftImage;
    }

    public TextView getTitleLeftTextView() {
        return titleLeftText;
    }

    public ImageView getTitleRightImageView() {
        return titleRightImage;
    }

    public TextView getTitleRightTextView() {
        return titleRightText;
    }

    /**
     * Display width minus the title's margins and padding. For example, a 1080 display with
     * margins 144 and 144 and no padding gives 792.
     */
    public int getTitleTextLimitedWidth() {
        LayoutParams params = (LayoutParams) titleText.getLayoutParams();
        int marginHorizontal = params.leftMargin + params.rightMargin +
                titleText.getPaddingLeft() + titleText.getPaddingRight();
        return ScreenAdapter.getDisplayWidth() - marginHorizontal;
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public void setBlankScrollListener(Refreshable blankScrollListener) {
        this.blankScrollListener = blankScrollListener;
    }

    @Deprecated
    public void setLeftText(String title) {
        setLeftText(title, null);
    }

    public void setRightText(String title) {
        setRightText(title, null);
    }

    public void setTitle(String title) {
        setTitle(title, null);
    }

    /**
     * 根据标题可用宽度拼接并截断标题文字
     */
    public void setTitleAdjustText(String content, String suffix, String ellipsis) {
        if (null == titleText) {
            return;
        }

        // A null suffix becomes empty, so the concatenation never contains "null".
        suffix = suffix == null ? "" : suffix;

        if (titleText.getLayoutParams() == null) {
            // Without layout params, the ellipsis is dropped and no width limit is applied.
            titleText.setText(content + suffix);
            return;
        }

        // Gives the ellipsizer the limited width minus the right compound drawable (index 2), then
        // fixes the title width to the text plus the drawable, capped at the limit. For example,
        // limit 792, drawable 40 and text 500 give width 540.
        LayoutParams params = (LayoutParams) titleText.getLayoutParams();
        int marginHorizontal = params.leftMargin + params.rightMargin +
                titleText.getPaddingLeft() + titleText.getPaddingRight();
        int limitedWidth = ScreenAdapter.getDisplayWidth() - marginHorizontal;

        Drawable[] compoundDrawables = titleText.getCompoundDrawables();
        int drawableWidth = 0;

        int textWidth;
        final Drawable rightDrawable = compoundDrawables[2];
        if (null != rightDrawable) {
            drawableWidth = rightDrawable.getIntrinsicWidth();
        }

        String text = ClickUtils.ellipsizeText(titleText.getPaint(),
                limitedWidth - drawableWidth, content, suffix, ellipsis);

        textWidth = (int) (titleText.getPaint().measureText(text) + drawableWidth);
        textWidth = textWidth > limitedWidth ? limitedWidth : textWidth;
        params.width = textWidth;

        titleText.setText(text);
        titleText.setLayoutParams(params);

    }

    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
    }

    /**
     * Uses the shared custom-view width dimension as the fallback width.
     */
    public void addLeftView(View view) {
        addLeftView(view, getResources().getDimensionPixelOffset(AppResources.DimenRes.md_title_bar_custom_view_width));
    }

    /**
     * The view is only tracked for width; it is not added to the layout here, and the title moves
     * only when layoutTitle runs again.
     */
    public void addLeftView(View view, int width) {
        leftViews.add(view);
        customViewWidths.put(view, width);
    }

    public void addRightView(View view) {
        addRightView(view, getResources().getDimensionPixelOffset(AppResources.DimenRes.md_title_bar_custom_view_width));
    }


    public void addRightView(View view, int width) {
        rightViews.add(view);
        customViewWidths.put(view, width);

    }

    /**
     * Does nothing until the title exists and has layout params. Centre gravity drops
     * ALIGN_PARENT_LEFT for CENTER_HORIZONTAL. Each margin is its side's summed width, or 16dp
     * when that sum is 0.
     */
    public void layoutTitle() {
        if (titleText == null || titleText.getLayoutParams() == null) {
            return;
        }

        LayoutParams params = (LayoutParams) titleText.getLayoutParams();

        if (titleGravity == TITLE_GRAVITY_CENTER) {
            titleText.setGravity(Gravity.CENTER);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        } else {
            titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        int leftWidth = measureSideWidth(leftViews);
        leftWidth = leftWidth == 0 ? ScreenAdapter.dpToPx(16.0F) : leftWidth;
        int rightWidth = measureSideWidth(rightViews);
        rightWidth = rightWidth == 0 ? ScreenAdapter.dpToPx(16.0F) : rightWidth;
        params.leftMargin = leftWidth;
        params.rightMargin = rightWidth;
        titleText.setLayoutParams(params);
    }

    /**
     * For each visible, non-null view, the width is the measured width, else the registered custom
     * width when the measured width is 0, else the title bar height when it is still 0. For
     * example, an unmeasured built-in image adds the bar height.
     */
    private int measureSideWidth(Set<View> viewSet) {
        int width = 0;
        for (View view : viewSet) {
            if (view == null || view.getVisibility() != VISIBLE) {
                continue;
            }
            int w = view.getMeasuredWidth();
            if (w == 0 && customViewWidths.containsKey(view)) {
                w = customViewWidths.get(view);
            }
            if (w <= 0) {
                if (w == 0) {
                    w = getResources().getDimensionPixelSize(AppResources.DimenRes.md_title_bar_height);
                }
            }
            width += w;
        }
        return width;
    }

    /**
     * Runs layoutTitle after the title's queued work, by which point views are usually measured
     * and real widths replace the fallbacks.
     */
    public void postLayoutTitle() {
        titleText.post(new Runnable() {
            @Override
            public void run() {
                layoutTitle();
            }
        });
    }

    @Deprecated
    public void setLeftText(String title, View.OnClickListener listener) {
        alignLeftText();
        setTextAndShow(titleLeftText, title, listener);
    }

    /**
     * Shifts the left text by the title bar height when the left image is shown.
     */
    @Deprecated
    private void alignLeftText() {
        if (titleLeftImage.getVisibility() != VISIBLE) {
            return;
        }
        if (leftMarginApplied) {
            return;
        }
        leftMarginApplied = true;
        LayoutParams params = (LayoutParams) titleLeftText.getLayoutParams();
        params.leftMargin = sideMargin;
        titleLeftText.setLayoutParams(params);
    }

    public void setRightText(String title, View.OnClickListener listener) {
        alignRightText();
        setTextAndShow(titleRightText, title, listener);
    }

    /**
     * Same rule as alignLeftText for the right side: a one-time right margin of sideMargin, only
     * while the right image is visible.
     */
    private void alignRightText() {
        if (titleRightImage.getVisibility() != VISIBLE) {
            return;
        }
        if (rightMarginApplied) {
            return;
        }
        rightMarginApplied = true;
        LayoutParams params = (LayoutParams) titleRightText.getLayoutParams();
        params.rightMargin = sideMargin;
        titleRightText.setLayoutParams(params);
    }

    public void setTitle(String title, View.OnClickListener listener) {
        setTextAndShow(titleText, title, listener);
    }

    /**
     * Shows the view every time; a null listener keeps whatever listener was set before.
     */
    private void setTextAndShow(TextView tv, String text, View.OnClickListener listener) {
        tv.setText(text);
        tv.setVisibility(VISIBLE);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
    }


    /**
     * 设置子布局的布局参数
     */
    public void setViewLayout(View view, int width, int marginTop, int marginRight) {
        // Width and margins are in dp and are converted to px; the height becomes wrap_content,
        // and the left and bottom margins are reset to 0.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(ScreenAdapter.dpToPx(width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = ScreenAdapter.dpToPx(width);
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        lp.setMargins(0, ScreenAdapter.dpToPx(marginTop), ScreenAdapter.dpToPx(marginRight), 0);
        view.setLayoutParams(lp);
    }

    /**
     * 设置标题右侧前缀
     *
     * @param textPadding 修改标题右侧图标和字体之间的间隔
     */
    public void setRightTextPrefix(int drawable, float textPadding) {
        // Sets a start-side drawable by resource id with no drawables on the other sides; the
        // padding is in dp.
        titleRightText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,
                0, 0, 0);
        titleRightText.setCompoundDrawablePadding(ScreenAdapter.dpToPx(textPadding));
    }
}
