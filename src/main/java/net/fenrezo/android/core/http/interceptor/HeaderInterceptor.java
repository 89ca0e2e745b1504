/*
 * Adds a shared set of headers to every outgoing OkHttp request. The defaults cover connection,
 * platform, device model, system and app version, and network type, and they are read once at
 * construction. Later changes, such as a new network type, therefore show up only if the header is
 * set again. Callers may add or remove entries at any time. The map is synchronized, and intercept
 * holds its lock while copying entries, so edits from other threads do not break the iteration.
 */
package net.fenrezo.android.core.http.interceptor;

import android.os.Build;

import app.util.CommonUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.core.http.HttpLogger;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    public HeaderInterceptor() {
        this.headers = createDefaultHeaders();
    }

    private Map<String, String> createDefaultHeaders() {
        Map<String, String> defaultHeaders = new HashMap<>();
        defaultHeaders.put("Connection", "keep-alive");
        defaultHeaders.put("platform", CommonUtils.getScreenType());
        defaultHeaders.put("phoneModel", HttpLogger.encodeValue(Build.MODEL));
        defaultHeaders.put("systemVersion", Build.VERSION.RELEASE);
        defaultHeaders.put("appVersion", CommonUtils.getVersionName());
        defaultHeaders.put("networkType", CommonUtils.getNetworkType());
        // The wrapper makes single puts and removes atomic; iterating over the map still needs the
        // manual lock taken in intercept.
        return Collections.synchronizedMap(defaultHeaders);
    }

    public void addHeader(String key, String value) {
        if (headers != null) {
            headers.put(key, value);
        }
    }

    public void addHeaders(final Map<String, String> externalHeaders) {
        if (externalHeaders != null) {
            headers.putAll(externalHeaders);
        }
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it apply to later requests.
        return headers;
    }

    public void removeHeader(String key) {
        if (headers != null) {
            headers.remove(key);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // When every header has been removed, the request passes through untouched instead of
        // being rebuilt.
        if (headers == null || headers.size() == 0) {
            return chain.proceed(request);
        }

        Request.Builder builder = request.newBuilder();
        synchronized (headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends, so a name already on the request ends up with two values
                // instead of being replaced.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        request = builder.build();
        return chain.proceed(request);
    }
}
