/*
 * Response whose wrapper lists class records. Each ClassBean holds identifiers, names, codes, a
 * charge id and name, an icon, school and year values, and member counts. The three counts are
 * ints and every other field, gradeNum included, is a String.
 */
package net.fenrezo.android.extension.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_Classes extends RE_Result {


    public List<ClassBean> wrapper;

    public static class ClassBean {

        public String aliasName;
        public int applicationNumber;
        public String chargeId;
        public String chargeName;
        public String classId;
        public String classType;
        public String code;
        public String codeSharing;
        public String fullName;
        public String gradeNum;
        public String icon;
        public String name;
        public String schoolId;
        public int studentNumber;
        public String mImage;
        public int teacherNumber;
        public String years;

    }
}
