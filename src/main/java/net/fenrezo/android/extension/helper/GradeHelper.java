/*
 * Turns grade codes into Chinese grade labels ending in 年级. The String overload maps "1" to "12"
 * with a switch on fixed strings and adds the suffix to any other code as given, so "13" gives
 * "13年级". The int overload takes its numeral from ChineseNumberUtils for every value.
 */
package net.fenrezo.android.extension.helper;

import net.fenrezo.android.common.tools.ChineseNumberUtils;

public class GradeHelper {
    public static final String GRADE_1 = "1";
    public static final String GRADE_2 = "2";
    public static final String GRADE_3 = "3";
    public static final String GRADE_4 = "4";
    public static final String GRADE_5 = "5";
    public static final String GRADE_6 = "6";
    public static final String GRADE_7 = "7";
    public static final String GRADE_8 = "8";
    public static final String GRADE_9 = "9";
    public static final String GRADE_10 = "10";
    public static final String GRADE_11 = "11";
    public static final String GRADE_12 = "12";

    public static String getGradeName(String gradeCode) {
        // gradeCode must not be null: switching on a null String throws NullPointerException.
        switch (gradeCode) {
            case GRADE_1:
                return "一年级";
            case GRADE_2:
                return "二年级";
            case GRADE_3:
                return "三年级";
            case GRADE_4:
                return "四年级";
            case GRADE_5:
                return "五年级";
            case GRADE_6:
                return "六年级";
            case GRADE_7:
                return "七年级";
            case GRADE_8:
                return "八年级";
            case GRADE_9:
                return "九年级";
            case GRADE_10:
                return "十年级";
            case GRADE_11:
                return "十一年级";
            case GRADE_12:
                return "十二年级";
        }
        // Matching is exact, so a padded code such as "01" also falls through here and yields
        // "01年级".
        return gradeCode + "年级";
    }

    public static String getGradeName(int gradeCode){
        // No range check: values above 12 and zero or negatives still go through
        // ChineseNumberUtils.
        return ChineseNumberUtils.toChineseWithoutLeadingOne(gradeCode) + "年级";
    }
}
