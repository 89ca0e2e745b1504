/*
 * Extends RE_Result with a login result: the user profile, a session token, a status code, a
 * password-type code and module-limit codes. It also has a public dockingUrl field that has no
 * accessors.
 */
package net.fenrezo.android.common.login.model;

import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

public class RE_Login extends RE_Result {

    /**
     * Holds the same value, 1, as NOT_FINISH_REGISTER, so the two constants cannot be told apart
     * by value in a comparison. Only the field a code is checked against shows which meaning
     * applies.
     */
    public static final int PWD_TYPE_QUALIFIED = 1;//密码类型符合
    public static final int TEACHER_NOT_HAVE_ACCOUNT = 2;//老师没有帐号
    public static final int NOT_FINISH_REGISTER = 1;//没完善注册信息
    public String dockingUrl;

    private M_User user;
    private String token;
    /*
         -  1: 该家长需要完善账户
         - 2：老师不存在
     */
    private int loginStatus;
    private ArrayList<String> limitModules;

    private int passwordType;

    public ArrayList<String> getLimitModules() {
        return limitModules;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public String getToken() {
        return token;
    }

    public M_User getUser() {
        return user;
    }

    public void setLimitModules(
            ArrayList<String> limitModules) {
        this.limitModules = limitModules;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(M_User user) {
        this.user = user;
    }
}
