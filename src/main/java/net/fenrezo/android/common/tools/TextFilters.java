/*
 * Installs an InputFilter on an EditText that rejects input containing CJK ideographs, spaces, or
 * both; the three public methods choose which.
 */
package net.fenrezo.android.common.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 注意编码过滤。
 */
public class TextFilters {

    public static void blockChinese(EditText editText) {
        addFilter(editText, false, true);
    }

    public static void blockSpaces(EditText editText) {
        addFilter(editText, true, false);
    }

    public static void blockChineseAndSpaces(EditText editText) {
        addFilter(editText, true, true);
    }

    private static void addFilter(EditText editText, final boolean controlSpace, final boolean controlChinese) {
        // The CJK range is U+4E00–U+9FA5; the space class covers the ASCII space and the
        // full-width ideographic space.
        Pattern chinesePattern = Pattern.compile("[\\u4E00-\\u9FA5]");
        Pattern spacePattern = Pattern.compile("[ 　]");

        InputFilter[] filters = {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 1) return null;
                // The whole source chunk is tested and returning "" discards all of it, so pasting
                // "ab c" with spaces blocked inserts nothing, not "abc". Returning null accepts
                // the input unchanged.
                if (controlSpace && spacePattern.matcher(source).find()) return "";

                if (controlChinese && chinesePattern.matcher(source).find()) return "";

                return null;
            }
        }};

        // setFilters replaces any filters the EditText already had, such as a length limit.
        editText.setFilters(filters);
    }
}
