/*
 * Extends the RE_Result response type with a single M_User, which stays null until setUser assigns
 * one.
 */
package net.fenrezo.android.common.login.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetUserInfo extends RE_Result {

    private M_User user;

    public M_User getUser() {
        return user;
    }

    public void setUser(M_User user) {
        this.user = user;
    }
}
