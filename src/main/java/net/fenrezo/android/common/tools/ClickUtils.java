/*
 * Throttles repeated taps on views and shortens text to a pixel width. ThrottledClickListener
 * keeps its last accepted click time in its own field with a caller-chosen interval.
 * checkAntiDoubleClick and isClickBlocked keep that time in a view tag instead, so all callers
 * checking one view share a single 400 ms window. A separate Boolean tag holds the single-click
 * flag.
 */
package net.fenrezo.android.common.tools;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.api.AppResources;

public class ClickUtils {

    /**
     * Gap in milliseconds between accepted clicks for the default listener and for
     * checkAntiDoubleClick.
     */
    private static final int DEFAULT_CLICK_INTERVAL_MS = 400;//hard code
    private static final int ANY_ID = 0;

    public static void setSafeClickListener(View v,
                                            View.OnClickListener l) {
        setSafeClickListenerWithInterval(v, l, DEFAULT_CLICK_INTERVAL_MS);
    }

    // 返回 true 表示应拦截本次点击
    public static boolean isClickBlocked(View view) {
        return checkAntiDoubleClick(view, ANY_ID);
    }

    public static void setSafeClickListenerWithInterval(View v,
                                                        View.OnClickListener l,
                                                        int intervalMillis) {
        // Each call installs a fresh listener whose last click time starts at 0, so its first
        // click passes and any window held by a replaced listener is dropped.
        v.setOnClickListener(new ThrottledClickListener(l, intervalMillis));
    }

    /**
     * An empty id list returns false, so checkAntiDoubleClick called with no ids never blocks.
     */
    private static boolean matchesViewId(@NonNull View view, @IdRes int... viewIds) {
        for (int id : viewIds) {
            if (id == ANY_ID
                    || id == view.getId()) {
                return true;
            }
        }

        return false;
    }

    public static void setSingleClickEnabled(View v, boolean enabled) {
        v.setTag(AppResources.IdRes.xl_singleClick_tag, enabled);
    }

    /**
     * Only a stored Boolean false disables it; no tag, or a tag of another type, counts as
     * enabled.
     */
    public static boolean isSingleClickEnabled(View v) {
        Object tag = v.getTag(AppResources.IdRes.xl_singleClick_tag);
        if (tag == null) {
            return true;
        }
        if (tag instanceof Boolean) {
            return (boolean) v.getTag(AppResources.IdRes.xl_singleClick_tag);
        }
        return true;
    }

    /**
     * Empty content gives null. Example: maxWidth 100 with a suffix 20 wide leaves 80, and content
     * 120 wide does not fit. An ellipsis 10 wide then gives a limit of 70, so trailing characters
     * are dropped until the rest measures 70 or less. The result is rest plus ellipsis plus
     * suffix, or just ellipsis plus suffix if nothing remains.
     */
    public static String ellipsizeText(Paint paint, int maxWidth, String content, String suffix, String ellipsis) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (suffix == null) {
            suffix = "";
        }

        maxWidth = TextUtils.isEmpty(suffix)
                ? maxWidth
                : (int) (maxWidth - paint.measureText(suffix));

        String retContent;
        float contentWidth = paint.measureText(content);
        if (contentWidth <= maxWidth) {
            return content + suffix;
        }

        float ellipsisWidth = paint.measureText(ellipsis);
        int finalMaxWidth = (int) (maxWidth - ellipsisWidth);
        retContent = ellipsis + suffix;
        while (true) {
            content = content.substring(0, content.length() - 1);
            if (content.length() <= 0) {
                content = content + retContent;
                break;
            } else {
                contentWidth = paint.measureText(content);
                if (contentWidth > finalMaxWidth) {
                    continue;
                }

                retContent = content + retContent;
                break;
            }
        }

        return retContent;
    }

    /**
     * A view with no tag counts as last clicked at 0, so its first check passes. Example: after a
     * click accepted at 1000, a call at 1300 is blocked and the tag stays 1000. A call at 1400
     * passes and stores 1400.
     */
    public static boolean checkAntiDoubleClick(@NonNull View view, @IdRes int... viewIds) {
        if (!matchesViewId(view, viewIds)) {
            return false;
        }

        Object old = view.getTag(AppResources.IdRes.anti_double_click_tag);
        long lastClickTime = 0;
        if (old != null) {
            lastClickTime = (long) old;
        }

        long currentTime = System.currentTimeMillis();
        boolean isAllowClick = currentTime - lastClickTime >= DEFAULT_CLICK_INTERVAL_MS;

        if (isAllowClick) {
            //只在通过验证时更新时间戳
            //连续短时点击，该方法只会响应其中一个
            view.setTag(AppResources.IdRes.anti_double_click_tag, currentTime);
        }

        //返回上面验证的结果：是否阻止本次点击响应
        return !isAllowClick;
    }

    public static class ThrottledClickListener implements View.OnClickListener {
        private final View.OnClickListener delegate;
        private long lastClickTime;
        private final int intervalMs;

        public ThrottledClickListener(View.OnClickListener l, int intervalMillis) {
            delegate = l;
            intervalMs = intervalMillis;
        }

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            boolean isAllowClick = currentTime - lastClickTime >= intervalMs;
            // Blocked clicks leave lastClickTime alone, so rapid tapping still gets through once
            // per interval.
            if (!isAllowClick) {
                return;
            }

            this.lastClickTime = currentTime;
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}
