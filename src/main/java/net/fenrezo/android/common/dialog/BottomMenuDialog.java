/*
 * Builds a bottom-anchored, full-width menu dialog whose rows are TextViews stacked in a scrolling
 * container, with an optional cancel row added last. The Builder collects the options and styling
 * and passes them to the constructor. onCreate inflates the layout, and setUpOptionViews adds the
 * rows and sizes the window. show and dismiss slide the scroll view in and out using the
 * dialogHeight and optionCount that setUpOptionViews computes, so both rely on onCreate having
 * run. Clicking a row starts the dismiss animation and then runs that row's listener.
 */
package net.fenrezo.android.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.model.BottomMenuOption;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.XLDialog;

/**
 * DESC：底部弹出的菜单对话框
 */
public class BottomMenuDialog extends XLDialog {

    /**
     * Used both to create the row views and to find the hosting Activity in show.
     */
    private Context context;
    /**
     * This is the same list object the caller passed in, and setUpOptionViews may append the
     * cancel row to it.
     */
    private List<BottomMenuOption> options;
    /**
     * A value of zero or below leaves the number of visible rows uncapped.
     */
    private int maxCount;
    /**
     * Passed to TextView.setTextSize, which reads the value as sp.
     */
    private int textSize;
    private int gravity;
    private int textColor;
    private int backgroundRes;
    private int itemHeight;//单项高度，px
    private String cancelText;
    private boolean showCancel;

    private LinearLayout optionContainer;
    private ScrollView scrollView;
    /**
     * Number of rows the window shows at once, capped by maxCount; it also scales the animation
     * durations.
     */
    private int optionCount;
    /**
     * Window height in px, and also the distance the menu slides in show and dismiss.
     */
    private int dialogHeight;

    public BottomMenuDialog(@NonNull Context context,
                            List<BottomMenuOption> options,
                            int maxCount,
                            int textSize,
                            int gravity,
                            int textColor,
                            int backgroundRes,
                            int itemHeight,
                            String cancelText,
                            boolean showCancel) {
        super(context, AppResources.StyleRes.bottomMenuDialog);
        this.context = context;
        this.options = options;
        this.maxCount = maxCount;
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.backgroundRes = backgroundRes;
        this.itemHeight = itemHeight;
        this.cancelText = cancelText;
        this.showCancel = showCancel;
    }

    private void setUpOptionViews() {
        optionContainer = findViewById(AppResources.IdRes.ll_dialog_bottom_menu);
        scrollView = findViewById(AppResources.IdRes.sv_dialog_bottom_menu);
        // A null list is replaced by an empty one, so a cancel-only menu can still be built.
        if (options == null) {
            options = new ArrayList<>(1);
        }
        // A cancel row is appended only when showCancel is set and the last option is not already
        // a cancel, so a list that ends in one keeps just that one. An empty or null cancelText
        // falls back to the built-in label.
        if ((options.isEmpty() || !options.get(options.size() - 1).isCancel) && showCancel) {//填充取消
            options.add(new BottomMenuOption(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, true, null));
        }
        for (BottomMenuOption option : options) {//填充所有的选项
            optionContainer.addView(createOptionView(option));
        }
        optionCount = options.size();
        // With 8 options and maxCount 5, the window is sized for 5 rows and the other 3 are
        // reached by scrolling; with maxCount -1, all 8 rows are sized in.
        if (maxCount > 0 && options.size() > maxCount) {
            optionCount = maxCount;
        }
        // The height adds the rows, the 0.5dp gaps between them and the 6dp gap before the cancel
        // row. For example, 3 rows of 150 px give 450 + 2 × dpToPx(0.5) + dpToPx(6).
        dialogHeight = optionCount * itemHeight + (optionCount - 1) * ScreenAdapter.dpToPx(0.5) + ScreenAdapter.dpToPx(6);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = dialogHeight;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // Before onCreate has run there is no view to animate, so the dialog closes at once.
        if (scrollView == null) {
            super.dismiss();
            return;
        }
        // Stops a running slide-in so that the slide-out replaces it.
        scrollView.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, dialogHeight);
        // The duration grows with the row count: 5 rows slide out in 200 ms.
        translateAnimation.setDuration(optionCount * 40);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the base dismiss directly, because calling this override again would start
                // another animation instead of closing.
                BottomMenuDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scrollView.startAnimation(translateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpOptionViews needs the content view set first, because it looks up the container
        // and scroll view by id.
        setContentView(AppResources.LayoutIds.dialog_bottom_menu);
        setUpOptionViews();
    }

    @Override
    public void show() {
        // A context that is not an Activity gives null and the dialog still shows; only a
        // finishing Activity stops it.
        Activity activity = ActivityUtil.getActivityFromContext(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // The first show triggers onCreate, which sets the scrollView and dialogHeight used just
        // below.
        super.show();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, dialogHeight, 0);
        // Slides up from dialogHeight below its resting place. 5 rows take 300 ms, slower than the
        // 40 ms per row used when sliding out.
        translateAnimation.setDuration(optionCount * 60);
        scrollView.startAnimation(translateAnimation);
    }

    /**
     * Collects the menu options and styling, with defaults, and hands them unchanged to the dialog
     * constructor. Every setter returns the builder so calls can be chained.
     */
    public static class Builder {

        private Context context;
        private List<BottomMenuOption> options;
        /**
         * -1 leaves the number of visible rows uncapped.
         */
        private int maxCount = -1;
        /**
         * These static defaults are computed once when the class loads. 52 dp is converted to px
         * because the dialog treats itemHeight as px.
         */
        private static int defaultItemHeight = ScreenAdapter.dpToPx(52);
        private static int defaultTextSize = 16;
        private static int defaultTextColor = Color.parseColor("#000000");
        private static int defaultBackground = AppResources.DrawableRes.selector_square_fcfcfc;
        private int itemHeight = defaultItemHeight;
        private int textSize = defaultTextSize;
        private int gravity = Gravity.CENTER;
        private int textColor = defaultTextColor;
        private int backgroundRes = defaultBackground;
        private String cancelText;
        private boolean showCancel = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list itself, so later addOption calls and the dialog's cancel row are
         * appended to that same list.
         */
        public Builder setOptions(List<BottomMenuOption> options) {
            this.options = options;
            return this;
        }

        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setBackgroundRes(@DrawableRes int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        /**
         * Creates the list on first use; the other addOption overloads all end up here.
         */
        public Builder addOption(@NonNull BottomMenuOption option) {
            if (options == null) {
                options = new ArrayList<>(5);
            }
            options.add(option);
            return this;
        }

        public Builder addOption(String menuText, boolean isCancel, BottomMenuOption.BottomMenuClickListener menuClickListener) {
            addOption(new BottomMenuOption(menuText, isCancel, menuClickListener));
            return this;
        }

        /**
         * Shortcut for an option that is not a cancel row.
         */
        public Builder addOption(String menuText, BottomMenuOption.BottomMenuClickListener menuClickListener) {
            addOption(menuText, false, menuClickListener);
            return this;
        }

        /**
         * Each call makes a new dialog but passes it the same options list. A cancel row appended
         * by one dialog is therefore seen by the next, which then does not add another.
         */
        public BottomMenuDialog build() {
            return new BottomMenuDialog(context, options, maxCount, textSize, gravity, textColor, backgroundRes, itemHeight, cancelText, showCancel);
        }

    }

    /**
     * Returns a fresh Builder.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private TextView createOptionView(@Nullable final BottomMenuOption option) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight);
        // The larger gap sets the cancel row apart. These margins must stay in step with the
        // height formula in setUpOptionViews.
        layoutParams.topMargin = option.isCancel ? ScreenAdapter.dpToPx(6) : ScreenAdapter.dpToPx(0.5);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(ScreenAdapter.dpToPx(10), 0, ScreenAdapter.dpToPx(10), 0);
        // The configured gravity is combined with both centering flags, so the text is always
        // vertically centered.
        textView.setGravity(gravity | Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(backgroundRes);
        textView.setText(option.menuText);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss only starts the slide-out, so the listener runs right away, before the
                // dialog is gone.
                dismiss();
                // Options without a listener, such as the default cancel row, only close the menu.
                if (option.menuClickListener != null) {
                    option.menuClickListener.onClick();
                }
            }
        });
        return textView;
    }

}
