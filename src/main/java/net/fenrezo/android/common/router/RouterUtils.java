/*
 * Builds RouteRequest objects and reads back the parameter map that Router.resolve stores under
 * its query key, either from an intent or from fragment arguments. appendQueryParams does the
 * encoding half of the Base64 round trip that Router.resolve decodes. The other helpers check the
 * activity stack and the signed-in account.
 */
package net.fenrezo.android.common.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import account.session.AccountManager;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * 一些统一构建跳转参数的api
 */

public class RouterUtils {

    public static final String NOTIFY_TYPE_KEY = "notifyType";
    public static final String NOTIFY_ID_KEY = "notifyId";
    public static final String SCHOOL_ID_KEY = "schoolId";

    /**
     * The notify type is used both to find the route and as a parameter, so the target screen
     * receives the type and the id together.
     */
    public static RouteRequest notifyRequest(String notifyType, String notifyId) {
        return RouterUtils.request(RoutePaths.getRoutePath(notifyType))
                .addParam(NOTIFY_ID_KEY, notifyId)
                .addParam(NOTIFY_TYPE_KEY, notifyType);
    }

    public static RouteRequest request(String route) {
        return new RouteRequest(route);
    }

    /**
     * 取出跳转传入的map参数，不是map时返回null
     */
    public static Map<String, String> getQueryParams(Intent intent) {
        // Returns null when the intent is null or its extra is missing or not a map; the cast is
        // unchecked, so values are assumed to be strings.
        if (intent == null) {
            return null;
        }
        Serializable serializable = intent.getSerializableExtra(Router.QUERY_PARAMS_KEY);
        return serializable instanceof Map ? (Map<String, String>) serializable : null;
    }

    public static Map<String, String> getQueryParams(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Serializable serializable = bundle.getSerializable(Router.QUERY_PARAMS_KEY);
        return serializable instanceof Map ? (Map<String, String>) serializable : null;

    }

    @Deprecated
    public static RouteRequest request(String route, Map<String, String> params) {
        return RouterUtils.request(route).addParams(params);
    }

    /**
     * Rebuilds the query with every value Base64-encoded: first the values already in path, then
     * each entry of params. For "a/b?x=1" with {y: 2}, both x and y come out encoded. If params
     * repeats a key already in path, both appear, and Router.resolve, which reads the first
     * occurrence, keeps the path's value.
     */
    public static String appendQueryParams(String path, HashMap<String, String> params) {
        Uri uri = Uri.parse(path);
        Uri.Builder builder = uri.buildUpon();

        Set<String> keys = uri.getQueryParameterNames();
        builder.clearQuery();
        if (!CollectionUtil2.isEmpty(keys)) {
            for (String key : keys) {
                String value = uri.getQueryParameter(key);
                builder.appendQueryParameter(key, TextFormatUtils.encodeBase64(value));
            }
        }
        if (!CollectionUtil2.isEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), TextFormatUtils.encodeBase64(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static boolean hasMainIndexPage() {
        // Uses the exact lookup for "main/indexPage", so it depends on registerRoutes having run.
        return ActivityStack.hasActivity(Router.getInstance().getRouteClass("main/indexPage"));
    }


    /**
     * key 小孩id
     */
    public static boolean interceptChildMismatch(String childId) {
        // Only parents are checked; an empty id or a non-parent account never blocks. A true
        // result means a toast naming the current child was shown and the caller should stop.
        if (TextUtils.isEmpty(childId)) {
            return false;
        }
        if (!AccountManager.getInstance().isParentRole()) {
            return false;
        }
        if (!CollectionUtil2.isEqual(AccountManager.getInstance().getChildStudentId(), childId)) {
            ToastUtils.show("请切换到对应孩子查看消息，当前孩子:" + AccountManager.getInstance().getChildName());
            return true;
        }
        return false;
    }
}
