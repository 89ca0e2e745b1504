/*
 * Login response model whose wrapper holds a token string and an M_User. Both the response and its
 * wrapper implement Serializable.
 */
package net.fenrezo.xbzc.user.model;

import java.io.Serializable;

import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.core.http.RE_Result;

public class RE_QJLogin extends RE_Result implements Serializable {
    public QJLoginWrapper wrapper;

    public static class QJLoginWrapper implements Serializable {
        public String token;
        public M_User user;
    }
}
