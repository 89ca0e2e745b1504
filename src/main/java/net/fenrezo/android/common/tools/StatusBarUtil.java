/*
 * Controls how the status bar looks and how content sits under it, depending on the running API
 * level. Below KitKat most methods do nothing. On KitKat the window is made translucent and a
 * StatusBarView of status-bar height, filled with a color, is added to the content root; from
 * Lollipop on, the window can color the bar directly. Other methods push views down instead, by
 * adding the status-bar height as a top margin or as toolbar padding. The height is read once from
 * the system dimension and cached in static state shared by all callers.
 */
package net.fenrezo.android.common.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;

public class StatusBarUtil {

    private static final int MAX_ALPHA = 255;

    /**
     * Fallback of 20 dp, used until the system dimension is found.
     */
    private static int statusBarHeight = ScreenAdapter.dpToPx(20.0F);
    /**
     * Set only after a successful lookup, so a failed lookup is retried on every call.
     */
    private static boolean heightResolved = false;

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        applyStatusBarColor(activity, color, true);
    }

    public static void applyTranslucentToViews(Activity activity, View... views) {
        applyTranslucentMargins(activity, 0, views);
    }

    private static void setContentFitsSystemWindows(Activity activity) {
        ViewGroup contentViewGroup = activity.findViewById(android.R.id.content);
        // Only the first ViewGroup child gets the flags; the loop stops after it, and any
        // non-ViewGroup children before it are skipped.
        for (int i = 0; i < contentViewGroup.getChildCount(); i++) {
            View childView = contentViewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                ViewGroup childViewGroup = (ViewGroup) childView;
                childViewGroup.setFitsSystemWindows(true);
                childViewGroup.setClipToPadding(true);
                break;
            }
        }
    }

    public static void setDarkMode(Activity activity) {
        StatusBarModeUtil.setDarkMode(activity);
    }

    public static void setLightMode(Activity activity) {
        StatusBarModeUtil.setLightMode(activity);
    }

    /**
     * deprecated 找到调用的地方进行替换
     */
    @Deprecated
    public static void setTranslucentLegacy(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucent(Activity activity) {
        applyTranslucent(activity, false);
    }

    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static void applyTranslucentFlags(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color shows only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
            // FLAG_TRANSLUCENT_STATUS is cleared, hence the pair of flag calls that follow.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // These flags lay content out under the status bar, so the transparent bar shows
            // whatever is drawn beneath it.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setDefaultStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        setDarkMode(activity);
    }

    public static void applyStatusBarColor(Activity activity, @ColorInt int color, boolean translucentContent) {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Swipe-back activities always take the overlay path, whatever the version or
        // translucentContent.
        if (activity instanceof XLBaseSwipeBackActivity) {
            applyKitKatTranslucent(activity, color);
        } else {
            //非swipeback页面 5.0及以上版本不需要塞资源占位
            if (translucentContent && version >= Build.VERSION_CODES.LOLLIPOP) {
                // Example: a plain activity on Lollipop with translucentContent true gets the
                // window color directly, while the same call with false takes the overlay path.
                applyLollipopColor(activity, color);
            } else {
                applyKitKatTranslucent(activity, color);
            }
        }
    }

    public static void addStatusBarMargin(View view) {
        if (supportsTranslucent()) {
            addTopMargin(view, getStatusBarHeight());
        }
    }

    private static StatusBarView createStatusBarView(Activity activity, @ColorInt int color, @IntRange(from = 0, to = MAX_ALPHA) int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(withAlpha(color, alpha));
        return statusBarView;
    }

    /**
     * deprecated 找到调用的地方进行替换
     */
    @Deprecated
    public static void applyTranslucentToViewsLegacy(Activity activity, View... viewArr) {
        applyTranslucentToViews(activity, viewArr);
    }

    public static void applyTranslucent(Activity activity, boolean fitsSystemWindows) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        applyTranslucentFlags(activity);
        if (fitsSystemWindows) {
            setContentFitsSystemWindows(activity);
        }
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 向Activity填充一个和状态栏一样高的状态栏
     *
     * @param activity 目标activity
     * @param color    状态栏矩形的颜色
     * @param alpha    状态栏矩形的透明度
     */
    private static void setStatusBarViewColor(Activity activity, @ColorInt int color, @IntRange(from = 0, to = MAX_ALPHA) int alpha) {
        // A fully transparent request adds no overlay and leaves any existing one unchanged.
        if (alpha <= 0) {
            return;
        }
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // Reusing the last child when it is already a StatusBarView stops repeated calls from
        // stacking overlays; only the last position is checked.
        if (rootView.getChildCount() > 0 && rootView.getChildAt(rootView.getChildCount() - 1) instanceof StatusBarView) {
            rootView.getChildAt(rootView.getChildCount() - 1).setBackgroundColor(withAlpha(color, alpha));
        } else {
            StatusBarView statusBarView = createStatusBarView(activity, color, alpha);
            // Added last, the overlay draws above the earlier children of the content root.
            rootView.addView(statusBarView);
        }
    }

    public static int getStatusBarHeight() {
        if (!heightResolved) {
            Resources resources = Resources.getSystem();
            // The dimension is looked up by name in the framework package; an id of zero means it
            // was not found, and the fallback stays.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
                heightResolved = true;
            }
        }
        return statusBarHeight;
    }

    public static int withAlpha(@ColorInt int baseColor, @IntRange(from = 0, to = MAX_ALPHA) int alpha) {
        // Replaces the alpha byte and keeps the RGB part, so 0xFF112233 with alpha 0x80 becomes
        // 0x80112233.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, alpha);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void applyKitKatTranslucent(Activity activity, @ColorInt int color) {
        // The order matters: the flags come first so content extends under the bar, then the
        // overlay, then fitsSystemWindows so the content child is padded below the overlay.
        applyTranslucentFlags(activity);
        setStatusBarViewColor(activity, color, MAX_ALPHA);
        setContentFitsSystemWindows(activity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyLollipopColor(Activity activity, @ColorInt int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The alpha is forced to full, so any transparency in the caller's color is dropped.
        activity.getWindow().setStatusBarColor(withAlpha(color, MAX_ALPHA));
    }

    private static void applyTranslucentMargins(Activity activity, @IntRange(from = 0, to = MAX_ALPHA) int alpha, View... views) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // The window flags are applied even when no views are passed.
        applyTranslucentFlags(activity);
        if (CollectionUtil2.isEmpty(views)) {
            return;
        }
        final int statusBarHeight = getStatusBarHeight();
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            addTopMargin(view, statusBarHeight);
        }
    }

    public static void addTopMargin(View view, int marginTop) {
        // Needs margin-capable layout params; the margin is added, not set, so calling twice
        // shifts the view down by twice the height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = layoutParams.topMargin + marginTop;
        view.setLayoutParams(layoutParams);
    }

    public static boolean supportsTranslucent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void applyToolbarPadding(View toolbar) {
        if (toolbar.getLayoutParams() == null) {
            return;
        }
        if (supportsTranslucent()) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight();
            int toolbarHeight = toolbar.getMeasuredHeight();

            //toolbar没设置固定高度, 这时 getMeasureHeight == 0 需要手动获取
            if (toolbarHeight <= 0) {
                // Falls back to the title-bar dimension when the toolbar has not been measured
                // yet.
                toolbarHeight = toolbar.getResources().getDimensionPixelSize(R.dimen.md_title_bar_height);
            }

            // Returning when the top padding already equals the status-bar height stops repeated
            // calls from growing the toolbar again.
            if (toolbar.getPaddingTop() == statusBarHeight) {
                return;
            }

            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams());
            // Example: a 168 px toolbar with a 72 px status bar becomes 240 px tall with 72 px of
            // top padding, so its content keeps its original height below the bar.
            lp.height = toolbarHeight + statusBarHeight;
            // Left, right and bottom padding are reset to zero here.
            toolbar.setPadding(0, statusBarHeight, 0, 0);

        }
    }

    @Deprecated
    public static void setDefaultStatusBarLegacy(@NonNull XLBaseActivity activity) {
        setDefaultStatusBar(activity);
    }

    //适配刘海屏
    public static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into the display cutout area along the short
            // edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);

            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // ORing in the current visibility flags keeps the flags set earlier while adding
            // full-screen layout.
            flag = flag | activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        } catch (Exception ignore) {
        }
    }

    /**
     * 半透明颜色的状态栏渐变矩形
     */
    public static class StatusBarView extends View {

        public StatusBarView(Context context) {
            super(context);
        }

        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }
}
