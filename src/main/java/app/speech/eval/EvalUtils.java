/*
 * Helpers that turn speech-evaluation JSON into text wrapped in font tags coloured by each word's
 * result, count how many leading characters of a real-time result can be kept, wrap word lists as
 * JSON, and check connectivity. Each of the three markup entry points gathers a flat array of
 * per-word detail objects and hands it to buildMarkup. buildMarkup walks the reference text and
 * that array in step and calls appendWord for each word. appendWord opens or closes a font run
 * whenever the colour level changes, and returns the level that buildMarkup passes back in for the
 * next word.
 */
package app.speech.eval;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvalUtils {
    private static final char[] PUNCTUATION = new char[]{};

    private static final int INVALID_SCORE = -3301;
    private static final int UNSET_SCORE = -3301;

    /**
     * Colour levels compared between neighbouring words so that consecutive words of the same
     * level share one font tag.
     */
    private static final int LEVEL_NORMAL = 1;
    private static final int LEVEL_LOW = 2;
    private static final int LEVEL_MISSING = 3;

    /**
     * Wraps each string as an object with a "text" key; a null or empty list gives null rather
     * than an empty array.
     */
    public static JSONArray toJsonArray(List<String> list) {
        if (list == null || list.size() == 0) return null;
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            try {
               JSONObject obj = new JSONObject();
               obj.put("text", list.get(i));
               array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Uses the top-level "details" array directly; the result must contain it, since buildMarkup
     * reads its length.
     */
    public static String markupWords(String text, JSONObject resultJson,
                                     int scoreThreshold,
                                     String normalColor,
                                     String lowScoreColor,
                                     String missingColor,
                                     String ignoreTag) {
        JSONArray detailArray = resultJson.optJSONArray("details");
        return buildMarkup(text, detailArray, scoreThreshold, normalColor, lowScoreColor, missingColor, ignoreTag);
    }

    private static boolean isPunctuation(char c) {
        for (char t : PUNCTUATION) {
            if (t == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads word details from result.realtime_details and falls back to the result's refText when
     * text is null or empty. It uses the fixed threshold of 60 and passes lowScoreColor for
     * missing words too, so real-time markup shows only two colours.
     */
    public static String markupRealtime(String text, JSONObject resultJson,
                                     String normalColor,
                                     String lowScoreColor,
                                     String ignoreTag) {
        JSONObject result = resultJson.optJSONObject("result");
        // No "result" object means no markup, so null is returned.
        if (result == null) return null;
        JSONArray detailArray = result.optJSONArray("realtime_details");
        if (TextUtils.isEmpty(text)) {
            text = resultJson.optString("refText");
        }
        return buildMarkup(text, detailArray, PronunciationResult.SCORE_THRESHOLD, normalColor, lowScoreColor, lowScoreColor, ignoreTag);
    }

    /**
     * Flattens every sentence's "snt_details" into one array in order, so buildMarkup sees one
     * entry per word across all sentences; an empty "details" array gives null.
     */
    public static String markupSentences(String text, JSONObject resultJson,
                                     int scoreThreshold,
                                     String normalColor,
                                     String lowScoreColor,
                                     String missingColor,
                                     String ignoreTag) {
        JSONArray array = resultJson.optJSONArray("details");
        int len = array.length();
        if (len == 0) return null;
        JSONArray details = new JSONArray();
        int index = 0;
        for (int i = 0; i < len; i++) {
            JSONObject detail = array.optJSONObject(i);
            JSONArray sntArray = detail.optJSONArray("snt_details");
            // Sentences with no words add nothing.
            if (sntArray.length() == 0) continue;
            for (int j = 0; j < sntArray.length(); j++) {
                try {
                    // index counts only appended words, so the slots stay contiguous: sentences
                    // holding 2, 0 and 3 words fill slots 0 to 4.
                    details.put(index, sntArray.optJSONObject(j));
                    index++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return buildMarkup(text, details, scoreThreshold, normalColor, lowScoreColor, missingColor, ignoreTag);
    }

    /**
     * Returns the index just past the closing tag when the text at start opens with the ignore tag
     * and a matching close follows, otherwise -1. Example: tag "b", text "x<b>hi</b>y", start 1:
     * the close is found at 5 within the substring, giving 1 + 5 + 4 = 10, the index of "y".
     */
    private static int findTagEnd(String text, int start, String ignoreTag) {
        if (TextUtils.isEmpty(ignoreTag)) return -1;
        char s = text.charAt(start);
        if (s != '<') return -1;
        String substr = text.substring(start);
        String startTag = String.format("<%s>", ignoreTag);
        if (!substr.startsWith(startTag)) return -1;
        String endTag = String.format("</%s>", ignoreTag);
        int endIndex = substr.indexOf(endTag);
        if (endIndex < 0) return -1;
        return start + endIndex + endTag.length();
    }

    private static String buildMarkup(String text, JSONArray details,
                                      int scoreThreshold,
                                      String normalColor,
                                      String lowScoreColor,
                                      String missingColor,
                                      String ignoreTag) {
        StringBuilder b = new StringBuilder();
        int textIndex = 0; // 文本的索引
        int detailIndex = 0; // 评测数据details的索引
        int lastLevel = UNSET_SCORE; // 上一个词语的评测等级，默认-3301，没有<font>标签，添加</font>
        // The text is walked by the length of each detail's "char" value, so the text is expected
        // to hold the words in the same order as details.
        int len = text.length();
        int detailLen = details.length();

        // Stops as soon as either the text or the detail array runs out; the written words come
        // from the details' "char" values, while the text supplies only ignored tag spans and
        // punctuation verbatim.
        while (textIndex < len && detailIndex < detailLen) {
            int endIndex = findTagEnd(text, textIndex, ignoreTag);
            if (endIndex >= 0) { // 忽略标签包围的字符段，包括标签
                // Closing the open run first keeps the ignored span outside any colour, and
                // resetting lastLevel makes the next word open a fresh font tag.
                if (lastLevel != UNSET_SCORE) {
                    b.append("</font>");
                    lastLevel = UNSET_SCORE;
                }
                b.append(text.substring(textIndex, endIndex));
                textIndex = endIndex;
                continue;
            }
            char c = text.charAt(textIndex);
            if (isPunctuation(c)) { // 文本的标点符号原样保留(空格并未视作标点)
                ++textIndex;
                b.append(c);
                continue;
            }
            JSONObject obj = details.optJSONObject(detailIndex++);
            String label = obj.optString("char"); // 值对应text中的单词文本
            textIndex += label.length(); // 文本索引移动到下一个单词的索引，不计算空格
            lastLevel = appendWord(label, obj, lastLevel, b, scoreThreshold, normalColor, lowScoreColor, missingColor);
        }

        if (b.length() > 0) {
            b.append("</font>");
        }
        // Drops "\n\r\n" sequences first, then every remaining "\n", so the markup is a single
        // line.
        String result = b.toString().replaceAll("\n\r\n", "")
                .replaceAll("\n", "");
        return result;
    }

    /**
     * A word whose dp_type is TYPE_MISSING is always treated as missing, regardless of its score.
     * Otherwise a present score below the threshold marks it low, and a word without a score stays
     * normal. Example, threshold 60, scores 80, 70, 40: the first word opens a normal-colour tag,
     * the second is appended inside it, and the third closes it and opens a low-colour tag.
     */
    private static int appendWord(String text, JSONObject word, int lastLevel, StringBuilder display, int scoreThreshold, String normalColor, String lowScoreColor, String missingColor) {
        int dpType = word.optInt("dp_type", 0);
        int level = LEVEL_NORMAL;
        if (dpType == IntegrityResult.TYPE_MISSING) { // 漏读的单词
            level = LEVEL_MISSING;
        } else { // 其他要判断得分是否低于阈值
            int score = word.optInt("score", INVALID_SCORE);
            if (score != INVALID_SCORE) { // 有得分
                if (score < scoreThreshold) {
                    level = LEVEL_LOW; // 低于阈值
                }
            }
        }
        if (level == lastLevel) { // 和上一个一样，不需要添加font单词文本继续累加
            display.append(text);
        } else { // 和上一个不一样，先添加</font>
            // UNSET_SCORE means no tag is open yet, so there is nothing to close.
            if (lastLevel != UNSET_SCORE) {
                display.append("</font>");
            }
            String color = normalColor;
            if (level == LEVEL_MISSING) {
                color = missingColor;
            } else if  (level == LEVEL_LOW) {
                color = lowScoreColor;
            }
            display.append("<font color='").append(color).append("'>").append(text);
        }
        lastLevel = level;
        return lastLevel;
    }

    /**
     * Finds the last normal word (dp_type TYPE_NONE) whose preceding run of consecutive missing
     * words is shorter than defaultScore, then returns the summed "char" lengths, plus one per
     * word, over details 0 through that word. Extra-word entries neither add to nor reset the run.
     * Example, defaultScore 2, types 0,1,0,1,1,1,0: the run before index 2 is 1, so index 2
     * qualifies, while the run of 3 before index 6 does not, so words 0 to 2 are counted.
     */
    public static int calcSafeCharCount(JSONObject resultJson, int defaultScore) {
        JSONObject result = resultJson.optJSONObject("result");
        if (result == null) return 0;
        JSONArray detailArray = result.optJSONArray("realtime_details");
        // The result must contain realtime_details; an empty array gives 0.
        if (detailArray.length() == 0) return 0;
        int multiCount = 0;
        int minMultiEnd = 0;
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject obj = detailArray.optJSONObject(i);
            int type = obj.optInt("dp_type", 0);
            if (type == IntegrityResult.TYPE_NONE) {
                if (multiCount < defaultScore) {
                    minMultiEnd = i; // 之前连续漏读少于defaultScore个时的最大位置
                }
                multiCount = 0;
            } else if (type == IntegrityResult.TYPE_MISSING) {
                ++multiCount;
            }
        }
        int count = 0;
        // minMultiEnd starts at 0, so the first word is counted whenever any details exist.
        for (int i = 0; i <= minMultiEnd; i++) {
            ++count; // 空格
            JSONObject obj = detailArray.optJSONObject(i);
            count += obj.optString("char").length();
        }
        return count;
    }

    /**
     * True only when an active network exists, reports itself connected and is in the CONNECTED
     * state; any exception is logged and gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        try {
            ConnectivityManager cm = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if(cm != null) {
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                if(networkinfo != null && networkinfo.isConnected()) {
                    if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
