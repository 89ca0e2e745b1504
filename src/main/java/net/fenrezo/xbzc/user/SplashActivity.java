/*
 * Clears the app cache before super.onCreate and drops the saved session for a logged-in user
 * whose status is "2". It then always opens MainActivity and finishes, without setting any layout.
 * Nothing is done in bindViews or initData.
 */
package net.fenrezo.xbzc.user;

import android.os.Bundle;

import account.session.AccountManager;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CacheCleaner;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.xbzc.util.UserSession;

public class SplashActivity extends XLBaseActivity {

    private void openMain() {
        MainActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheCleaner.clearAppCache(this, false);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        if (AccountManager.getInstance().isLoggedIn()) {
            boolean notApprove = "2".equals(AccountManager.getInstance().getUser().getStatus());
            if (notApprove) {
                // Only a logged-in user with status "2" loses the session; other statuses keep it.
                UserSession.clearSession();
            }
        }
        // Runs on every path, so this screen is always replaced by MainActivity.
        openMain();
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {

    }
}
