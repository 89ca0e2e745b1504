/*
 * Decides which urls go through the web cache and flattens response headers for
 * WebResourceResponse. A url is cacheable only when it is non-empty, starts with "http" in any
 * case, contains none of the listed host strings and has an extension from the allowed list.
 */
package net.fenrezo.android.extension.aiclass.cache;

import android.text.TextUtils;

import app.file.FileTypeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlFilter {

    // 包含以下扩展名的资源会被缓存
    private static final List<String> cacheableExtensions = Arrays.asList(
            "html", "htm",
            "js", "css",
            "ico", "png", "jpg", "jpeg", "gif", "bmp", "svg");

    // 包含以下字串的资源不会被缓存
    private static final List<String> trustedHosts = Arrays.asList(
            "download.example");

    public static boolean isTrustedHost(String url) {
        for (String host : trustedHosts) {
            // A plain substring match anywhere in the url, so the string also matches when it
            // appears in a path or query.
            if (url.contains(host)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCacheable(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.toLowerCase();

        // data://, file://, asset: 等scheme不缓存
        if (!url.startsWith("http"))
            return false;

        // 过滤下载域名
        if (isTrustedHost(url)) {
            return false;
        }

        // 只缓存特定类型资源
        String ext = FileTypeUtils.getExtension(url);
        return cacheableExtensions.contains(ext);
    }

    /**
     * Joins each header's values with ";", so ["a","b"] becomes "a;b", and a null or empty list
     * gives "".
     */
    public static Map<String, String> joinHeaderValues(Map<String, List<String>> rawHeaders) {
        StringBuilder builder = new StringBuilder();
        Map<String, String> flattenHeaders = new HashMap<>();

        for (Map.Entry<String, List<String>> headerEntry : rawHeaders.entrySet()) {
            List<String> values = headerEntry.getValue();
            // One builder is shared across headers, so it is cleared for each entry.
            builder.delete(0, builder.length());
            if (values != null && values.size() > 0) {
                for (String value : values) {
                    builder.append(value);
                    builder.append(";");
                }
            }

            if (builder.length() > 0) {
                // Removes the separator left after the last value.
                builder.deleteCharAt(builder.length() - 1);
            }

            flattenHeaders.put(headerEntry.getKey(), builder.toString());
        }

        return flattenHeaders;
    }
}
