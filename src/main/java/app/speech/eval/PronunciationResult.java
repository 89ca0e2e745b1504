/*
 * Reads the pronunciation score and lists the words scoring below SCORE_THRESHOLD, from a flat
 * "details" array or per sentence through "snt_details".
 */
package app.speech.eval;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PronunciationResult {
    public int pronScore;
    public List<String> lowScoreChars;

    /**
     * Also used as the fixed threshold for real-time markup in EvalUtils.
     */
    public static final int SCORE_THRESHOLD = 60;

    /**
     * resultJson must not be null. lowScoreChars stays null when there are no details, so callers
     * must check it before use.
     */
    public static PronunciationResult parseDetails(JSONObject resultJson) {
        PronunciationResult result = new PronunciationResult();
        result.pronScore = resultJson.optInt("pron");
        JSONArray detailArray = resultJson.optJSONArray("details");
        if (detailArray == null || detailArray.length() == 0) return result;
        result.lowScoreChars = new ArrayList<>();
        addLowScoreChars(detailArray, result);
        return result;
    }

    public static PronunciationResult parseSentences(JSONObject resultJson) {
        PronunciationResult result = new PronunciationResult();
        result.pronScore = resultJson.optInt("pron");
        JSONArray detailArray = resultJson.optJSONArray("details");
        if (detailArray == null || detailArray.length() == 0) return result;
        result.lowScoreChars = new ArrayList<>();
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject detailJson = detailArray.optJSONObject(i);
            JSONArray sntDetails = detailJson.optJSONArray("snt_details");
            addLowScoreChars(sntDetails, result);
        }
        return result;
    }

    private static void addLowScoreChars(JSONArray array, PronunciationResult result) {
        if (array == null || array.length() == 0) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            int score = obj.optInt("score");
            // An entry without a score reads as 0 and so counts as low; a score of 59 is listed,
            // 60 is not.
            if (score < SCORE_THRESHOLD) {
                result.lowScoreChars.add(obj.optString("char"));
            }
        }
    }
}
