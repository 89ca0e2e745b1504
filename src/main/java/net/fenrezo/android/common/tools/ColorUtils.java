/*
 * Color helpers: replacing a color's alpha and parsing color strings with a fallback when the
 * string is empty or Color.parseColor rejects it. Parse errors from the input string are printed
 * and swallowed rather than thrown.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class ColorUtils {

    /**
     * The fraction is scaled to 0–255 and truncated, and the color's own alpha is discarded; for
     * example 0.5 gives alpha 127.
     */
    public static int withAlpha(@FloatRange(from = 0f, to = 1f) float normalizedAlpha, @ColorInt int color) {
        int alpha = (int) (normalizedAlpha * 255);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @ColorInt
    public static int parseColorOr(String color, @ColorInt int defaultValue) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    @ColorInt
    public static int parseColorOrResource(String color, @ColorRes int defaultRes, @NonNull Context context) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ContextCompat.getColor(context, defaultRes);
    }

    @ColorInt
    public static int parseColorWithFallback(String color, String fallback) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback is parsed outside the try, so a malformed fallback throws to the caller.
        return Color.parseColor(fallback);
    }
}
