/*
 * Tells the login-expiry handling that XbzcApp installs on ApiClient to open LoginActivity, and to
 * clear the stored session through UserSession.clearSession on relogin.
 */
package net.fenrezo.xbzc.util;

import net.fenrezo.android.common.base.LoginExpiredHandler;
import net.fenrezo.xbzc.user.LoginActivity;

public class AuthConfig extends LoginExpiredHandler {

    @Override
    public Class<?> getTargetActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public void relogin() {
        UserSession.clearSession();
    }
}
