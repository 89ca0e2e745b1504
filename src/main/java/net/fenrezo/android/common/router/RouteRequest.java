/*
 * Collects a route path, query parameters, a launch target and optional runtime permissions, then
 * hands the resolved path to Router. Each start overload stores its target and calls
 * navigateWithPermissions, which either navigates at once or waits to call navigate until
 * PermissionRequester reports success. Navigation, toFragment and toIntent all go through
 * resolvePath, so they get the same alias and Base64 handling.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.api.AppResources;
import androidx.core.util.Pair;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtil2;

/**
 * 路由请求对象
 */
public class RouteRequest {

    /**
     * Router treats any negative request code as a plain start instead of a start-for-result.
     */
    private static final int NO_REQUEST_CODE = -1;

    private final String path;

    private Context context;
    private Activity activity;
    private Fragment fragment;
    private String[] permissions;
    private int requestCode = NO_REQUEST_CODE;
    private boolean showUpdateHint = true;
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Stays null until setPermissions runs or navigateWithPermissions fills in the common
     * permission message.
     */
    @StringRes
    private Integer messageResId = null;
    @Nullable
    private View view = null;

    public RouteRequest(String path) {
        this.path = path;
    }

    /**
     * Returns the path to route and whether its query values are Base64-encoded. With parameters,
     * appendQueryParams encodes every query value, including ones already in path, so the flag is
     * true. An alias replaces the path and clears the flag, because the alias's query is read as
     * written. Alias keys are compared with the full string, so "study/flashCardEnter" with no
     * parameters becomes "main/indexPage?tab=flashCard", but the same path with any parameter no
     * longer matches.
     */
    @NonNull
    private Pair<String, Boolean> resolvePath() {
        boolean encodeBase64 = !CollectionUtil2.isEmpty(params);
        String realPath = path;
        if (encodeBase64) {
            realPath = RouterUtils.appendQueryParams(path, params);
        }
        String alias = RouteAliases.getInstance().resolveAlias(realPath);
        if (!TextUtils.isEmpty(alias)) {
            realPath = alias;
            encodeBase64 = false;
        }
        return Pair.create(realPath, encodeBase64);
    }

    /**
     * Targets are checked in the order context, activity, fragment, so a context set earlier wins
     * over a later activity or fragment on the same request. Returns false for an empty path or no
     * target, otherwise whatever Router reports.
     */
    private boolean navigate() {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Pair<String, Boolean> pair = resolvePath();
        if (context != null) {
            return Router.getInstance().startActivity(context, pair.first, showUpdateHint, pair.second);
        }
        if (activity != null) {
            return Router.getInstance().startActivity(activity, pair.first, requestCode, showUpdateHint, pair.second);
        }
        if (fragment != null) {
            return Router.getInstance().startActivity(fragment, pair.first, requestCode, showUpdateHint, pair.second);
        }
        return false;
    }

    /**
     * Returns true as soon as permissions are requested, before the user answers. Navigation then
     * runs only in the callback on success, and its result is dropped.
     */
    private boolean navigateWithPermissions() {
        if (CollectionUtil2.isEmpty(permissions)) {
            return navigate();
        }
        if (messageResId == null) {
            messageResId = AppResources.PermissionNames.permission_common;
        }
        PermissionRequester.requestPermissions(view, messageResId
                , new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            navigate();
                        }
                    }
                }, permissions);
        return true;
    }

    @Deprecated
    public void start() {
        navigate();
    }

    //没有默认的提示
    public RouteRequest disableUpdateHint() {
        this.showUpdateHint = false;
        return this;
    }

    @SuppressWarnings("unused")
    @Deprecated
    public RouteRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public boolean start(Activity activity) {
        this.activity = activity;
        return navigateWithPermissions();
    }

    //按路由创建Fragment，参数放入arguments
    public Fragment toFragment(Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Pair<String, Boolean> pair = resolvePath();
        return Router.getInstance().createFragment(context, pair.first, pair.second);
    }

    @Deprecated
    public RouteRequest setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Deprecated
    public RouteRequest setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public boolean start(Fragment fragment) {
        this.fragment = fragment;
        return navigateWithPermissions();
    }

    /**
     * Null maps are ignored; keys already present are overwritten.
     */
    public RouteRequest addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RouteRequest addParam(String name, String value) {
        this.params.put(name, value);
        return this;
    }


    public boolean start(Context context) {
        this.context = context;
        return navigateWithPermissions();
    }

    public RouteRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Replaces any earlier permission list; an empty list makes start skip the request and
     * navigate directly.
     */
    public RouteRequest setPermissions(@Nullable View view, @StringRes int messageResId, String... permissions) {
        this.view = view;
        this.messageResId = messageResId;
        this.permissions = permissions;
        return this;
    }


    //只解析出Intent，不启动
    public Intent toIntent() {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Pair<String, Boolean> pair = resolvePath();
        // Unlike navigate, later checks overwrite earlier ones here, so fragment wins over
        // activity and activity over context. Returns null when the path is empty, no target is
        // set or Router cannot resolve it.
        Pair<Intent, Class> resolveResult = null;
        if (context != null) {
            resolveResult = Router.getInstance().resolve(context, pair.first, pair.second);
        }
        if (activity != null) {
            resolveResult = Router.getInstance().resolve(activity, pair.first, pair.second);
        }
        if (fragment != null) {
            resolveResult = Router.getInstance().resolve(fragment.getContext(), pair.first, pair.second);
        }
        if (resolveResult != null) {
            return resolveResult.first;
        }
        return null;
    }
}
