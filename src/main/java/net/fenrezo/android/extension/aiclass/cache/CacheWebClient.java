/*
 * Serves web resources through an OkHttp client with a disk cache, so a WebView can be answered
 * from cached copies. fetch checks UrlFilter.isCacheable and runs a blocking call. getResource
 * wraps that result in a WebResourceResponse whose MIME type is guessed from the url extension.
 * prefetch runs fetch on a background executor to fill the cache. The offline flag is checked only
 * on the getResource path, not in fetch or prefetch.
 */
package net.fenrezo.android.extension.aiclass.cache;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import app.file.FileTypeUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ErrorReporter;

public class CacheWebClient {
    private static final long CACHE_SIZE_BYTES = 500L * 1024 * 1024;    // 500M
    private static final long TIMEOUT_SECONDS = 99;

    private OkHttpClient client;

    private boolean offline;

    public CacheWebClient() {
        String path = FileCacheUtils.getDirPath(FileType.Cache, "webCache");
        // Disk cache of up to 500 MiB in the app's webCache directory.
        Cache cache = new Cache(new File(path), CACHE_SIZE_BYTES);

        client = new OkHttpClient()
                .newBuilder()
                .cache(cache)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addNetworkInterceptor(new CacheControlInterceptor())
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    private Request.Builder buildRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (!CollectionUtil2.isEmpty(headers)) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }

        return builder;
    }

    private WebResourceResponse loadResponse(String url, Map<String, String> headers) {
        // In offline mode this returns null before any cache or network lookup.
        if (offline)
            return null;

        try {
            Response response = fetch(url, headers);
            if (response != null && response.body() != null) {

                // The MIME type comes from the url extension, not from the response Content-Type,
                // and the encoding is passed as an empty string.
                String ext = FileTypeUtils.getExtension(url);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                WebResourceResponse wrr = new WebResourceResponse(mimeType, "", response.body().byteStream());

                // Status, reason and headers can only be set on API 21 and later; older versions
                // keep the defaults of WebResourceResponse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String reason = response.message();
                    // An empty reason phrase is replaced with "OK" because
                    // setStatusCodeAndReasonPhrase rejects an empty phrase.
                    if (TextUtils.isEmpty(reason)) {
                        reason = "OK";
                    }

                    wrr.setStatusCodeAndReasonPhrase(response.code(), reason);
                    // Multi-valued headers are flattened to one string per name, because
                    // WebResourceResponse takes a single value for each header.
                    wrr.setResponseHeaders(UrlFilter.joinHeaderValues(response.headers().toMultimap()));
                }

                return wrr;
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取资源的WebResourceResponse
     *
     * @param url   资源地址
     * @param refer User-Agent
     */
    public WebResourceResponse getResource(String url, String refer) {
        Map<String, String> headers = new HashMap<>();
        // The Referer is set to the resource's own url, and the refer argument is sent as
        // User-Agent.
        headers.put("Referer", url);
        headers.put("User-Agent", refer);
        return loadResponse(url, headers);
    }

    /**
     * 离线模式下不返回资源
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * 获取资源
     */
    public Response fetch(String url, Map<String, String> headers) {
        // Urls that cannot be cached return null without a network call, so getResource also
        // returns null for them.
        if (!UrlFilter.isCacheable(url)) {
            return null;
        }

        Response response;
        ResponseBody body;

        try {
            Request request = buildRequest(url, headers).build();
            // execute blocks until the response headers arrive.
            response = client.newCall(request).execute();

            body = response.body();
        } catch (Exception ex) {
            ErrorReporter report = ErrorReporter.getInstance();
            report.report(ex);

            return null;
        }

        // The response is handed back open, and the caller must consume or close it, as prefetch
        // does.
        return body == null ? null : response;
    }

    /**
     * 缓存资源
     */
    public void prefetch(List<String> urls, final String refer) {
        // Runs on a background executor so the caller is not blocked; the urls are fetched one
        // after another.
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", url);
                    headers.put("User-Agent", refer);

                    Response response = fetch(url, headers);
                    if (response != null) {
                        // Closing releases the response's connection.
                        response.close();
                    }
                }
            }
        });
    }
}
