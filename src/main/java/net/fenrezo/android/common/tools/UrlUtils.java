package net.fenrezo.android.common.tools;

import android.text.TextUtils;
import android.util.Patterns;

import app.security.crypto.HexDigestUtils;

public class UrlUtils {

    /** The key under which what is derived from a local file (its digest, its upload) is kept. */
    public static String getFileCacheKey(String path) {
        return "FILE_CACHE_" + HexDigestUtils.stringDigest(path);
    }

    public static boolean isValidUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
