/*
 * Collects the integrity score and the words marked missing or extra in an evaluation result, read
 * from a flat "details" array or from each sentence's "snt_details". Both parsers create empty
 * lists before filling them through addWords, which sorts entries by dp_type.
 */
package app.speech.eval;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrityResult {
    public int integrity;
    public List<String> missingWords;
    public List<String> extraWords;

    /**
     * dp_type values, also used by the markup and safe-count logic in EvalUtils.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MISSING = 1;
    public static final int TYPE_EXTRA = 2;

    /**
     * Null only for null input; both lists are always created, even when "details" is absent.
     */
    public static IntegrityResult parseDetails(JSONObject resultJson) {
        if (resultJson == null) return null;
        IntegrityResult result = new IntegrityResult();
        result.missingWords = new ArrayList<>();
        result.extraWords = new ArrayList<>();
        result.integrity = resultJson.optInt("integrity");
        JSONArray details = resultJson.optJSONArray("details");
        addWords(details, result);
        return result;
    }

    public static IntegrityResult parseSentences(JSONObject resultJson) {
        if (resultJson == null) return null;
        IntegrityResult result = new IntegrityResult();
        result.integrity = resultJson.optInt("integrity");
        result.missingWords = new ArrayList<>();
        result.extraWords = new ArrayList<>();
        JSONArray details = resultJson.optJSONArray("details");
        // The result must contain "details"; sentences without "snt_details" are skipped by the
        // null check in addWords.
        for (int i = 0; i < details.length(); i++) {
            JSONObject obj = details.optJSONObject(i);
            JSONArray sntDetails = obj.optJSONArray("snt_details");
            addWords(sntDetails, result);
        }
        return result;
    }

    /**
     * Appends each entry's "char" to the missing or extra list, keeping duplicates in order.
     * Entries of type 0 or an unknown type, and entries with an empty "char", are skipped. Both
     * lists in result must already exist.
     */
    public static void addWords(JSONArray array, IntegrityResult result) {
        if (array == null || array.length() == 0) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            int type = obj.optInt("dp_type", IntegrityResult.TYPE_NONE);
            if (type == IntegrityResult.TYPE_NONE) continue;
            String char_ = obj.optString("char");
            if (TextUtils.isEmpty(char_)) continue;
            if (type == IntegrityResult.TYPE_MISSING) {
                result.missingWords.add(char_);
            } else if (type == IntegrityResult.TYPE_EXTRA) {
                result.extraWords.add(char_);
            }
        }
    }
}
