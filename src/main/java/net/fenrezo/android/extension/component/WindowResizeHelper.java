/*
 * Resizes an activity's content view while the soft keyboard is up, so the whole content can still
 * be scrolled into view. attach builds a helper that does something only when StatusBarUtil
 * reports translucent support. In that case it adds a global layout listener to the first child of
 * android.R.id.content. The first layout records the unresized height, and each later change in
 * the window's visible height recomputes that view's LayoutParams height. attach returns nothing;
 * the registered listener holds the helper.
 */
package net.fenrezo.android.extension.component;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import net.fenrezo.android.common.tools.StatusBarUtil;

/**
 * 当键盘弹起时，内容区域可全部滑动，如同普通View点击编辑框时可滑动暴露出来一样
 */
public class WindowResizeHelper {
    private FrameLayout.LayoutParams contentParams;
    private View contentView;

    /**
     * Captured once on the first global layout and restored whenever the keyboard is judged
     * closed.
     */
    private int originalHeight;//未弹出键盘时内容的高度
    /**
     * Starts at 0, so the first layout callback always recomputes the height.
     */
    private int lastVisibleHeight;//上次调用的可视区域高度

    private int statusBarHeight;

    private boolean firstLayout = true;

    private WindowResizeHelper(Activity activity) {
        if (!StatusBarUtil.supportsTranslucent()) {
            return;
        }

        //状态栏高度
        statusBarHeight = StatusBarUtil.getStatusBarHeight();

        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();


    }

    private void adjustContentHeight() {
        int curVisibleHeight = getVisibleHeight();
        // Skips unchanged heights; requestLayout below triggers this listener again, and the check
        // stops that from repeating.
        if (curVisibleHeight != lastVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int heightDiff = totalHeight - curVisibleHeight;
            // A gap over a quarter of the root height counts as the keyboard showing. Example:
            // with a root of 1920 and a visible height of 1000, the gap of 920 exceeds 480, so the
            // height becomes 1000 + statusBarHeight. A gap of 100 restores originalHeight.
            if (heightDiff > (totalHeight / 4)) {
                contentParams.height = totalHeight - heightDiff + statusBarHeight;
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = curVisibleHeight;
        }
    }

    public static void attach(Activity activity) {
        new WindowResizeHelper(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system decorations such as the keyboard.
        return r.bottom - r.top;
    }
}
