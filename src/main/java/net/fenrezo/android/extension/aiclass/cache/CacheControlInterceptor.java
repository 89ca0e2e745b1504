package net.fenrezo.android.extension.aiclass.cache;

import j.e0;
import j.w;

import java.io.IOException;

public class CacheControlInterceptor implements w {
    @Override
    public e0 a(w.a chain) throws IOException {
        // 3153600000 seconds is 100 × 365 × 86400, about a century, so stored responses never go
        // stale in practice.
        return chain.a(chain.U())
                .C()
                .b("pragma")
                .b("Cache-Control")
                .b("Cache-Control", "max-age=3153600000")
                .a();
    }
}
