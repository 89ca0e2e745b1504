/*
 * Turns text containing Chinese characters into uppercase pinyin initials using pinyin4j. toPinyin
 * converts a whole string, while getFirstLetter handles only the first character and falls back to
 * "#".
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static String toPinyin(String input) {
        StringBuffer buf = new StringBuffer();
        char[] chars = input.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            // Characters above 128 are replaced by the first letter of their first toneless
            // uppercase reading, or dropped when pinyin4j returns none; other characters are kept
            // as they are.
            if (chars[i] > 128) {
                try {
                    String[] strs = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                    if (strs != null) {
                        buf.append(strs[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                buf.append(chars[i]);
            }
        }
        // Removing non-word characters drops spaces and punctuation, so "Hi, 1!" becomes "Hi1".
        return buf.toString().replaceAll("\\W", "").trim();
    }

    public static String getFirstLetter(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return "#";
        }
        try {
            char c = chinese.toUpperCase().charAt(0);
            if (isUpperLetter(c)) {
                return String.valueOf(c);
            }
            // Any failure here, such as a character with no reading, is caught and yields "#".
            char firstChar = PinyinHelper.toHanyuPinyinStringArray(c)[0].toUpperCase().charAt(0);

            if (isUpperLetter(firstChar)) {
                return String.valueOf(firstChar);
            }
        } catch (Exception e) {

        }

        return "#";
    }

    private static boolean isUpperLetter(char c) {
        return c <= 'Z' && c >= 'A';
    }
}
