package app.security.crypto;

import net.fenrezo.android.common.tools.TextFormatUtils;

public class UrlEncryptor {

    /** The text in URL-safe Base64 of its UTF-8 bytes, so it travels in a URL or header as is. */
    public static String encryptForUrl(String text) {
        return TextFormatUtils.encodeBase64(text);
    }
}
