package net.fenrezo.android.common.redpoint;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.network.api.CloudApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fenrezo.android.common.model.RE_UnReadCount;
import net.fenrezo.android.core.http.callback.DataCallback;

/**
 * Shows a view's red point from the server's unread counts of the message types (keys) the view
 * is bound to. A RedPointImageView gets its point, a text view the total, any other view is shown
 * only while something is unread.
 */
public class RedPointViewHelper {

    private static final Map<View, RedPointViewHelper> HELPERS = new WeakHashMap<>();

    /**
     * Weak, as the helpers map holds this helper for as long as the view lives.
     */
    private final WeakReference<View> viewRef;
    private String[] keys = new String[0];
    private final Map<String, Integer> counts = new HashMap<>();

    private RedPointViewHelper(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public static RedPointViewHelper forView(View view) {
        RedPointViewHelper helper = HELPERS.get(view);
        if (helper == null) {
            helper = new RedPointViewHelper(view);
            HELPERS.put(view, helper);
        }
        return helper;
    }

    public void onKeysChanged(String... keys) {
        this.keys = keys != null ? keys : new String[0];
        counts.clear();
        apply();
        for (final String key : this.keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            CloudApi.API.fetchUnreadCount(key).enqueue(new DataCallback<RE_UnReadCount>() {
                @Override
                public void onSuccess(RE_UnReadCount result) {
                    if (isBound(key)) {
                        counts.put(key, result.unReadCount);
                        apply();
                    }
                }

                @Override
                public void onError(String msg, String errCode) {
                    // an unknown count shows no point
                    counts.remove(key);
                }
            });
        }
    }

    private boolean isBound(String key) {
        for (String k : keys) {
            if (TextUtils.equals(k, key)) {
                return true;
            }
        }
        return false;
    }

    private void apply() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        int total = 0;
        for (Integer count : counts.values()) {
            total += Math.max(0, count);
        }
        if (view instanceof RedPointImageView) {
            ((RedPointImageView) view).setKeyPointShown(total > 0);
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(total > 99 ? "99+" : String.valueOf(total));
        }
        view.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }
}
