/*
 * Builds styled text for TextViews in two forms. The first is HTML markup strings using font
 * color, strong, big, small and sup, which toHtmlText and setHtmlText turn into spans via
 * TextDecorator and Html.fromHtml. The second builds span-based CharSequences directly: size and
 * color spans over a middle segment, IconSpan images placed on padding spaces, and a colored first
 * keyword match. Two regex helpers collect matches from strings.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import app.modules.shared.common.richtext.IconSpan;
import app.textformat.TextDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    /**
     * Compiles the regex on every call and collects the chosen group of each match in order; a
     * group that took no part in a match adds null.
     */
    public static List<String> findAllGroups(String str, String regex, int group) {
        List<String> grappedList = new ArrayList<>(8);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            grappedList.add(matcher.group(group));
        }

        return grappedList;
    }

    public static List<String> extractAttributeValues(String original, String tagName, String attributeName) {
        List<String> grappedList = new ArrayList<>();
        // Tag and attribute names go into the pattern unescaped, so regex characters in them keep
        // their meaning. Group 1 is the shortest text after the opening quote up to the next quote
        // of either kind. Example: tag img and attribute src on <img class="a" src='x.png'> yield
        // x.png.
        String regex = "<" + tagName + "[^<>]*?\\s" + attributeName + "=['\"](.*?)['\"](.*?)>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(original);
        while (matcher.find()) {
            grappedList.add(matcher.group(1));
        }

        return grappedList;
    }

    public static String wrapBoldColor(String content, String colorRgb) {
        // Empty content or color returns content unchanged, null included.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(colorRgb)) {
            return content;
        }
        return String.format("<font color='%s'><strong>%s</strong></font>", colorRgb, content);
    }

    public static String asRedText(String content) {
        return applyColor(content, "#FF5647");
    }

    public static String asGreenText(String content) {
        return applyColor(content, "#23c865");
    }

    public static String applyColor(String content, String colorRgb) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(colorRgb)) {
            return content;
        }
        return String.format("<font color='%s'>%s</font>", colorRgb, content);
    }

    public static String applyColorBig(String content, String colorRgb) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(colorRgb)) {
            return content;
        }
        return String.format("<font color='%s'><big>%s</big></font>", colorRgb, content);
    }


    public static void setTextWithPlusSup(TextView textView, String content) {
        setHtmlText(textView, appendPlusSup(content));
    }

    public static String appendPlusSup(String text) {
        // A null text is formatted as the word null.
        return String.format("%s<sup>+<sup/>", text);
    }


    /**
     * Empty input gives an empty string; if TextDecorator throws, the undecorated text is parsed
     * instead.
     */
    public static CharSequence toHtmlText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            text = TextDecorator.decorateText(text);
        } catch (Exception ignored) {

        }

        return Html.fromHtml(text);
    }

    /**
     * Styling applies only when text is non-empty, color is non-zero and size is positive;
     * otherwise the three parts are simply concatenated. Example: prefix "Total ", text "12" and
     * suffix " items" put both spans on indexes 6 to 8. AbsoluteSizeSpan with this constructor
     * takes pixels.
     */
    public static CharSequence buildSpannedText(String prefix, String text, @ColorInt int newColor, int newSize, String suffix) {
        if (!TextUtils.isEmpty(text) && newColor != 0 && newSize > 0) {
            SpannableStringBuilder totalSSB = new SpannableStringBuilder(prefix + text + suffix);
            int start = prefix.length();
            int endIndex = prefix.length() + text.length();
            totalSSB.setSpan(new AbsoluteSizeSpan(newSize), start, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            totalSSB.setSpan(new ForegroundColorSpan(newColor), start, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return totalSSB;
        }

        return prefix + text + suffix;
    }

    public static void setHtmlText(TextView tv, String content) {
        if (tv == null) {
            return;
        }

        CharSequence charSequence = toHtmlText(content);
        // An empty parse result clears the view's text.
        if (TextUtils.isEmpty(charSequence)) {
            tv.setText("");
        } else {
            tv.setText(charSequence);
        }
    }

    public static CharSequence buildColoredSpan(String prefix, String text, @ColorInt int newColor, int newSize) {
        return buildSpannedText(prefix, text, newColor, newSize, "");
    }

    public static CharSequence buildSuffixSpan(String suffix, String text, @ColorInt int newColor, int newSize) {
        return buildSpannedText("", text, newColor, newSize, suffix);
    }

    public static CharSequence buildSmallSpan(String prefix, String small, String colorStr) {
        // Prefix, color and small text go into the markup unescaped.
        String source = String.format("%s<font color='%s'><small>%s</small></font>", prefix, colorStr, small);
        return toHtmlText(source);
    }

    public static CharSequence appendIconSpan(String content, Context context, @DrawableRes int iconId) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Two spaces are appended and the icon covers only the last one, so the first space
        // separates the text from the icon.
        SpannableString spannableString = new SpannableString(content + "  ");
        IconSpan iconSpan = new IconSpan(context, iconId);
        spannableString.setSpan(iconSpan, spannableString.length() - 1, spannableString.length(), 1);
        return spannableString;
    }

    public static CharSequence buildIconSpan(String content, Context context, @DrawableRes int iconId, int gravity) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        IconSpan iconSpan = new IconSpan(context, iconId);

        SpannableString spannableString;
        // Left gravity puts the icon on the first of two leading spaces; every other value behaves
        // like right.
        switch (gravity) {
            case Gravity.LEFT:
                spannableString = new SpannableString("  " + content);
                spannableString.setSpan(iconSpan, 0, 1, 1);
                break;
            case Gravity.RIGHT:
            default:
                spannableString = new SpannableString(content + "  ");
                spannableString.setSpan(iconSpan, spannableString.length() - 1, spannableString.length(), 1);
                break;
        }

        return spannableString;
    }

    /**
     * Only the first match is colored, and source comes back unchanged when either input is empty
     * or there is no match. With ignoreCase the search runs on lowercased copies, while the span
     * is set on the original source. Example: "Hello World" with "world" gives index 6 and a span
     * from 6 to 11.
     */
    public static CharSequence highlightKeyword(CharSequence source,
                                                String keyword,
                                                @ColorInt int color,
                                                boolean ignoreCase) {

        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(keyword)) {
            return source;
        }

        String sourceStr = source.toString();
        String keyStr = keyword;
        if (ignoreCase) {
            sourceStr = sourceStr.toLowerCase();
            keyStr = keyword.toLowerCase();
        }

        int index = sourceStr.indexOf(keyStr);
        if (index < 0) {
            return source;
        }

        SpannableString spannableString = new SpannableString(source);
        spannableString.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * True gives green markup, false gives red.
     */
    public static String markText(String text, boolean mark) {
        if (mark) {
            return asGreenText(text);
        }

        return asRedText(text);
    }
}
