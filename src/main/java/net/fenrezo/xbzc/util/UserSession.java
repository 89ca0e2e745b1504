/*
 * Groups the account steps around login and logout on top of AccountManager. clearSession ends the
 * server session, closes the GreenDao storage, clears MemoryStore and resets AuthorityManager.
 * logoutToLogin then also finishes every activity and opens LoginActivity, and AuthConfig.relogin
 * calls clearSession when a login expires. saveLogin turns a login reply into a stored login, and
 * updateUserProfile edits the stored user.
 */
package net.fenrezo.xbzc.util;

import android.content.Context;
import android.text.TextUtils;

import account.session.AccountManager;
import account.session.AuthorityManager;
import account.util.AppInfoUtil;
import app.base.lib.common.config.AppDrawables;
import app.core.storage.GreenDaoStorage;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.update.UpdateChecker;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.LoginActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;

public class UserSession {

    public static void logoutToLogin(Context context) {

        clearSession();

        ActivityStack.finishAll();

        LoginActivity.start(context);

    }

    public static void clearSession() {

        //调服务器清空session
        AccountManager.getInstance().logout(XbzcApi.api.logout());

        GreenDaoStorage.getInstance().close();

        MemoryStore.getInstance().clear();

        AuthorityManager.getInstance().reset();
    }

    public static boolean saveLogin(RE_QJLogin response, String password) {
        //保存直接登陆信息
        if (response.wrapper.user == null || TextUtils.isEmpty(response.wrapper.user.getUserid())) {
            ToastUtils.showToast("");
            return false;
        }
        RE_Login re_login = new RE_Login();
        re_login.setToken(response.wrapper.token);
        re_login.setUser(response.wrapper.user);
        re_login.getUser().setDutyId("");
        AccountManager.getInstance().saveLogin(re_login, response.wrapper.user.getMobile(), password);
        return true;
    }

    public static void updateUserProfile(String num, String name) {

        // getUser must return a stored user. Only the name and grade number change before the
        // whole user is saved again.
        M_User user = AccountManager.getInstance().getUser();

        user.setUsername(name);
        user.setGradeNum(num);

        AccountManager.getInstance().saveUserInfo(user);

    }

    public static void initDefaultIcons() {

        AppDrawables.setDefaultIconKeys("", "");

        AppDrawables.setDefaultIconRes(R.mipmap.ec,
                R.mipmap.ec);
    }

    public static void checkUpdate(XLBaseActivity activity, boolean isForce) {

        // This passes the installed version name read through the activity, with isForce
        // unchanged.
        UpdateChecker.checkUpdate(activity, AppInfoUtil.getVersionName(activity), isForce);

    }

}
