/*
 * Reads routing query parameters from an activity's intent or a fragment's arguments, once, at
 * construction, and keeps them as a string map. It then answers lookups by key and can decode a
 * value from JSON into a requested type. When the map is empty, lookups return false or "" without
 * touching it.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtil2;

/**
 * 通知解析过后的数据缓存类
 */

public class NotifyExtras {
    private Map<String, String> extras = new HashMap<>(4);
    /**
     * 此通知是否有intent携带参数
     */
    public boolean hasExtras;

    public NotifyExtras(Activity activity) {
        extras = RouterUtils.getQueryParams(activity.getIntent());
        // hasExtras is computed once here and is not updated if the map changes later.
        hasExtras = !CollectionUtil2.isEmpty(extras);
    }

    public NotifyExtras(Fragment fragment) {
        extras = RouterUtils.getQueryParams(fragment.getArguments());
        hasExtras = !CollectionUtil2.isEmpty(extras);
    }

    public String getNotifyId() {
        return getExtra("notifyId");
    }

    public boolean getHasExtras() {
        return hasExtras;
    }

    public boolean hasExtra(String key) {
        if (CollectionUtil2.isEmpty(extras)) {
            return false;
        }

        return extras.containsKey(key);
    }

    /**
     * An empty map gives "". A non-empty map without the key gives null from Map.get, so a missing
     * value can come back as either "" or null.
     */
    public String getExtra(String key) {
        if (CollectionUtil2.isEmpty(extras)) {
            return "";
        }

        return extras.get(key);
    }

    public <T> T getTypedExtra(String key, Class<T> type) {
        String extra = getExtra(key);
        // TextUtils.isEmpty treats null and "" alike, so a missing key returns null without
        // calling the JSON parser. For example, an absent key "x" gives null.
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        return JsonUtils.fromJson(extra, type);
    }

}
