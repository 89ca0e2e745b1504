package net.fenrezo.android.extension.aiclass.cache;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // 3153600000 seconds is 100 × 365 × 86400, about a century, so stored responses never go
        // stale in practice.
        return chain.proceed(chain.request())
                .newBuilder()
                .removeHeader("pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "max-age=3153600000")
                .build();
    }
}
