/*
 * Holds a user profile: identity, duty and position, relative, school and class placement, contact
 * details, and several flags kept as strings. It is a serializable bean with a full constructor
 * and setters. The only derived value is getPositionOrDutyName, which prefers the position name
 * and falls back to the duty name. XLLogin loads one as a relation keyed by the user id, and the
 * RE_Login and RE_GetUserInfo responses each carry one. No equals or hashCode is defined, so two
 * instances compare by identity.
 */
package net.fenrezo.android.common.login.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class M_User implements Serializable {

    private static final long serialVersionUID = 6453302939961146140L;

    private String userid;

    private String username;

    private String userhead;

    private String dutyId;
    /**
     * dutyname, positionName and relativename start as empty strings, so a no-argument instance
     * returns "" rather than null for them. The full constructor and the setters can still store
     * null.
     */
    private String dutyname = "";
    private String positionId;
    private String positionName = "";

    private String relativeid;

    private String relativename = "";

    private String className;
    private String status;
    /**
     * Flag-like fields such as this one, isBindChild and isCountryUser are Strings, unlike the int
     * isHeadMaster below.
     */
    private String isHaveValidChild;
    private String birthday;
    private String sex;
    private String signature;
    private String mobile;
    private String areaCode;
    private String areaName;
    private String email;
    private String emailStatus;
    private String schoolId;
    private String schoolName;
    private String classId;
    private String gradeNum;
    private String loginId;

    private String isBindChild;
    private String isCountryUser;

    @Deprecated
    private String isManager;

    private int isHeadMaster;

    /**
     * The list is serialized together with the user, so it must be a Serializable List
     * implementation, or writing the object fails with NotSerializableException.
     */
    @Deprecated
    private List<String> limitModules;

    @Deprecated
    private int mLimitRights;
    /**
     * areaCode is moved to the front of the parameters; the rest follow field order. Nearly every
     * parameter is a String, so a misplaced argument compiles without error and lands in the wrong
     * field.
     */
    public M_User(String areaCode, String userid, String username, String userhead,
            String dutyId, String dutyname, String positionId, String positionName,
            String relativeid, String relativename, String className, String status,
            String isHaveValidChild, String birthday, String sex, String signature,
            String mobile, String areaName, String email, String emailStatus,
            String schoolId, String schoolName, String classId, String gradeNum,
            String loginId, String isBindChild, String isCountryUser,
            String isManager, int isHeadMaster, List<String> limitModules,
            int mLimitRights) {
        this.areaCode = areaCode;
        this.userid = userid;
        this.username = username;
        this.userhead = userhead;
        this.dutyId = dutyId;
        this.dutyname = dutyname;
        this.positionId = positionId;
        this.positionName = positionName;
        this.relativeid = relativeid;
        this.relativename = relativename;
        this.className = className;
        this.status = status;
        this.isHaveValidChild = isHaveValidChild;
        this.birthday = birthday;
        this.sex = sex;
        this.signature = signature;
        this.mobile = mobile;
        this.areaName = areaName;
        this.email = email;
        this.emailStatus = emailStatus;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.classId = classId;
        this.gradeNum = gradeNum;
        this.loginId = loginId;
        this.isBindChild = isBindChild;
        this.isCountryUser = isCountryUser;
        this.isManager = isManager;
        this.isHeadMaster = isHeadMaster;
        this.limitModules = limitModules;
        this.mLimitRights = mLimitRights;
    }

    public M_User() {
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getDutyId() {
        return dutyId;
    }

    /**
     * Both getDutyName and getDutyname read dutyname, so either one sees what setDutyname stored.
     */
    public String getDutyName() {
        return dutyname;
    }

    public String getDutyname() {
        return dutyname;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public String getIsBindChild() {
        return isBindChild;
    }

    public String getIsCountryUser() {
        return isCountryUser;
    }

    public String getIsHaveValidChild() {
        return isHaveValidChild;
    }

    public int getIsHeadMaster() {
        return isHeadMaster;
    }

    @Deprecated
    public String getIsManager() {
        return isManager;
    }

    @Deprecated
    public List<String> getLimitModules() {
        return limitModules;
    }

    public String getLoginId() {
        return loginId;
    }

    @Deprecated
    public int getMLimitRights() {
        return mLimitRights;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * TextUtils.isEmpty is true for both null and "". A positionName of "Teacher" returns
     * "Teacher". A positionName of "" or null with a dutyname of "Head" returns "Head". When both
     * are empty, dutyname is returned as it is, which may be "" or null.
     */
    public String getPositionOrDutyName() {
        if (!TextUtils.isEmpty(positionName)) {
            return positionName;
        }
        return dutyname;
    }

    public String getRelativeid() {
        return relativeid;
    }

    public String getRelativename() {
        return relativename;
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

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    public String getUserhead() {
        return userhead;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDutyId(String dutyId) {
        this.dutyId = dutyId;
    }

    /**
     * The only setter for dutyname; there is no setDutyName to pair with getDutyName.
     */
    public void setDutyname(String dutyname) {
        this.dutyname = dutyname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public void setIsBindChild(String isBindChild) {
        this.isBindChild = isBindChild;
    }

    public void setIsCountryUser(String isCountryUser) {
        this.isCountryUser = isCountryUser;
    }

    public void setIsHaveValidChild(String isHaveValidChild) {
        this.isHaveValidChild = isHaveValidChild;
    }

    public void setIsHeadMaster(int isHeadMaster) {
        this.isHeadMaster = isHeadMaster;
    }

    @Deprecated
    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    @Deprecated
    public void setLimitModules(List<String> limitModules) {
        this.limitModules = limitModules;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    @Deprecated
    public void setMLimitRights(int MLimitRights) {
        mLimitRights = MLimitRights;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setRelativeid(String relativeid) {
        this.relativeid = relativeid;
    }

    public void setRelativename(String relativename) {
        this.relativename = relativename;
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

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * This is the value that XLLogin.getUserIcon returns for the linked user.
     */
    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    /**
     * XLLogin.setUser copies this value into its own userId key at the moment it is called.
     * Changing it afterwards does not update the key already stored there.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
