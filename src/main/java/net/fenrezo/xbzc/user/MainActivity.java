/*
 * Hosts the app's main tab screen and runs start-up work once it opens. onCreate reopens
 * GreenDaoStorage, then builds the layout and shows the privacy agreement with both protocol URLs.
 * bindViews checks for updates and refreshes the login token, and initData builds a TabController
 * whose tabs and fragments come from MainTabs through TabCallback. A back press goes to a
 * DoubleClickGuard, so one press only shows a toast and a second press finishes the screen. The
 * privacy-agree event from handleEvent is the point where ShareHelper gets initialised.
 */
package net.fenrezo.xbzc.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import account.session.AccountManager;
import app.ui.base.DoubleClickGuard;
import app.prefs.AppPrefs;
import app.editor.latex.TabController;
import app.core.storage.GreenDaoStorage;

import app.toast.CustomToast;

import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.share.ShareHelper;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.update.UpdateChecker;
import net.fenrezo.android.core.http.callback.ValueCallback;
import net.fenrezo.android.extension.privacy.PrivacyUtils;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.menu.MainTabs;
import net.fenrezo.xbzc.util.ProtocolManager;
import net.fenrezo.xbzc.util.UserSession;

public class MainActivity extends XLBaseActivity {

    public static final String REFRESH_MAIN_HEAD_ACTION = "REFRESH_MAIN_HEAD";

    private TabController iconTabHelper;

    /**
     * Built with 2000L. The first press shows the exit toast and keeps it in the toast field, so
     * the second press can cancel it once the screen is finishing.
     */
    private final DoubleClickGuard backPressTimer = new DoubleClickGuard(2000L) {

        private CustomToast toast;

        @Override
        protected void onSingleClick() {
            toast = ToastUtils.showToast("再按一次退出程序");
        }

        @Override
        protected void onDoubleClick() {
            // Guide flags are reset before finish, so the guides run again the next time this
            // screen opens.
            AppPrefs.resetGuideFlags();
            finish();

           // toast stays null only if the double-click callback somehow runs without a prior
           // single click.
           if(toast!=null) {
               toast.cancel();
           }
        }
    };


    private void initialize() {

        // The update check runs only while UpdateChecker reports it unfinished, so re-entering
        // this screen does not check twice.
        if (!UpdateChecker.isCheckFinished()) {
            UserSession.checkUpdate(this, true);
        }

        AccountManager acc = AccountManager.getInstance();
        if (acc.isLoggedIn()) {
            // Refreshes the session token for a logged-in user. The callback is null, so the
            // result and any error are ignored.
            XbzcApi.api.tokenLogin(2).enqueue((ValueCallback) null);

        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.an,R.anim.ao);
    }

    @Override
    public void onBackPressed() {
        backPressTimer.handleClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so storage is open before any base-class or fragment setup
        // can touch it.
        GreenDaoStorage.getInstance().reopen();
        super.onCreate(savedInstanceState);
        
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.as);

        PrivacyUtils.showAgreement(this, "", ProtocolManager.getInstance().getPrivacyProtocolUrl(),
                ProtocolManager.getInstance().getServiceProtocolUrl(), null);

        ScreenAdapter.saveDisplayInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProtocolManager.getInstance().ensureLoaded();
    }

    @Override
    protected void bindViews() {
        // Start-up work is tied to bindViews rather than onCreate, so it runs at whatever point
        // the base class calls that hook.
        initialize();
    }

    @Override
    protected void initData() {
        // 查找导航容器
        IconTextTableLayout iconTextTableLayout = findView(R.id.hf);
        // 创建Tab控制器
        iconTabHelper = new TabController(new TabCallback(), iconTextTableLayout, getSupportFragmentManager(), R.id.hg, 2);
        // 默认选中第一个Tab
        iconTabHelper.selectIndex(0);
    }

    @Override
    public boolean handleEvent(String action, Object event) {
        // 处理隐私协议同意后的初始化事件
        if (TextUtils.equals(action, "ACTION_PRIVACY_AGREE")) {
            // 初始化分享助手
            ShareHelper.init();
            // Returning true consumes the privacy-agree action; every other action falls through
            // to the base class.
            return true;
        }
        return super.handleEvent(action, event);
    }

    private class TabCallback implements TabController.TabCallback {

        @Override
        public List<IconTextTableLayout.TabItem> getTabs() {
            return MainTabs.createTabItems();
        }

        @Override
        public BaseFragment getFragment(String key) {
            return MainTabs.createFragment(key);
        }

        @Override
        public boolean onInterceptTabSelect(View view, int position, IconTextTableLayout.TabItem tabItem) {
            // Returns true for every position and tab item, whatever the tab.
            return true;
        }

        @Override
        public void onTabSelected(View view, int position, IconTextTableLayout.TabItem tabItem) {
            String key = tabItem.getKey();
            // A tab without a key leaves the status bar as it is.
            if (key == null) {
                return;
            }
            // Keys other than the two listed leave the status bar mode from the previous
            // selection.
            switch (key) {
                // 首页Tab使用深色状态栏
                case "首页":
                    StatusBarUtil.setDarkMode(MainActivity.this);
                    break;
                // 我的Tab使用浅色状态栏
                case "我的":
                    StatusBarUtil.setLightMode(MainActivity.this);
                    break;
            }
        }

        @Override
        public void onTabReselected(View view, int position, IconTextTableLayout.TabItem tabItem) {
        }
    }


}
