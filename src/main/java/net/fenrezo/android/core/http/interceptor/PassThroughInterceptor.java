/*
 * Forwards each request to the rest of the chain without changes and returns the response exactly
 * as received.
 */
package net.fenrezo.android.core.http.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * desc: 该拦截器不处理，直接放行
 */
public class PassThroughInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
