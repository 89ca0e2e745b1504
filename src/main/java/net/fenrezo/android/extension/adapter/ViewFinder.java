/*
 * Finds child views by id under one root and caches each hit in a SparseArray of SparseArrays,
 * keyed first by type and then by view id. Type 0 searches from the root. A nonzero type is itself
 * a view id: that parent is found and cached from the root first, and the search then runs inside
 * it. Misses are not cached, so an absent id is searched again on every call.
 */
package net.fenrezo.android.extension.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    private final View rootView;
    private SparseArray<SparseArray<View>> viewCache = new SparseArray<>();

    public ViewFinder(View rootView) {
        this.rootView = rootView;
    }


    public void clearCache() {
        viewCache.clear();
    }

    public View getRootView() {
        return rootView;
    }

    public void removeView(int viewId) {
        // Clears only the type-0 entry; a copy cached under a parent type stays and can still be
        // returned for type 0.
        removeCachedView(0, viewId);
    }

    public <T extends View> T findViewById(int viewId) {
        return castView(findViewById(0, viewId));
    }

    public void removeCachedView(int type, int viewId) {
        SparseArray<View> cache = viewCache.get(type);
        if (cache != null) {
            cache.remove(viewId);
        }
    }

    /**
     * type不为0时，在id为type的父视图中查找viewId,
     * 查找结果按type缓存到不同的SparseArray中
     */
    public <T extends View> T findViewById(int type, int viewId) {
        View view = findCachedView(type, viewId);
        if (view == null) {
            view = findUncachedView(type, viewId);
            if (view != null) {
                cacheView(type, viewId, view);
            }
        }

        return castView(view);
    }

    private View findViewInCaches(int id) {
        for (int i = 0; i < viewCache.size(); i++) {
            int type = viewCache.keyAt(i);
            // The type-0 cache was already checked by the caller, so only parent-scoped caches are
            // scanned.
            if (type != 0) {
                View ret = findCachedView(type, id);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    private View findCachedView(int type, int viewId) {
        SparseArray<View> cache = viewCache.get(type);
        View view = null;
        if (cache != null) {
            view = cache.get(viewId);
            if (view != null) {
                return view;
            } else {
                cache.remove(viewId);
            }
        }

        // A type-0 lookup also accepts a view cached under any parent type with the same id,
        // returning the first match in key order.
        if (type == 0) {
            view = findViewInCaches(viewId);
        }
        return view;
    }

    private View findUncachedView(int type, int viewId) {
        if (type == 0) {
            return rootView.findViewById(viewId);
        }
        // Example: findViewById(A, B) caches A under type 0, then caches B under type A.
        View typeView = findViewById(type);
        if (typeView != null) {
            return typeView.findViewById(viewId);
        }
        return null;
    }

    private void cacheView(int type, int viewId, View view) {
        SparseArray<View> cache = viewCache.get(type);
        if (cache == null) {
            cache = new SparseArray<>();
            viewCache.put(type, cache);
        }

        cache.put(viewId, view);
    }


    private <T extends View> T castView(View view) {
        return (T) view;
    }
}
