/*
 * Maps route strings to activity or fragment classes, builds intents that carry the query
 * parameters, and starts them. The routes table starts empty and registerRoutes fills it through
 * generated registry classes, so resolution finds nothing until that has run. resolve turns a path
 * into an intent and target class. The startActivity overloads pass that result through
 * resolveIntent, where interceptors may take over and an unresolved path leads to an upgrade hint.
 * createFragment reuses resolve to build a fragment whose arguments hold the same parameter map.
 */
package net.fenrezo.android.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.collection.ArraySet;
import androidx.core.util.Pair;
import router.processor.RouteRegistry;
import router.processor.RouterConstants;
import net.fenrezo.android.common.router.intercept.AiClassHelperRoute;
import net.fenrezo.android.common.router.intercept.HandWriteRoute;
import net.fenrezo.android.common.router.intercept.HomeWorkCommitRoute;
import net.fenrezo.android.common.router.intercept.Interceptor;
import net.fenrezo.android.common.router.intercept.SpaceCircleRoute;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.webview.CommonWebViewActivity;

/**
 * 路由启动
 */
public class Router {

    private static final Router INSTANCE = new Router();

    public static Router getInstance() {
        return INSTANCE;
    }

    /**
     * Key for the extra or argument that holds the decoded query map; RouterUtils reads it back
     * with the same key.
     */
    static final String QUERY_PARAMS_KEY = "QUERY_PARAMS";

    /**
     * Maps route keys such as "main/indexPage" to target classes; the generated providers in
     * registerRoutes fill it.
     */
    private final HashMap<String, Class<?>> routes = new HashMap<>();

    /**
     * Interceptors get the first chance at every start request; the constructor installs four.
     */
    private final Set<Interceptor> interceptors = new ArraySet<>();

    public Router() {
        addInterceptor(new HandWriteRoute());
        addInterceptor(new SpaceCircleRoute());
        addInterceptor(new HomeWorkCommitRoute());
        addInterceptor(new AiClassHelperRoute());
    }

    public void clearRoutes() {
        routes.clear();
    }

    /**
     * Exact, case-sensitive lookup, unlike findRouteClass, which ignores case.
     */
    public Class getRouteClass(String path) {
        return routes.get(path);
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public Set<Interceptor> getInterceptors() {
        return interceptors;
    }

    private Class findRouteClass(Uri uri) {
        String authority = "";
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            authority = uri.getAuthority();
        }
        List<String> paths = uri.getPathSegments();
        for (String each : paths) {
            authority = authority + "/" + each;
        }
        if (authority.length() > 0 && authority.charAt(0) == '/') {
            authority = authority.substring(1);
        }
        for (Iterator<String> it = routes.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            if (authority.equalsIgnoreCase(key)) {
                return routes.get(key);
            }
        }
        return null;
    }

    //activity路由启动
    @SuppressWarnings("deprecation")
    boolean startActivity(Activity from, String path, int requestCode, boolean showUpdateHint, boolean encodeBase64) {
        Pair<Intent, Class> pair = resolve(from, path, encodeBase64);
        Intent intent = resolveIntent(from, path, pair, showUpdateHint);
        if (intent == null) {
            return false;
        }
        // A request code of -1 (the RouteRequest default) or any other negative value starts the
        // activity without expecting a result.
        if (requestCode < 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
        return true;
    }

    //fragment路由启动
    @SuppressWarnings("deprecation")
    boolean startActivity(Fragment from, String path, int requestCode, boolean showUpdateHint, boolean encodeBase64) {
        Pair<Intent, Class> pair = resolve(from.getContext(), path, encodeBase64);
        Intent intent = resolveIntent(from.getContext(), path, pair, showUpdateHint);
        if (intent == null) {
            return false;
        }
        if (requestCode < 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
        return true;
    }

    //context 路由启动
    @SuppressWarnings("deprecation")
    boolean startActivity(Context from, String path, boolean showUpdateHint, boolean encodeBase64) {
        Pair<Intent, Class> pair = resolve(from, path, encodeBase64);
        Intent intent = resolveIntent(from, path, pair, showUpdateHint);
        if (intent == null) {
            return false;
        }
        // A Context that is not an activity has no task of its own, so Android requires the
        // new-task flag to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
        return true;
    }

    /**
     * Returns the intent to start, or null when an interceptor handled the path or nothing
     * resolved. Interceptors run whether or not resolution succeeded; on failure they receive a
     * null intent and class. If one claims the path, the caller reports false and no hint is
     * shown.
     */
    private Intent resolveIntent(Context context, String path, Pair<Intent, Class> pair, boolean showUpdateHint) {
        Intent intent;
        Class routeClass;
        if (pair != null) {
            intent = pair.first;
            routeClass = pair.second;
        } else {
            intent = null;
            routeClass = null;
        }
        if (tryInterceptors(context, path, intent, routeClass)) {
            return null;
        } else if (intent == null) {
            showUpgradeHint(context, showUpdateHint);
            return null;
        }
        return pair.first;
    }

    //创建fragment/data from url
    public Fragment createFragment(Context context, String path, boolean encodeBase64) {
        Pair<Intent, Class> pair = resolve(context, path, encodeBase64);
        // Rejects unresolved paths and non-fragment classes; an http or https path resolves to the
        // web view activity, so it also gives null here.
        if (pair == null || !Fragment.class.isAssignableFrom(pair.second)) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; any reflection failure is printed and gives
            // null.
            Object object = pair.second.newInstance();
            if (object instanceof Fragment) {
                Bundle bundle = new Bundle();
                // Only the query map is copied into the arguments, under the same key, so
                // fragments read it the way activities read it from their intent.
                bundle.putSerializable(QUERY_PARAMS_KEY, pair.first.getSerializableExtra(QUERY_PARAMS_KEY));
                ((Fragment) object).setArguments(bundle);
                return (Fragment) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    private void showUpgradeHint(Context context, boolean show) {
        if (!show) {
            return;
        }
        // Without an upgrade screen only a toast is shown; otherwise the update prompt activity is
        // launched.
        if (ActivityUtil.getUpgradeActivity(context) == null) {
            ToastUtils.show("当前版本不支持此功能，请至“我”栏目升级新版本");
        } else {
            AppUpdateAskActivity.launch(context);
        }
    }

    private boolean tryInterceptors(Context context, String path, Intent intent, Class routeClass) {
        boolean intercepted = false;
        // Stops at the first interceptor that claims the request, in the set's iteration order.
        for (Interceptor each : interceptors) {
            if (each.intercept(context, path, intent, routeClass)) {
                intercepted = true;
                break;
            }
        }
        return intercepted;
    }

    private boolean isHttpUri(Uri uri) {
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        String lowerCaseScheme = scheme.toLowerCase();
        return TextUtils.equals(lowerCaseScheme, "http")
                || TextUtils.equals(lowerCaseScheme, "https");
    }

    public boolean canRoute(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Uri uri = Uri.parse(path);
        return findRouteClass(uri) != null;
    }

    //真正的解析
    public Pair<Intent, Class> resolve(Context context, String path, boolean encodeBase64) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        // Web links skip the route table and open in the web view with the whole original path,
        // query included.
        if (isHttpUri(uri)) {
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("PARAM_URL", path);
            return Pair.create(intent, CommonWebViewActivity.class);
        }
        Class routeClass = findRouteClass(uri);
        if (routeClass == null) {
            return null;
        }
        Intent intent = new Intent(context, routeClass);
        Set<String> paramNames = uri.getQueryParameterNames();
        // Initial capacity is at least 1, so an empty query still gets a valid map.
        int size = CollectionUtil2.isEmpty(paramNames) ? 1 : paramNames.size();
        HashMap<String, String> queryPairs = new HashMap<>(size);
        for (String paramName : paramNames) {
            String paramValue = uri.getQueryParameter(paramName);
            // Values are decoded only when RouteRequest encoded them, so paths that already carry
            // plain values, such as aliases, are read unchanged.
            if (encodeBase64) {
                paramValue = TextFormatUtils.decodeBase64(paramValue);
            }
            queryPairs.put(paramName, paramValue);
        }
        // A placeholder entry keeps the extra map from being empty when the path has no query.
        if (queryPairs.isEmpty()) {
            queryPairs.put("XL_NOTIFY_PARAM_PLACE_HOLDER", "1");
        }
        intent.putExtra(QUERY_PARAMS_KEY, queryPairs);
        return Pair.create(intent, routeClass);
    }

    /**
     * Each entry names a module; its generated provider class is found by name and copies its
     * routes into the table. A module whose provider cannot be loaded or created is logged and
     * skipped, and routes added before it stay in place.
     */
    public void registerRoutes(String... appImports) {
        for (String appImport : appImports) {
            try {
                String providerClass = RouterConstants.providerQualifiedName(appImport);
                RouteRegistry provider = (RouteRegistry) Class.forName(providerClass).newInstance();
                provider.handleRoute(routes);
            } catch (Exception e) {
                Log.d("测试", "路由编译:" + appImport + " 被跳过，可能没被工程引用，或者该工程没有注解Activity");
            }
        }
    }
}
