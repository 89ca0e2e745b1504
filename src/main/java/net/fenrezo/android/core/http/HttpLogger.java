/*
 * Static helpers for the HTTP code: debug and error logging under one tag, parameter logging, a
 * service interface check, header value encoding, and reading a response body without consuming
 * it.
 */
package net.fenrezo.android.core.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * 请求日志与请求相关的小工具
 */
public class HttpLogger {

    private static final String TAG = "ApiClient";
    public static final Charset CHARSET = Charset.forName("UTF-8");

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    static void logParams(List<RequestParam> params) {
        for (RequestParam param : params) {
            Object value = param.getValue();
            // Files are logged as their path and byte arrays as their length, so no binary content
            // reaches the log.
            logDebug(param.getName() + "=" + (value instanceof File ? ((File) value).getPath()
                    : value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
        }
    }

    /**
     * A param with no value is left out of the request.
     */
    static boolean hasValue(RequestParam param) {
        return param != null && param.getValue() != null;
    }

    static void validateServiceInterface(Class<?> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException(service.getName() + " must be an interface");
        }
    }

    /**
     * Header values must be ASCII, so other text is URL-encoded.
     */
    public static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Uses form-style encoding: "a b" becomes "a+b", and non-ASCII text becomes
            // percent-escaped UTF-8 bytes.
            return URLEncoder.encode(value, CHARSET.name());
        } catch (UnsupportedEncodingException e) {
            // The raw value is returned if the charset is reported as unsupported.
            return value;
        }
    }

    /**
     * Reads the whole body without consuming it, so the response can still be handed on.
     */
    public static String readBody(ResponseBody body) throws IOException {
        if (body == null) {
            return "";
        }
        BufferedSource source = body.source();
        // Buffers the entire body, and the clone is the copy that gets read, so the source's own
        // buffer still holds every byte for the next reader.
        source.request(Long.MAX_VALUE);
        MediaType type = body.contentType();
        // Uses the charset from the Content-Type when one is given, and UTF-8 otherwise.
        Charset charset = type == null ? CHARSET : type.charset(CHARSET);
        return source.buffer().clone().readString(charset);
    }
}
