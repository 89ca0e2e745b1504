/*
 * Turns text that may contain simple HTML into a form for HTML display. decorateHtml walks the
 * string once, tracking whether it is inside a tag and inside a quoted attribute value. At each
 * '<', isValidTag looks ahead to decide whether a real tag starts there. Characters that are only
 * text are escaped or replaced, while tag markup and quoted values pass through as written. The
 * remaining helpers test or replace the two space characters the scanner recognises: ASCII space
 * and U+3000.
 */
package app.textformat;

import android.text.TextUtils;

import net.fenrezo.android.core.http.ErrorReporter;

public class TextDecorator {
    /**
     * Prepares plain text for HTML display. Outside tags and quoted attribute values, newlines
     * become <br/>, spaces become &nbsp;, and '<' that does not start a tag becomes &lt;. Null or
     * empty input gives "". Any exception is reported and the input is returned unchanged.
     */
    public static String decorateText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return decorateHtml(text);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(new Exception(text + " decorateText失败", e));
        }
        return text;
    }

    private static String decorateHtml(String input) {
        //双引号按单引号扫描,输出时仍取原字符
        String text = input.replace("\"", "'");
        // The replacement keeps the length, so index i in text and in input refers to the same
        // character.
        int len = text.length();
        StringBuilder output = new StringBuilder(len + 50);
        char c;
        boolean isTag = false;
        // An odd count means the scan is inside a quoted attribute value, where newlines, spaces
        // and '<' are copied unchanged.
        int quoteCount = 0;
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c == '\n') {
                if (quoteCount % 2 == 0 && !isTag) {
                    output.append("<br/>");
                } else {
                    output.append(c);
                }
                continue;
            }
            if (isSpaceChar(c)) {
                if (quoteCount % 2 == 0 && !isTag) {
                    output.append("&nbsp;");
                } else {
                    output.append(c);
                }
                continue;
            }

            boolean keepChar = true;
            //处理单引号
            if (c == '\'') {
                // An opening quote counts only right after '=' or after '=' plus one space, as in
                // href='x' or href= 'x'; an apostrophe in plain text such as it's does not start a
                // quoted value. Once inside, any quote closes it.
                if (quoteCount % 2 == 0) {
                    if (i > 0) {
                        char previousChar = text.charAt(i - 1);
                        if (previousChar == '=') {
                            quoteCount++;
                        } else {
                            if (isSpaceChar(previousChar) && i > 1 && text.charAt(i - 2) == '=') {
                                quoteCount++;
                            }
                        }
                    }
                } else {
                    quoteCount++;
                }
            }

            if (c == '<' && quoteCount % 2 == 0) {
                // A '<' as the last character skips this check, so it is kept as written and isTag
                // is unchanged.
                if (i < len - 1) {
                    // isTag stays true until a '>' outside quotes, so text inside the tag is not
                    // escaped. Example: in a<b no '>' follows, so the '<' becomes &lt;.
                    isTag = isValidTag(text.substring(i + 1));
                    if (!isTag) {
                        //非正常标签,添加到输出文字
                        output.append("&lt;");
                    }
                    keepChar = isTag;
                }
            }

            if (c == '>' && quoteCount % 2 == 0) {
                isTag = false;
            }

            if (keepChar) {
                output.append(input.charAt(i));
            }
        }

        return output.toString();
    }

    /**
     * Receives the text after a '<', which must begin with '/' or an ASCII letter. After that, the
     * first decisive character wins: another '<' rejects; a quote after '=' (optionally one space)
     * accepts; any other quote rejects; '/>' accepts; and '>' accepts for '/' tags, but for other
     * tags needs the matching closing tag later. Reaching the end without any of these rejects.
     */
    public static boolean isValidTag(String text) {
        boolean isEndTag = true;
        int len = text.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (i == 0) {
                if (c == '/') {
                    // isEndTag becomes false for text starting with '/', and such a tag is
                    // accepted at its '>' with no further check.
                    isEndTag = false;
                } else {
                    if (c < 'A') {
                        return false;
                    }
                    if (c > 'Z' && c < 'a') {
                        return false;
                    }
                    if (c > 'z') {
                        return false;
                    }
                }
            } else {
                if (c == '<') {
                    return false;
                }
                if (c == '\'') {
                    if (i > 0) {
                        char previousChar = text.charAt(i - 1);
                        if (previousChar == '=') {
                            return true;
                        }
                        //遇到空格还需考虑前一个字符
                        if (isSpaceChar(previousChar) && i > 1 && text.charAt(i - 2) == '=') {
                            return true;
                        }
                        //不存在=号情况,当做是正常的字符
                        return false;
                    }
                }
                if (c == '>') {
                    if (isEndTag) {
                        // The tag name is everything before '>', attributes included. For b>x</b>
                        // the name is b and </b> is found, but <br> with no </br> after it is
                        // rejected and escaped.
                        return containsClosingTag(text.substring(0, i), text.substring(i + 1));
                    }
                    return true;
                }
                if (c == '/') {
                    if (i < len - 1) {
                        if (text.charAt(i + 1) == '>') {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Null or empty gives false; otherwise the result is true only when every character is ASCII
     * space or U+3000.
     */
    public static boolean isBlank(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isSpaceChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsClosingTag(String tagName, String text) {
        return text.contains(String.format("</%s>", tagName));
    }

    public static String replaceSpaces(String text, String replace) {
        // replaceAll treats replace as a regex replacement string, so '$' and backslash in it have
        // special meaning.
        return text.replaceAll(" ", replace).replaceAll("\u3000", replace);
    }

    public static boolean isSpaceChar(char c) {
        return c == ' ' || c == '\u3000';
    }
}
