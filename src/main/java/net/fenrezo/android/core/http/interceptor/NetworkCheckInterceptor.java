/*
 * Shows a network tip toast when the device is offline, at most once per 3000 ms window, and
 * forwards the request unchanged whether or not the device is online.
 */
package net.fenrezo.android.core.http.interceptor;

import app.util.AppContext;
import app.util.CommonUtils;
import app.toast.CustomToast;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * desc: 网络检测 最大间隔多少时间显示一次网络提示
 */
public class NetworkCheckInterceptor implements Interceptor {

    private static final long MIN_INTERVAL_MS = 3000;

    private long lastCheckTime = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The throttle check runs first and claims the window even when the network is up. For
        // example, online at t=0 and then offline at t=2000 shows nothing, while offline at t=3500
        // shows the toast.
        if (shouldShowNetworkTip() && !CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            CustomToast.builder(AppContext.getApplication()).setText("请检查网络连接~").build();
        }
        Request request = chain.request();
        return chain.proceed(request);
    }

    private boolean shouldShowNetworkTip() {
        long curTime = System.currentTimeMillis();
        // lastCheckTime starts at 0, so the first call always passes; a gap of exactly 3000 ms
        // does not, because the test is strict.
        final boolean should = curTime - lastCheckTime > MIN_INTERVAL_MS;
        if (should) {
            lastCheckTime = curTime;
        }
        return should;
    }
}
