/*
 * Small string helpers for truncation, lengths and byte counts, loose comparisons, joining,
 * splitting, trimming a character and trimming decimal zeros, plus copying text to the clipboard
 * with a success or failure toast. Most of them return a fixed result for null or empty input
 * instead of throwing.
 */
package net.fenrezo.android.common.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Size;

public class StringUtils {
    public static final String clipboardKey = "sample_clipboard_key";

    //截取字符串
    public static String truncate(String source, int expect) {
        // Only strings longer than expect change, and the result is then three chars longer than
        // expect: truncate("abcdefgh", 6) gives "abcdef...".
        if (!TextUtils.isEmpty(source) && source.length() > expect) {
            return source.substring(0, expect) + "...";
        }

        return source;
    }

    public static String truncateShort(String source) {
        return truncate(source, 6);
    }

    public static int safeLength(String source) {
        if (source == null) {
            return 0;
        }
        return source.length();
    }

    public static int getGbkByteLength(String source) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }

        try {
            // GBK uses two bytes per Chinese character, so "中a" counts 3; if GBK is unavailable,
            // the char count is returned instead.
            return source.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return source.length();
    }

    public static boolean isTrue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        value = value.trim();

        // After trimming, only "1" or "true" in any letter case count as true.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public static boolean equalsIgnoreBullet(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        try {
            // Both sides map the bullet U+2022 to the middle dot U+00B7 before a case-insensitive
            // compare, so the two dots are treated as equal.
            first = first.replaceAll("\u2022", "\u00b7");

            second = second.replaceAll("\u2022", "\u00b7");
            return first.equalsIgnoreCase(second);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String concat(String left, String right) {
        return joinWithSeparator(left, right, "");
    }

    public static String trimChar(String input, char c) {
        String result = input.trim();
        // Strips c and surrounding whitespace from each end in turn, so " ,a,b , " with ','
        // becomes "a,b".
        while (!result.isEmpty() && result.charAt(0) == c) {
            result = result.substring(1).trim();
        }

        while (!result.isEmpty() && result.charAt(result.length() - 1) == c) {
            result = result.substring(0, result.length() - 1).trim();
        }

        return result;
    }

    public static boolean containsText(String source, String text) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return source.contains(text);
    }


    public static void copyToClipboard(Context context, String text) {
        // Uses the fixed clipboardKey as the clip label.
        copyToClipboardWithLabel(context, clipboardKey, text);
    }

    public static void copyToClipboardWithLabel(Context context, String label, String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
            ToastUtils.showSuccess("复制成功");
        } catch (Throwable throwable) {
            ToastUtils.showError("复制失败");
        }
    }

    public static String splitPart(String source, String separator, @Size(min = 0) int index) {
        if (TextUtils.isEmpty(source) || index < 0) {
            return null;
        }

        try {
            // separator is a regular expression, and split drops trailing empty pieces, so "a,b,,"
            // with "," and index 2 gives null.
            String[] parts = source.split(separator);
            if (parts.length > index) {
                return parts[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String joinWithSeparator(String first, String second, String separator) {
        if (first == null) {
            first = "";
        }

        if (second == null) {
            second = "";
        }

        // The separator is always kept, so (null, "b", "-") gives "-b".
        return first + separator + second;
    }

    public static String charFromCode(int asciiCode) {
        // The int is cast to a 16-bit char, so 65 gives "A".
        return String.valueOf((char) asciiCode);
    }

    public static int compareSafe(String first, String second) {
        if (first == null || second == null) {
            // A null on either side compares as equal.
            return 0;
        }

        return first.compareTo(second);
    }

    // 去掉小数末尾的0：1.20 -> 1.2，1.0 -> 1
    public static String stripTrailingZeros(String text) {
        if (TextUtils.isEmpty(text)) {
            return "0";
        }

        // Only text with a dot after its first char is changed, so "100" keeps its zeros and ".50"
        // stays as it is.
        if (text.indexOf(".") > 0) {
            text = text.replaceAll("0*$", "");

            text = text.replaceAll("\\.$", "");
        }
        return text;
    }
}
