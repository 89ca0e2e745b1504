/*
 * A single shared instance, created when the class loads, that passes calls to one CacheWebClient,
 * so every caller uses the same OkHttp client and disk cache.
 */
package net.fenrezo.android.extension.aiclass.cache;

import android.webkit.WebResourceResponse;

import java.util.List;

public class WebCacheManager {
    private CacheWebClient webCache;

    private static final WebCacheManager INSTANCE = new WebCacheManager();

    private WebCacheManager() {
        webCache = new CacheWebClient();
    }

    public static WebCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The userAgent is sent as the User-Agent header, with the url itself as the Referer.
     */
    public WebResourceResponse getResource(String url, String userAgent) {
        return webCache.getResource(url, userAgent);
    }

    public void prefetch(List<String> urls, String refer) {
        webCache.prefetch(urls, refer);
    }
}
