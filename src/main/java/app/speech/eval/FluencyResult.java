/*
 * Holds fluency figures (overall, speed level, pause count) from an evaluation result. They are
 * read either straight from a "fluency" object or aggregated over the per-item "details", and
 * speed uses the 0 to 2 SPEED_ constants.
 */
package app.speech.eval;

import org.json.JSONArray;
import org.json.JSONObject;

public class FluencyResult {
    public int overall;
    public int speed;
    public int pauseCount;

    public static final int SPEED_SLOW = 0;
    public static final int SPEED_MEDIUM = 1;
    public static final int SPEED_FAST = 2;

    /**
     * Returns null for null input or when there is no "fluency" object; absent fields read as 0.
     */
    public static FluencyResult parseFluency(JSONObject resultJson) {
        if (resultJson == null) return null;
        JSONObject fluencyJson = resultJson.optJSONObject("fluency");
        if (fluencyJson == null) return null;
        FluencyResult result = new FluencyResult();
        result.overall = fluencyJson.optInt("overall");
        result.speed = fluencyJson.optInt("speed");
        result.pauseCount = fluencyJson.optInt("pause");
        return result;
    }

    // 利用details里每项的fluency计算：停顿次数全部累加，速度按各档位出现次数决定
    public static FluencyResult fromDetails(JSONObject resultJson) {
        if (resultJson == null) return null;
        FluencyResult result = new FluencyResult();
        // Here overall is the top-level "fluency" number rather than an object field.
        result.overall = resultJson.optInt("fluency");

        int slow = 0;
        int medium = 0;
        int fast = 0;
        // The result must contain "details", and every entry must carry a "fluency" object.
        JSONArray details = resultJson.optJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.optJSONObject(i);
            JSONObject fluencyJson = detail.optJSONObject("fluency");
            result.pauseCount += fluencyJson.optInt("pause");
            int speed = fluencyJson.optInt("speed");
            // Speed values outside 0 to 2 are not counted toward any level.
            if (speed == FluencyResult.SPEED_SLOW) {
                ++slow;
            } else if (speed == FluencyResult.SPEED_MEDIUM) {
                ++medium;
            } else if (speed == FluencyResult.SPEED_FAST) {
                ++fast;
            }
        }
        // Fast wins only when it is strictly more common than both slow and medium; otherwise
        // medium wins unless slow strictly outnumbers it. Examples: slow 2, medium 2, fast 1 gives
        // medium; slow 3, medium 1, fast 3 gives slow; all zero gives medium.
        if (fast <= slow) {
            if (slow <= medium) {
                result.speed = FluencyResult.SPEED_MEDIUM;
            } else {
                result.speed = FluencyResult.SPEED_SLOW;
            }
        } else if (fast <= medium) {
            result.speed = FluencyResult.SPEED_MEDIUM;
        } else {
            result.speed = FluencyResult.SPEED_FAST;
        }
        return result;
    }

    public static String describeSpeed(int speed) {
        switch (speed) {
            case FluencyResult.SPEED_FAST:
                return "";
            case FluencyResult.SPEED_MEDIUM:
                return "";
            case FluencyResult.SPEED_SLOW:
                return "";
        }
        return "";
    }
}
