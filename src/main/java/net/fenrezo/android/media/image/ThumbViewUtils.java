/*
 * Turns a resource and an optional on-screen view into a ThumbViewInfo, holding the image urls
 * plus the view's screen rect and its locally visible rect, which the preview uses for its zoom
 * animation. Views are found either through child views that implement ResourceSource or by
 * position in a LinearLayoutManager. It also keeps a one-shot flag in MemoryStore that turns off
 * the preview's long-press menu until it is next read.
 */
package net.fenrezo.android.media.image;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.ViewUtils;

public class ThumbViewUtils {

    public static final String PARAM_DISABLE_POP_KEY = "PARAM_DISABLE_POP";

    /**
     * 实现此接口 可以为大相册提供出入动画
     */
    public interface ResourceSource {
        M_Resource getResource2();
    }

    private ThumbViewUtils() {

    }

    /**
     * 根据{@link M_Resource}提供thumb view info
     * <p>
     * 优先使用本地路径，其次使用云端路径
     */
    @NonNull
    public static ThumbViewInfo resourceThumbInfo(@Nullable M_Resource resource, @Nullable View view) {
        // A null resource gives an empty info instead of null.
        if (resource == null) {
            return new ThumbViewInfo();
        }

        return buildThumbInfo(resource.getAvailablePathOrUrl(), resource.getSmallUrl(), view);
    }

    /**
     * 基于{@link LinearLayoutManager}自动取view，并提供对应的THumbInfo
     */
    @NonNull
    public static ThumbViewInfo resourceThumbInfo(@Nullable M_Resource resource, @Nullable LinearLayoutManager linearLayoutManager, int dataIndex) {
        return resourceThumbInfo(resource, findItemView(linearLayoutManager, dataIndex));
    }

    @NonNull
    public static Map<M_Resource, View> mapResourceViews(@Nullable ViewGroup viewGroup) {
        // A null group, or one with no children, yields an immutable empty map.
        if (viewGroup == null || viewGroup.getChildCount() <= 0) {
            return Collections.emptyMap();
        }

        Map<M_Resource, View> viewMap = new HashMap<>(viewGroup.getChildCount());
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ResourceSource) {
                // Only direct children are scanned. If two children report equal resources, the
                // later child wins because put replaces the entry.
                viewMap.put(((ResourceSource) child).getResource2(), child);
            }
        }
        return viewMap;
    }

    /**
     * 如果当前存在{@link ThumbViewUtils#PARAM_DISABLE_POP_KEY}，则无论如何都不会有长按菜单弹出
     */
    public static void setPopDisabled(boolean disabled) {
        // The value lasts only until isPopDisabled reads it.
        MemoryStore.getInstance().put(PARAM_DISABLE_POP_KEY, disabled);
    }

    public static boolean isPopDisabled() {
        // removeAndGet consumes the flag, so a second call returns false until the flag is set
        // again; an absent value also means false.
        Boolean disabled = (Boolean) MemoryStore.getInstance().removeAndGet(PARAM_DISABLE_POP_KEY);

        if (disabled == null) {
            return false;
        }

        return disabled;
    }

    @Nullable
    public static Rect getLocalVisibleRect(@Nullable View view) {
        if (view != null) {
            Rect localVisibleRect = new Rect();
            // Fills the rect with the visible part of the view, in the view's own coordinates.
            view.getLocalVisibleRect(localVisibleRect);
            return localVisibleRect;
        }
        return null;
    }

    @Nullable
    public static Rect getScreenRect(@Nullable View view) {
        return ViewUtils.getLocationRect(view, false);
    }

    @Nullable
    public static View findItemView(@Nullable LinearLayoutManager linearLayoutManager, int dataIndex) {
        if (linearLayoutManager != null) {
            // Only completely visible items count. For example, with first 2 and last 5, index 6
            // gives null and index 4 gives the view. When nothing is completely visible, both
            // calls return -1, so any index of 0 or above gives null.
            int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // dataIndex outside the first..last range gives null.
            if (dataIndex < first || dataIndex > last) {
                return null;
            }
            return linearLayoutManager.findViewByPosition(dataIndex);
        }
        return null;
    }

    @NonNull
    public static ThumbViewInfo buildThumbInfo(String url, String smallUrl, @Nullable View view) {
        // The screen rect becomes the thumb rect, and a null view yields a null visible rect.
        return new ThumbViewInfo(url, smallUrl, getScreenRect(view)).setVisibleRect(getLocalVisibleRect(view));
    }

}
