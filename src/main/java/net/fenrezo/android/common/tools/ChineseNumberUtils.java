/*
 * Converts non-negative ints to Chinese numerals and offers small helpers for summing decimals and
 * rounding up to a multiple of ten. toChinese splits the number into four-digit sections from the
 * lowest up, converts each with convertSection, adds the section unit and inserts a single zero
 * digit where a gap separates two sections. toChineseWithoutLeadingOne post-processes the output
 * of toChinese.
 */
package net.fenrezo.android.common.tools;

import androidx.annotation.IntRange;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ChineseNumberUtils {
    private static String[] chineseDigits = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private static char[] chineseDigitChars = new char[]{'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    private static String[] sectionUnits = new String[]{"", "万", "亿", "万亿"};

    private static String[] smallUnits = new String[]{"", "十", "百", "千"};

    /**
     * Maps each digit character to its value and the three small unit characters to 10, 100 and
     * 1000.
     */
    private static HashMap<Character, Integer> digitValues = new HashMap<>();

    static {
        for (int i = 0; i < chineseDigits.length; i++) {
            digitValues.put(chineseDigitChars[i], i);
        }
        digitValues.put('十', 10);
        digitValues.put('百', 100);
        digitValues.put('千', 1000);
    }

    /**
     * Reads digits from the lowest up, prepending digit plus place unit; the zero flag starts
     * true, so trailing zeros are dropped, and consecutive zeros collapse into one. Example 1050:
     * 0 skipped, 5 gives "五十", 0 gives "零五十", 1 gives "一千零五十".
     */
    private static String convertSection(int value, String result) {
        int smallUnitIndex = 0;
        boolean zero = true; // 段前面是否有零标记
        while (value > 0) {
            int digit = value % 10;
            if (digit == 0) { // 取到的数字为零
                if (!zero) {   // 之前的值不是零
                    zero = true; // 做个零标记
                    result = chineseDigits[digit] + result; // 在开始添加零
                }
            } else {  // 取到的数字不是零
                zero = false; // 去掉零标记
                String smallunit = smallUnits[smallUnitIndex]; // 取出小单位
                result = chineseDigits[digit] + smallunit + result; // 组合成字符
            }
            smallUnitIndex++; // 小单位变大
            value = value / 10; // 去掉个位
        }
        return result;
    }

    public static String toChinese(int number) {
        if (number == 0) {
            return "零";
        }
        String result = "";

        int sectionResultIndex = 0;   // 大单位（四位）的方式处理
        boolean isBeforeAppendZero = false;// 段前面是否有零标记

        // Negative input never enters this loop and yields an empty string.
        while (number > 0) { // 开始处理
            int section = number % 10000;         // 取低四个数字
            if (isBeforeAppendZero) {      // 添加零
                result = chineseDigits[0] + result;
            }

            String sectionResult = convertSection(section, "");
            if (section != 0) {               // 取到的值不是零
                sectionResult += sectionUnits[sectionResultIndex];
            } else { // 取到的值是零
                // A zero section adds no unit and no text, so 100000005 produces no "万" for its
                // empty middle section.
                sectionResult = sectionUnits[0] + sectionResult;
            }
            result = sectionResult + result;

            // A nonzero section below 1000 lacks a leading digit, so a zero is prepended at the
            // start of the next pass before the higher section's text. Example 10005: "五" first,
            // then "零", then "一万", giving "一万零五".
            isBeforeAppendZero = section < 1000 && section > 0;
            number = number / 10000; // 去掉低四位
            sectionResultIndex++; // 下个大单位
        }
        return result;
    }

    /**
     * Drops the leading one only for output beginning with "一十": 15 becomes "十五" and 10 becomes
     * "十", while 115 stays as is.
     */
    public static String toChineseWithoutLeadingOne(int number) {
        String s = toChinese(number);
        return s.startsWith("一十") ? s.substring(1) : s;
    }

    /**
     * Adds the values in order and rounds half up to scale; for example 1.005 and 2 at scale 2
     * give "3.01". A null or empty list gives an empty string.
     */
    public static String sumToString(List<BigDecimal> nums, int scale) {
        if (nums == null || nums.size() < 1) {
            return "";
        }

        BigDecimal sum = nums.get(0);

        int i = 1;
        while (i < nums.size()) {
            sum = sum.add(nums.get(i));
            i++;
        }

        return sum.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    //在 [0,) 范围内，向上取整到个位是 0的数值
    public static int roundUpToTen(@IntRange(from = 0) int max) {
        // Example: 23 has tail 3 and becomes 23 + 7 = 30, while 20 is returned unchanged.
        int tail = max % 10;
        if (tail == 0) {
            return max;
        }
        return max + (10 - tail);
    }
}
