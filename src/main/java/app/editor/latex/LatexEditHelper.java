/*
 * Extracts and rewrites LaTeX data carried in HTML img tags, and routes handwriting input to edit
 * texts marked as LaTeX-only. The static helpers use regular expressions to find the XLLatex
 * attribute, strip bracketed labels, or add color commands after image addresses. toPlainText,
 * getLatexText and getLatexOrOriginal all build on getLatexContent, which builds on
 * extractLatexAttr. The instance side works with one fragment: applyOnlyLatexFlags hands this
 * helper to the flagged widgets, onClick starts the handwriting screen and remembers the tapped
 * widget, and the host must forward onActivityResult so the result is inserted into that widget.
 */
package app.editor.latex;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.ui.question.QuestionHelper;

/**
 * 1该类用于展示latex图片时收集MagicLatexEditText，然后设置latex标识到MagicLatexEditText
 * 2负责统一的latex图片的点击事件
 * 3各种latex图片相关的转换
 */
public class LatexEditHelper implements View.OnClickListener {

    /**
     * Attribute name that marks an img tag as carrying LaTeX; containsLatex tests for it only as a
     * plain substring.
     */
    public static final String LATEX_TAG = "XLLatex";
    /**
     * Color commands that start with a space; applyColorTag either inserts them or swaps them in.
     */
    public static final String RED_COLOR_TAG = " \\color{red}";
    public static final String GREEN_COLOR_TAG = " \\color{green}";

    private Fragment fragment;
    /**
     * Edit text whose handwriting request is in flight. onClick sets it and onActivityResult reads
     * it without clearing it.
     */
    private MagicLatexEditText mPendingMagicEditText;

    /**
     * onActivityResult filters on this value alone, so other requests the fragment makes must use
     * different codes.
     */
    private static final int REQUEST_LATEX_EDIT = 120;

    public LatexEditHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * list must be non-null; null or empty elements pass through toPlainText unchanged.
     */
    public static List<String> toPlainTextList(List<String> list) {
        List<String> result = new ArrayList<>(list.size());
        for (String str : list) {
            result.add(toPlainText(str));
        }

        return result;
    }

    /**
     * Example: <img src="a.png" XLLatex="[LaTeX]x^2"> gives [LaTeX]x^2, or x^2 when keepLatexLabel
     * is false. An empty src is returned as is, and a src with no matching tag gives an empty
     * string.
     */
    public static String getLatexContent(String src, boolean keepLatexLabel) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        String latex = extractLatexAttr(src);
        if (latex == null) {
            return "";
        }
        if (!keepLatexLabel) {
            latex = latex.replaceAll("\\[.*?LaTeX.*?\\]", "");
        }

        return latex;
    }

    public static String getLatexText(String src, boolean keepLatexLabel) {
        String latex = getLatexContent(src, keepLatexLabel);
        if (TextUtils.isEmpty(latex)) {
            return latex;
        }
        return TextFormatUtils.removeWhitespace(latex);
    }

    /**
     * Because this is a substring test, the tag name counts anywhere in the text, whether inside
     * an img tag or not.
     */
    public static boolean containsLatex(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        return src.contains(LATEX_TAG);
    }

    /**
     * 获得html中第一个图片的src
     */
    public static String getFirstImageSrc(String src) {
        // Returns an empty string rather than null when there is no image, and applyColorTag
        // relies on that.
        List<String> srcList = SpanUtils.extractAttributeValues(src, "img", "src");
        if (CollectionUtil2.isEmpty(srcList)) {
            return "";
        }
        return srcList.get(0);
    }

    public static String extractLatexAttr(String img) {
        if (TextUtils.isEmpty(img)) {
            return "";
        }

        // The pattern needs whitespace before the attribute name and no spaces around the equals
        // sign. The value stops at the first quote of either kind. Because dot does not match line
        // breaks, a tag split over several lines is not found.
        Pattern imagePattern = Pattern.compile("<img.*?\\s" + LATEX_TAG + "=['\"](.*?)['\"](.*?)>");
        Matcher matcher = imagePattern.matcher(img);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // Null here means no match, unlike the empty string returned for empty input;
        // getLatexContent turns this null into an empty string.
        return null;
    }

    /**
     * editText点击事件
     */
    @Override
    public void onClick(View v) {
        if (v instanceof MagicLatexEditText) {
            MagicLatexEditText editText = (MagicLatexEditText) v;
            // Only widgets flagged by applyOnlyLatexFlags open the handwriting screen. The widget
            // is remembered as the target, and a later click replaces it.
            if (editText.isOnlyLatex()) {
                RouterUtils.request("handWrite/handWrite")
                        .setRequestCode(REQUEST_LATEX_EDIT)
                        .start(fragment);

                mPendingMagicEditText = editText;
            }
        }
    }

    public static String toPlainText(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        // If the tag is present but no img matches extractLatexAttr's pattern, the result is an
        // empty string rather than src.
        if (containsLatex(src)) {
            return getLatexContent(src, true);
        } else {
            return src;
        }
    }

    public static List<String> findLatexImgTags(String html) {
        List<String> imgTags = new ArrayList<>();
        // Matches img tags whose src and XLLatex attributes appear next to each other in either
        // order, with only whitespace between them. Either name may also appear twice, and values
        // that are empty or contain a quote fail the match.
        Pattern pattern = Pattern.compile("<img[^>]+(src|" + LATEX_TAG + ")\\s*=\\s*['\"]([^'\"]+)['\"]\\s*(src|" + LATEX_TAG + ")\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        Matcher matcher = pattern.matcher(html);

        while (matcher.find()) {
            String imgTag = matcher.group();
            imgTags.add(imgTag);
        }

        return imgTags;
    }

    public static String getGreenLatexHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        String result;
        if (containsLatex(html)) {
            //图文混排
            result = applyColorTag(html, GREEN_COLOR_TAG);
        } else {
            result = QuestionHelper.wrapCorrectText(html);
        }
        return result;
    }

    public static String getLatexOrOriginal(String html, boolean keepLatexLabel) {
        // Falls back to html whenever the content is empty, including when no tag matches.
        String latex = getLatexContent(html, keepLatexLabel);
        return !TextUtils.isEmpty(latex) ? latex : html;
    }

    /**
     * 为图片地址添加颜色标记
     * 已包含\color时替换原有颜色，否则在每个"?\png"之后插入colorTag
     */
    public static String applyColorTag(String html, String colorTag) {
        String firstSrc = getFirstImageSrc(html);
        // Only the first image's src decides the branch; with no image, its empty src leads to the
        // insertion path.
        if (firstSrc.contains("\\color")) {
            // quoteReplacement keeps the backslash in colorTag literal, since replaceAll would
            // otherwise consume it as an escape. Every \color{...} in the whole html is replaced,
            // not only the one in the first image.
            return html.replaceAll("\\\\color\\{(.*?)\\}", Matcher.quoteReplacement(colorTag));
        }
        StringBuilder builder = new StringBuilder(html);
        int from = 0;
        while (true) {
            int index = builder.indexOf("?\\png", from);
            if (index < 0) {
                break;
            }
            // Searching from index + 1 skips the match just found, and the inserted tag contains
            // no ?\png, so it is never matched again. Example: a?\png with GREEN_COLOR_TAG becomes
            // a?\png \color{green}.
            from = index + 1;
            int insertIndex = index + "?\\png".length();
            builder.insert(insertIndex, colorTag);
        }
        return builder.toString();
    }

    /**
     * Both maps share their keys. A key's widget gets only-LaTeX mode when its type is exactly "G"
     * and has it switched off otherwise. Values must be non-null, and keys without a widget are
     * skipped.
     */
    public void applyOnlyLatexFlags(HashMap<String, String> typeMaps, HashMap<String, MagicLatexEditText> onlyLatexWidgetMap) {
        if (CollectionUtil2.isEmpty(onlyLatexWidgetMap)
                || CollectionUtil2.isEmpty(typeMaps)) {
            return;
        }
        Set<Map.Entry<String, String>> entrySet = typeMaps.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();

            MagicLatexEditText magicEditText = onlyLatexWidgetMap.get(key);
            if (magicEditText != null) {
                magicEditText.setOnlyLatex(value.equals("G"), this);
            }
        }
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == REQUEST_LATEX_EDIT && resultCode == Activity.RESULT_OK) {
            if (mPendingMagicEditText != null) {
                // restoreText runs before the insert; data must be non-null whenever the result is
                // OK.
                mPendingMagicEditText.restoreText();

                String latexText = data.getStringExtra("LATEX_IMG");
                String latexFormula = data.getStringExtra("LATEX_FORMULA");
                mPendingMagicEditText.insertImage(latexText, latexFormula);
            }
        }
    }
}
