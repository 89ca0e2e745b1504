/*
 * Collects constants for exercise screens: int question-type codes, page, flag, mode and order
 * values, their string forms, a pattern for space tags, and nested priority levels.
 * getQuestionTypeLabel is the only logic. Its String overload turns the argument into an int with
 * FileSizes.parseCode and passes it to the int overload, whose switch maps known codes to Chinese
 * labels and anything else to an empty string. Several constants are aliases sharing another's
 * value.
 */
package app.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.common.tools.FileSizes;

public class ExerciseConstants {

    /**
     * The four marker annotations have no members and SOURCE retention, so the compiler discards
     * them and nothing can read them by reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PreviewMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExperimentalMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RestrictedMarker {
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface InternalMarker {
    }

    public static final int PAGE_SIZE = 0;
    public static final int CURRENCY_SYMBOL = 1;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVE = 1;

    /**
     * Either alternative matches: one fixed anchor element written out in full, or \[SpaceG?\],
     * which matches both [Space] and [SpaceG]. SPACE_TAG_PLACEHOLDER is one of those two forms.
     */
    public static final String SPACE_TAG_PATTERN = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
    public static final String SPACE_TAG_PLACEHOLDER = "[SpaceG]";
    public static final int VALUE_TWO = 2;

    // 数值版题型标识
    public static final int TYPE_UNKNOWN = 0;
    // (code=11) 单选题
    public static final int TYPE_SINGLE_CHOICE = 11;
     // (code=12) 多选题
    public static final int TYPE_MULTIPLE_CHOICE = 12;
    // 判断题
    public static final int TYPE_JUDGE_CODE = 2;
    // 填空题
    public static final int TYPE_FILL_BLANK = 3;
    // 主观题
    public static final int TYPE_SUBJECTIVE = 4;
    public static final int TYPE_RESERVED_5 = 5;
    // (code=6) 翻转课堂
    public static final int TYPE_FLIPPED_CLASS = 6;
    // (code=51) 口语题
    public static final int TYPE_ORAL = 51;
     // (code=52) 听力题
    public static final int TYPE_LISTENING = 52;
    // (code=53) 中译英
    public static final int TYPE_CN_TO_EN = 53;
    // (code=54) 英译中
    public static final int TYPE_EN_TO_CN = 54;
    // (code=6) 翻转课堂
    public static final int TYPE_FLIPPED_LESSON = TYPE_FLIPPED_CLASS;
    public static final int TYPE_RESERVED_7 = 7;
    public static final int TYPE_RESERVED_9 = 9;
    // 单选题
    public static final int TYPE_SINGLE_CHOICE_LEGACY = TYPE_SINGLE_CHOICE;
     // 课外作业
    public static final int TYPE_EXTRACURRICULAR = 999;
    public static final int TYPE_RESERVED_101 = 101;

    public static final int PAGE_LIMIT = 20;

    // 货币符号
    public static final String CURRENCY_MARK = "¥";

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    // 1MB
    public static final int MAX_UPLOAD_BYTES = 1024 * 1024;
    // 黄金比例
    public static final float GOLDEN_RATIO = 0.618f;

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int ORDER_ASC = 0;
    public static final int ORDER_DESC = 1;

    public static final String STATE_CODE_ZERO = "0";
    public static final String STATE_CODE_ONE = "1";

    /**
     * These strings are the decimal text of some int codes above: "2", "3", "7", "9" and "11"
     * match TYPE_JUDGE_CODE, TYPE_FILL_BLANK, TYPE_RESERVED_7, TYPE_RESERVED_9 and
     * TYPE_SINGLE_CHOICE. Among the TYPE_ ints, "1", "15" and "166" have no match.
     */
    public static final String TYPE_CODE_ONE = "1";
    public static final String TYPE_CODE_TWO = "2";
    public static final String TYPE_CODE_THREE = "3";
    public static final String TYPE_CODE_SEVEN = "7";
    public static final String TYPE_CODE_NINE = "9";
    public static final String TYPE_CODE_ELEVEN = "11";
    public static final String TYPE_CODE_FIFTEEN = "15";
    public static final String TYPE_CODE_166 = "166";

    /**
     * An input that FileSizes.parseCode turns into 53 yields "中译英". Whatever int it returns for
     * other text is looked up the same way, so the result is "" unless that int is a listed code.
     */
    public static String getQuestionTypeLabel(String code) {
        return getQuestionTypeLabel(FileSizes.parseCode(code));
    }

    // 题型编号转为中文名称，未知编号返回空串
    public static String getQuestionTypeLabel(int typeFlag) {
        // TYPE_FLIPPED_LESSON and TYPE_SINGLE_CHOICE_LEGACY equal constants already listed, so
        // adding either as a case would be a duplicate-label compile error. Codes 0, 5, 7, 9 and
        // 101 fall to the default and return an empty string.
        switch (typeFlag) {
            // Each case returns at once, so case order and fall-through do not matter. 11 gives
            // "单选题" whether passed as TYPE_SINGLE_CHOICE or TYPE_SINGLE_CHOICE_LEGACY, since both
            // hold 11.
            case TYPE_ORAL:
                return "口语题";
            case TYPE_LISTENING:
                return "听力题";
            case TYPE_CN_TO_EN:
                return "中译英";
            case TYPE_JUDGE_CODE:
                return "判断题";
            case TYPE_FILL_BLANK:
                return "填空题";
            case TYPE_SUBJECTIVE:
                return "主观题";
            case TYPE_FLIPPED_CLASS:
                return "翻转课堂";
            case TYPE_EN_TO_CN:
                return "英译中";
            case TYPE_EXTRACURRICULAR:
                return "课外作业";
            case TYPE_SINGLE_CHOICE:
                return "单选题";
            case TYPE_MULTIPLE_CHOICE:
                return "多选题";
            default:
                return "";
        }
    }

    /**
     * Names share values: NORMAL equals MEDIUM (2) and ELEVATED equals HIGH (3), so a value cannot
     * be mapped back to one name. CRITICAL (4) is the only value above HIGH.
     */
    public interface PriorityLevels {
        int LOW = 1;
        int MEDIUM = 2;
        int HIGH = 3;
        int NORMAL = 2;
        int ELEVATED = 3;
        int CRITICAL = 4;
    }
}
