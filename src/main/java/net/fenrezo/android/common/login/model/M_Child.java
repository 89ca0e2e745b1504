/*
 * Holds one child (student) record with school, grade, class and contact details, and can be
 * passed around through Java serialization. equals and hashCode are built from the same twelve
 * fields: the student id, name and head, the school id and name, the grade number and name, the
 * class id and name, mobile, email and status. areaName, memberName, sex, mLimitRights,
 * loginStatus and userId are left out of both, so two records that differ only in those count as
 * equal. Every field has a public setter, so an instance must not be changed while it sits in a
 * hash-based collection.
 */
package net.fenrezo.android.common.login.model;

import java.io.Serializable;

public class M_Child implements Serializable {

    /**
     * Pinned so that serialized instances stay readable after compatible field changes; removing
     * or retyping fields can still break reading older serialized data.
     */
    private static final long serialVersionUID = 2130414523834659865L;

    private String studentId;
    private String studentName;
    private String studentHead;

    private String schoolId;
    private String schoolName;

    private String gradeNum;
    private String gradeName;
    private String classId;
    private String className;
    private String areaName;

    private String mobile;
    private String email;
    private String status;
    private String memberName;
    private String sex;

    @Deprecated
    private int mLimitRights;

    private int loginStatus;
    /**
     * These carry the same values as XLLogin.NOT_CURRENT and XLLogin.CURRENT.
     */
    public static final int NOT_CURRENT = 0;
    public static final int CURRENT = 1;
    private String userId;

    /**
     * Arguments are assigned one-to-one without checks. The order differs from the field order:
     * userId comes before loginStatus, and almost all parameters are Strings, so a swapped
     * argument still compiles.
     */
    public M_Child(String studentId, String studentName, String studentHead,
                   String schoolId, String schoolName, String gradeNum,
                   String gradeName, String classId, String className,
                   String areaName, String mobile, String email, String status,
                   String memberName, String sex, int mLimitRights, String userId,
                   int loginStatus) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentHead = studentHead;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.gradeNum = gradeNum;
        this.gradeName = gradeName;
        this.classId = classId;
        this.className = className;
        this.areaName = areaName;
        this.mobile = mobile;
        this.email = email;
        this.status = status;
        this.memberName = memberName;
        this.sex = sex;
        this.mLimitRights = mLimitRights;
        this.userId = userId;
        this.loginStatus = loginStatus;
    }

    /**
     * Leaves every String field null and both int fields 0 until setters fill them.
     */
    public M_Child() {
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal. Each field test treats two
     * nulls as equal and treats null against non-null as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof M_Child)) return false;

        M_Child child = (M_Child) o;

        if (getStudentId() != null ? !getStudentId().equals(child.getStudentId()) : child.getStudentId() != null)
            return false;
        if (getStudentName() != null ? !getStudentName().equals(child.getStudentName()) : child.getStudentName() != null)
            return false;
        if (getStudentHead() != null ? !getStudentHead().equals(child.getStudentHead()) : child.getStudentHead() != null)
            return false;
        if (getSchoolId() != null ? !getSchoolId().equals(child.getSchoolId()) : child.getSchoolId() != null)
            return false;
        if (getSchoolName() != null ? !getSchoolName().equals(child.getSchoolName()) : child.getSchoolName() != null)
            return false;
        if (getGradeNum() != null ? !getGradeNum().equals(child.getGradeNum()) : child.getGradeNum() != null)
            return false;
        if (getGradeName() != null ? !getGradeName().equals(child.getGradeName()) : child.getGradeName() != null)
            return false;
        if (getClassId() != null ? !getClassId().equals(child.getClassId()) : child.getClassId() != null) return false;
        if (getClassName() != null ? !getClassName().equals(child.getClassName()) : child.getClassName() != null)
            return false;
        if (getMobile() != null ? !getMobile().equals(child.getMobile()) : child.getMobile() != null) return false;
        if (getEmail() != null ? !getEmail().equals(child.getEmail()) : child.getEmail() != null) return false;

        // The last field returns its comparison directly instead of taking another early return.
        return getStatus() != null ? getStatus().equals(child.getStatus()) : child.getStatus() == null;

    }

    /**
     * Must stay in step with equals: it folds the same twelve fields in the same order, counts
     * null as 0, multiplies by 31 at each step and lets int overflow wrap. For example, if only
     * status is non-null, every earlier term stays 0 and the result is just status.hashCode().
     */
    @Override
    public int hashCode() {
        int result = getStudentId() != null ? getStudentId().hashCode() : 0;
        result = 31 * result + (getStudentName() != null ? getStudentName().hashCode() : 0);
        result = 31 * result + (getStudentHead() != null ? getStudentHead().hashCode() : 0);
        result = 31 * result + (getSchoolId() != null ? getSchoolId().hashCode() : 0);
        result = 31 * result + (getSchoolName() != null ? getSchoolName().hashCode() : 0);
        result = 31 * result + (getGradeNum() != null ? getGradeNum().hashCode() : 0);
        result = 31 * result + (getGradeName() != null ? getGradeName().hashCode() : 0);
        result = 31 * result + (getClassId() != null ? getClassId().hashCode() : 0);
        result = 31 * result + (getClassName() != null ? getClassName().hashCode() : 0);
        result = 31 * result + (getMobile() != null ? getMobile().hashCode() : 0);
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        return result;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getEmail() {
        return email;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public int getMLimitRights() {
        return mLimitRights;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSex() {
        return sex;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentHead() {
        return studentHead;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    @Deprecated
    public String getUserId() {
        return userId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setMLimitRights(int MLimitRights) {
        mLimitRights = MLimitRights;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentHead(String studentHead) {
        this.studentHead = studentHead;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * Writes the same studentHead field as setStudentHead, so either setter changes getStudentHead
     * and the equals and hashCode results.
     */
    public void setUserHead(String userHead) {
        studentHead = userHead;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
