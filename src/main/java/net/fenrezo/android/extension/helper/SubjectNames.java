/*
 * Constants holding the Chinese display names of school subjects, numbered 01 to 19 in their
 * names. Nothing here maps codes to names, so the number is only part of the constant's name.
 */
package net.fenrezo.android.extension.helper;

public class SubjectNames {
    public static final String SUBJECT_NAME_01 = "语文";
    public static final String SUBJECT_NAME_02 = "数学";
    public static final String SUBJECT_NAME_03 = "英语";
    public static final String SUBJECT_NAME_04 = "科学";
    public static final String SUBJECT_NAME_05 = "物理";
    public static final String SUBJECT_NAME_06 = "化学";
    public static final String SUBJECT_NAME_07 = "生物";
    public static final String SUBJECT_NAME_08 = "地理";
    public static final String SUBJECT_NAME_09 = "政治";
    public static final String SUBJECT_NAME_10 = "思想品德";
    public static final String SUBJECT_NAME_11 = "历史";
    /**
     * 历史 (11) is also the start of this name, so only a whole-string comparison tells the two
     * apart.
     */
    public static final String SUBJECT_NAME_12 = "历史与社会";
    public static final String SUBJECT_NAME_13 = "道德与法治";
    public static final String SUBJECT_NAME_14 = "品德与生活";
    public static final String SUBJECT_NAME_15 = "品德与社会";
    public static final String SUBJECT_NAME_16 = "体育";
    public static final String SUBJECT_NAME_17 = "音乐";
    public static final String SUBJECT_NAME_18 = "美术";
    public static final String SUBJECT_NAME_19 = "信息技术";
}
