/*
 * Decides from the account's roles and the synced verified-mobile flag whether the user must pass
 * real-name verification, and opens the verification page when needed.
 */
package app.common.ui;

import android.content.Context;

import account.session.AccountManager;
import account.session.SyncCache;

import net.fenrezo.android.common.router.RouterUtils;

/**
 * 真实姓名认证检查器
 */
public class RealNameChecker {
    
    /**
     * 检查是否需要实名认证
     * @param context 上下文
     * @return true表示需要认证，false表示不需要
     */
    public static boolean checkRealName(Context context) {
        // Education and school managers are exempt. Anyone else without verification is sent to
        // the page, and true is returned.
        if (!AccountManager.getInstance().isEducationManagerRole()
                && !AccountManager.getInstance().isSchoolManagerRole()
                && !isRealNameVerified()) {
            RouterUtils.request("user/realName")
                    .start(context);
            return true;
        }
        return false;
    }
    
    /**
     * 检查实名认证状态
     * @return true表示已认证，false表示未认证
     */
    public static boolean isRealNameVerified() {
        Boolean verifiedMobile = SyncCache.getInstance().getVerifiedMobile();
        // A null flag counts as unverified.
        return verifiedMobile != null && verifiedMobile;
    }
}
