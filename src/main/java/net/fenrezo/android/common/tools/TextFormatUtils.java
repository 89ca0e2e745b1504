package net.fenrezo.android.common.tools;

import android.text.TextUtils;
import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class TextFormatUtils {

    private static final Pattern DOMAIN_LIKE = Pattern.compile(
            "^([a-zA-Z][a-zA-Z0-9+.-]*://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?([/?#]\\S*)?$");

    /** At most two decimals, without trailing zeros: 2.0f gives "2", 1.256f gives "1.26". */
    public static String formatFloat(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "0";
        }
        BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.signum() == 0 ? "0" : decimal.toPlainString();
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A web page title that is only an address, such as "www.example.com/a" or "http://host:80". */
    public static boolean isDomainLike(String text) {
        return !TextUtils.isEmpty(text) && DOMAIN_LIKE.matcher(text.trim()).matches();
    }

    public static boolean isHttpUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** URL-safe Base64 of the UTF-8 text, without padding or line breaks; null stays null. */
    public static String encodeBase64(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The reverse of encodeBase64, also for standard Base64; text that is not Base64 is returned unchanged. */
    public static String decodeBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            return new String(Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Removes up to max copies of c from the start: ("///a", '/', 2) gives "/a". */
    public static String trimLeadingChars(String text, char c, int max) {
        int start = 0;
        while (start < text.length() && start < max && text.charAt(start) == c) {
            start++;
        }
        return text.substring(start);
    }

    public static String removeWhitespace(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }
}
