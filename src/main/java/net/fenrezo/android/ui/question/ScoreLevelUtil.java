package net.fenrezo.android.ui.question;

/**
 * Turns a 0-100 speech score into the level shown to the student.
 */
public class ScoreLevelUtil {

    private ScoreLevelUtil() {
    }

    /**
     * 85 and up is 优秀, 70 and up 良好, 60 and up 及格, below that 待提高; a negative score means
     * none and gives "".
     */
    public static String getLevelText(int score) {
        if (score < 0) {
            return "";
        }
        if (score >= 85) {
            return "优秀";
        }
        if (score >= 70) {
            return "良好";
        }
        if (score >= 60) {
            return "及格";
        }
        return "待提高";
    }
}
