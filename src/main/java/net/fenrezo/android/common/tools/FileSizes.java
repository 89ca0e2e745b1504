/*
 * Turns numeric text into a long, int or float without throwing, and rounds and formats numbers
 * for display. parseLong is the base. parseInt narrows its result, and every named wrapper passes
 * straight to parseLong, parseInt or parseFloat, so all of them handle bad input the same way.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers read from server and storage strings: sizes, durations, timestamps, type codes. Text
 * that is null, empty or not a number gives 0; a decimal is cut to its whole part.
 */
public class FileSizes {

    private static final long TEN_THOUSAND = 10000;

    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        text = text.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // Reached for decimals and exponents. "12.7" gives 12, "-3.9" gives -3 and "1e3"
                // gives 1000, as the cast cuts toward zero. A number past the long range gives
                // Long.MAX_VALUE or Long.MIN_VALUE, since this cast saturates.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static int parseInt(String text) {
        // The cast keeps the low 32 bits of the long: "4294967297" gives 1.
        return (int) parseLong(text);
    }

    public static float parseFloat(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static int parse(String text) {
        return parseInt(text);
    }

    public static int parseValue(String text) {
        return parseInt(text);
    }

    public static int parseType(String type) {
        return parseInt(type);
    }

    public static int parseCode(String code) {
        return parseInt(code);
    }

    public static int parseStatus(String status) {
        return parseInt(status);
    }

    public static int parseGradeNum(String grade) {
        return parseInt(grade);
    }

    public static int normalizeType(String typeCode) {
        return parseInt(typeCode);
    }

    public static int formatFileType(String typeCode) {
        return parseInt(typeCode);
    }

    public static int toFeedBackType(String code) {
        return parseInt(code);
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static int parseSize(String size) {
        return parseInt(size);
    }

    public static long toLongSize(String size) {
        return parseLong(size);
    }

    public static long toDisplaySize(String size) {
        return parseLong(size);
    }

    public static long parseNumber(String text) {
        return parseLong(text);
    }

    public static long parseTimestamp(String timestamp) {
        return parseLong(timestamp);
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }

    /** A numeric media id as is; any other id by its hash. */
    public static int computeMediaId(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            // Any text that is not an int, including a number past the int range, becomes its
            // String hash. Such ids are stable from run to run, but two ids may share a value.
            return id.hashCode();
        }
    }

    /** Half-up rounding to the given number of decimals: round(12.5f, 0) gives 13. */
    public static double round(double value, int scale) {
        // Double.toString gives the shortest decimal text of the value, so 2.675 is rounded as
        // written and gives 2.68 at two decimals. new BigDecimal(double) would see the binary
        // value just below it and give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Whole numbers of ten thousand and more in 万 with one decimal: "12345" gives "1.2万". */
    public static String format(String number) {
        long value = parseLong(number);
        if (Math.abs(value) < TEN_THOUSAND) {
            return String.valueOf(value);
        }
        // Traced: 1234567 / 10000 = 123.4567, rounded to 123.5, gives "123.5万". The rounded text
        // passes through StringUtils.stripTrailingZeros before 万 is added.
        return StringUtils.stripTrailingZeros(String.valueOf(round(value / (double) TEN_THOUSAND, 1))) + "万";
    }
}
