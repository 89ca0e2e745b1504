/*
 * Exposes native app actions to JavaScript running in a WebView. Each @JavascriptInterface method
 * takes a call from the page, checks the account role, the page state or its arguments, and then
 * opens a route, a share screen, an image viewer or another web page, or changes the hosting
 * screen. Route requests go through openRoute, which tags each one with the same request code and
 * starts it from the activity resolved from the host's WebView. The WebPageHost supplies the
 * WebView, page-loaded flag, extras, history and views that several methods read or change. Since
 * WebView calls these methods on a background thread, view changes and activity finishing are
 * posted to the UI thread through postToMainThread.
 */
package app.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.api.AppResources;
import account.session.AccountManager;
import account.session.AuthorityManager;
import app.bus.RxBus;
import app.preview.ResourcePickers;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.model.JS_UserInfo;
import net.fenrezo.android.common.router.RouteRequest;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.share.XLShareActivity;
import net.fenrezo.android.common.share.text.XLTextCopyShareActivity;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.FileChecker;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.vip.VipDialogs;
import net.fenrezo.android.common.webview.CommonWebViewActivity;
import net.fenrezo.android.common.webview.CommonWebViewBuilder;
import net.fenrezo.android.common.webview.IntHolder;
import net.fenrezo.android.media.image.XLImagePreviewActivity;

public class WebJsBridge {
    /**
     * Toast text shown by every share method that is called while the host reports its page as
     * loaded.
     */
    public static final String SHARE_UNAVAILABLE_TIP = "分享功能暂不可用";
    public static final int PICK_FILE_REQUEST_CODE = 300;
    /**
     * Request code attached by openRoute to every route started from this bridge.
     */
    private static final int ROUTE_REQUEST_CODE = 1650;

    /**
     * The only sourceType value that pickFiles accepts.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_ALTERNATE = 1;

    private final WebPageHost mHost;
    private final WebView mWebView;
    private final Activity mActivity;

    /**
     * The host must already hold its WebView, because the activity is resolved from that view once
     * here and reused by every later call.
     */
    public WebJsBridge(WebPageHost host) {
        mHost = host;
        mWebView = mHost.getWebView();
        mActivity = ViewUtils.getActivity(mWebView);
    }


    private void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * Sets ROUTE_REQUEST_CODE on the request and starts it from the bridge's activity.
     */
    private void openRoute(RouteRequest routeRequest) {
        routeRequest.setRequestCode(ROUTE_REQUEST_CODE).start(mActivity);
    }

    /**
     * 关闭当前页面（以及其下的网页页面），并广播要切换到的页签
     */
    @Deprecated
    private void closeAndNotify(final int notifyType) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is removed from ActivityStack before the top is read, so
                // getTopActivity returns the screen beneath this one rather than this one.
                ActivityStack.removeActivity(mActivity);
                mActivity.finish();
                // Only a CommonWebViewActivity directly below is also finished; any other activity
                // type stays open.
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity != null && topActivity instanceof CommonWebViewActivity) {
                    topActivity.finish();
                }
                // Broadcasts the tab code on RxBus after the pages are closed, so a listener can
                // switch to that tab.
                RxBus.getInstance().post(new IntHolder(notifyType));
            }
        });
    }


    /**
     * JavaScript interface calls arrive off the UI thread, so anything that touches views or
     * finishes activities must go through this.
     */
    private void postToMainThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }



    /**
     * Returns false only for an empty action; known actions return true even when a role check
     * opens nothing, and unknown ones return whatever starting the route returns.
     */
    @JavascriptInterface
    public boolean openNative(String action, String params) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // The first switch maps the page's action name to an internal code, and any unlisted name
        // becomes -1; for example "SmartCoachPractice" maps to 3.
        int nativeCode = 0;
        switch (action){
            case "MainPageSpaceRecent":
                nativeCode=1;
                break;
            case "SmartCoachActivity":
                nativeCode=0;
                break;
            case "SmartCoachPractice":
                nativeCode=3;
                break;
            case "growUpList":
                nativeCode=2;
                break;
            case "UserVipCenter":
                nativeCode=4;
                break;
            default:
                nativeCode=-1;
                break;
        }
        // Code -1 falls to the default branch, which treats the action string itself as a route
        // path and passes on the result of start.
        switch (nativeCode) {
            case 0:
                if (AccountManager.getInstance().isTeacherRole()) {
                    openRoute(RouterUtils.request("learnRecord/smartCompet"));
                }
                break;
            case 1:
                // The space page is opened only while the host reports its page as not loaded.
                if (!mHost.isPageLoaded()) {
                    openRoute(RouterUtils.request("main/indexPage?tab=mySpaceNewPost"));
                }
                break;
            case 2:
                JS_UserInfo jsInfo = null;
                // params must be JSON for JS_UserInfo; if it is empty or does not parse, the page
                // gets a toast but the call still returns true.
                if (!TextUtils.isEmpty(params)) {
                    jsInfo = JsonUtils.fromJson(params, JS_UserInfo.class);
                }
                if (jsInfo == null) {
                    ToastUtils.show("打开页面失败，无效信息");
                    return true;
                }
                Map<String, String> bundle = new HashMap<>(3);
                bundle.put("PARAM_STUDENT_ID", jsInfo.userId);
                bundle.put("PARAM_STUDENT_NAME", jsInfo.userName);
                bundle.put("PARAM_STUDENT_ICON", jsInfo.userIconUrl);
                openRoute(RouterUtils.request("growUp/growUpList", bundle));
                break;
            case 3:
                if (AccountManager.getInstance().isParentRole()) {
                    openRoute(RouterUtils.request("smartCoach/parentPractice"));
                } else if (AccountManager.getInstance().isStudentRole()) {
                    openRoute(RouterUtils.request("smartCoach/endLessLand/firstPage"));
                }
                break;
            case 4:
                if(AccountManager.getInstance().isStudentRole()||AccountManager.getInstance().isParentRole()){
                    VipDialogs.openVipCenter(mActivity);
                }
                break;
            default:
                // 未知的页面名按路由地址直接跳转
                return RouterUtils.request(action).start(mActivity);
        }
        // Reached by every known code, including those whose role check opened nothing.
        return true;
    }

    /**
     * Closes this page, and a web page beneath it if there is one, then broadcasts tab code 0.
     */
    @JavascriptInterface
    public void jumpHomeWorkTab() {
        closeAndNotify(0);
    }

    /**
     * Does nothing while the page is loaded; otherwise it closes the pages and broadcasts tab code
     * 3.
     */
    @JavascriptInterface
    public void jumpCircle() {
        if (mHost.isPageLoaded()) {
            return;
        }
        closeAndNotify(3);
    }

    @JavascriptInterface
    public void activityDetail(String notifyId, String schoolId) {
        Map<String, String> bundle = new HashMap<>(2);
        bundle.put("notifyId", notifyId);
        bundle.put("schoolId", schoolId);

        openRoute(RouterUtils.request("circle/activityDetail", bundle));
    }

    @JavascriptInterface
    public void circleInfoDetail(String notifyId, String schoolId) {
        Map<String, String> bundle = new HashMap<>(2);
        bundle.put("notifyId", notifyId);
        bundle.put("schoolId", schoolId);

        openRoute(RouterUtils.request("circle/circleDetail", bundle));
    }

    /**
     * Only the student role may open the family page; other roles get no feedback.
     */
    @JavascriptInterface
    public void jumpFamilyTiles() {
        if (!AccountManager.getInstance().isStudentRole()) {
            return;
        }
        openRoute(RouterUtils.request("myInfo/family"));
    }

    /**
     * Education managers and school managers are both excluded before the user detail route is
     * built.
     */
    @JavascriptInterface
    public void jumpSpaceUserDetail(String userId) {
        if (AccountManager.getInstance().isEducationManagerRole()) {
            return;
        }

        if (AccountManager.getInstance().isSchoolManagerRole()) {
            return;
        }

        Map<String, String> bundle = new HashMap<>(1);
        bundle.put("PARAM_SPACE_USER_ID", userId);
        openRoute(RouterUtils.request("space/userDetail", bundle));
    }

    /**
     * Students get the student ranking, and every other role gets the teacher ranking.
     */
    @JavascriptInterface
    public void jumpChallenge() {
        openRoute(RouterUtils.request(AccountManager.getInstance().isStudentRole() ? "challenge/studentRank" : "challenge/teacherRank"));
    }

    @JavascriptInterface
    public void closeWhenBack() {
        mHost.setRefreshEnabled(true);
    }

    @JavascriptInterface
    public void refreshWhenBack() {
        mHost.setLoadingVisible(true);
    }

    /**
     * Share to the space is blocked while the page is loaded, and skipped without feedback when
     * the host has no extras.
     */
    @JavascriptInterface
    public void share(final String icon, final String title, final String desc, String url, String[] classIds) {
        if (mHost.isPageLoaded()) {
            showToast(SHARE_UNAVAILABLE_TIP);
            return;
        }

        if (mHost.getExtras() == null) {
            return;
        }

        // The share source and post id come from the host's launch extras, not from the page.
        String shareModule = mHost.getExtras().get("source");
        String shareModuleId = mHost.getExtras().get("pid");

        ArrayList<String> sendClassIds = null;
        // A non-empty classIds array is copied into a mutable ArrayList for the share builder; an
        // empty one leaves the list null.
        if (!FileChecker.isEmpty(classIds)) {
            sendClassIds = new ArrayList<>(Arrays.asList(classIds));
        }

        XLShareActivity.builder(mActivity)
                .setRequestCode(101).setShareType(3)
                .setTitle(title).setContent(desc).setImageUrl(icon).setTargetUrl(url)
                .setSpaceSourceLoad(shareModule).setSpacePostShareType("2").setSpacePid(shareModuleId).setClassIds(sendClassIds).share();
    }

    @JavascriptInterface
    public void shareOutWithText(String icon, String title, String desc, String url, String shareModule
            , String shareModuleId, String textType, String pageSrc) {
        // The arguments pass through unchanged together with a fixed type of 1.
        XLTextCopyShareActivity.startWithType(mActivity, icon, title, desc, url, shareModule, shareModuleId, textType, pageSrc, 1);
    }

    /**
     * shareModuleId is used as the space source, and the post share type is fixed at "2".
     */
    @JavascriptInterface
    public void headLinesShare(final String icon, final String title, final String desc, String url, String shareModuleId) {
        if (mHost.isPageLoaded()) {
            showToast(SHARE_UNAVAILABLE_TIP);
            return;
        }

        XLShareActivity.builder(mActivity)
                .setTitle(title).setContent(desc).setImageUrl(icon).setTargetUrl(url)
                .setSpaceSourceLoad(shareModuleId).setSpacePostShareType("2").share();
    }

    /**
     * orgTypeId becomes the space source and shareModuleId becomes the post share type.
     */
    @JavascriptInterface
    public void shareOutWithCircle(final String icon, final String title, final String desc, String url
            , String poolId
            , String orgTypeId
            , String shareModuleId) {
        if (mHost.isPageLoaded()) {
            showToast(SHARE_UNAVAILABLE_TIP);
            return;
        }

        XLShareActivity.builder(mActivity)
                .setImageUrl(icon).setTitle(title).setContent(desc).setTargetUrl(url)
                .setSpaceSourceLoad(orgTypeId).setSpacePostShareType(shareModuleId).share();
    }

    /**
     * Passes the user JSON on as user text with share type -1.
     */
    @JavascriptInterface
    public void shareInWithCircle(final String icon, final String title, final String desc, String url, String jsonUserId, String shareModule) {
        if (mHost.isPageLoaded()) {
            showToast(SHARE_UNAVAILABLE_TIP);
            return;
        }

        XLShareActivity.builder(mActivity)
                .setTitle(title).setContent(desc).setImageUrl(icon).setTargetUrl(url)
                .setUserText(jsonUserId).setSpaceSourceLoad(shareModule).setShareType(-1).share();
    }

    /**
     * Share type -2 sends only the icon, title, description and URL; jsonUserId is not forwarded.
     */
    @JavascriptInterface
    public void shareOut(final String iconUrl, final String title, final String desc, String pageUrl, String jsonUserId) {
        if (mHost.isPageLoaded()) {
            showToast(SHARE_UNAVAILABLE_TIP);
            return;
        }

        XLShareActivity.builder(mActivity)
                .setShareType(-2).setImageUrl(iconUrl).setTitle(title).setContent(desc).setTargetUrl(pageUrl)
                .share();
    }

    /**
     * Only taskCode 1 with sourceType MODE_DEFAULT reaches the picker; any other pair shows a
     * toast.
     */
    @JavascriptInterface
    public void pickFiles(int taskCode, int sourceType, int limit) {
        if (taskCode != 1 || sourceType != MODE_DEFAULT) {
            showToast("功能还在开发中，请检查更新");
            return;
        }

        // A limit of 0 returns without a message, and every other value, including negatives, goes
        // straight to the picker.
        if (limit == 0) {
            return;
        }

        // PICK_FILE_REQUEST_CODE is the request code for the pick result, and the WebView is
        // passed along with it.
        ResourcePickers.pickImages(mActivity, mWebView, PICK_FILE_REQUEST_CODE, limit);
    }


    /**
     * Delegates with an empty color, which falls back to the default title background, and hides
     * the close button.
     */
    @JavascriptInterface
    public void openNewPage(final String url, final boolean canClose) {
        openNewPageWithColor(url, canClose, "");
    }

    @JavascriptInterface
    public void openNewPageWithColor(final String url, final boolean canClose, final String statusBarColor) {

        openNewPageWithColorAndClose(url, canClose, statusBarColor, false);
    }

    /**
     * canBack is inverted, so with canBack false the left button closes the new page instead of
     * going back.
     */
    @JavascriptInterface
    public void openNewPageWithColorAndClose(String url, boolean canBack, String statusBarColor, boolean canClose) {
        // An empty string keeps the default, and a string Color.parseColor rejects, such as
        // "red1", also ends at the default; "#FF0000" parses to opaque red.
        int color = CommonWebViewBuilder.defaultBackground;
        if (!TextUtils.isEmpty(statusBarColor)) {
            try {
                color = Color.parseColor(statusBarColor);
            } catch (IllegalArgumentException e) {
                color = CommonWebViewBuilder.defaultBackground;
            }
        }

        CommonWebViewActivity.forActivity(mActivity)
                .setUrl(url)
                .setTitleBackground(color).setShowCloseButton(canClose)
                .setLeftButtonClose(!canBack)
                .start();
    }

    @JavascriptInterface
    public void showImages(final int current, final String[] urls) {
        // Null or empty URL arrays are rejected on the calling thread before anything is posted.
        if (urls == null || urls.length == 0) {
            ToastUtils.show("无效资源");
            return;
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The index is clamped to the array bounds; with three URLs, 5 becomes 2 and -1
                // becomes 0.
                int currentIndex = current;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }

                if (currentIndex >= urls.length) {
                    currentIndex = urls.length - 1;
                }

                List<String> list = Arrays.asList(urls);
                XLImagePreviewActivity.start(mActivity, list, currentIndex);
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing if the host has no SwipeRefreshLayout.
     */
    @JavascriptInterface
    public void setPullRefreshEnable(final boolean isEnable) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (mHost.getSwipeRefreshLayout() != null) {
                    mHost.getSwipeRefreshLayout().setEnabled(isEnable);
                }
            }
        });
    }
    /**
     * The subject and question type come from the page, and the activity flag is always "1".
     */
    @JavascriptInterface
    public void startActivityChallenge(String subjectId, String aqType) {
        openRoute(RouterUtils.request("challenge/startChallenge")
                .addParam("subjectId", subjectId)
                .addParam("PARAM_CHALLENGE_AQ_TYPE", aqType)
                .addParam("PARAM_CHALLENGE_IS_ACTIVITY", "1")
        );
    }



    @JavascriptInterface
    public void getPageHeight(int height) {
    }




    /**
     * Returns the current account token to the page's script.
     */
    @JavascriptInterface
    public String getLoginToken() {
        return AccountManager.getInstance().getToken2();
    }

    /**
     * A non-empty argument is loaded as a URL and replaces the top entry of the host's history
     * instead of adding a new one.
     */
    @JavascriptInterface
    public void getWebTittle(final String htmlTitle) {
        if (!TextUtils.isEmpty(htmlTitle)) {

            mHost.loadUrl(htmlTitle);
            mHost.getHistory().pop();
            mHost.getHistory().push(htmlTitle);

        }
        // The title is read from the host on the UI thread, so it shows whatever the host holds
        // when the runnable runs.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                mHost.setTitle(mHost.getPageTitle());
            }
        });
    }


    /**
     * An empty URL shows a toast; otherwise the download route is sent with the file URL and
     * original name.
     */
    @JavascriptInterface
    public void openFilePage(String url, boolean cancel, String source, String sourceId, boolean needEncryption, String originalFileName) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("无效地址");
            return;
        }
        // The route asks for read and write external storage, and uses the WebView and the storage
        // permission label for that request.
        RouteRequest routeRequest = RouterUtils.request("ROUTE_DOWNLOAD_WITH_DIR_DIALOG")
                .addParam("PARAM_FILE_URL", url)
                .addParam("PARAM_FILE_NAME", originalFileName)
                .setPermissions(mWebView, AppResources.PermissionNames.permission_storage,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        routeRequest.start(mActivity);
    }

    /**
     * 沉浸式模式中 改变状态栏字体颜色
     * @param isColorfulBg  状态栏背景是否彩色
     */
    @JavascriptInterface
    public void setStatusBarText(final int isColorfulBg) {

        // Light status-bar mode is used when FileChecker.isTrue accepts the value; dark mode is
        // used otherwise.
        if (FileChecker.isTrue(isColorfulBg)) {
            StatusBarUtil.setLightMode(mActivity);
        } else {
            StatusBarUtil.setDarkMode(mActivity);
        }
    }

    @JavascriptInterface
    public void jumpNotifyStudentAndParent() {
        // Teachers, or anyone without the education staff role, may send notices; the two send
        // methods differ only in PARAM_TYPE, "1" here and "4" below.
        if (AccountManager.getInstance().isTeacherRole() || !AccountManager.getInstance().isEducationStaffRole()) {
            Map<String, String> bundle = new HashMap<>(1);
            bundle.put("PARAM_TYPE", "1");
            openRoute(RouterUtils.request("im/sendNotify", bundle));
        }

    }

    @JavascriptInterface
    public void jumpNotifySendToColleague() {
        if (AccountManager.getInstance().isTeacherRole() || !AccountManager.getInstance().isEducationStaffRole()) {
            Map<String, String> bundle = new HashMap<>(1);
            bundle.put("PARAM_TYPE", "4");
            openRoute(RouterUtils.request("im/sendNotify", bundle));
        }
    }

    @JavascriptInterface
    public void jumpNotifySendToSchool() {
        // Only education managers reach the school notice screen, which uses PARAM_TYPE "5".
        if (AccountManager.getInstance().isEducationManagerRole()) {
            Map<String, String> bundle = new HashMap<>(1);
            bundle.put("PARAM_TYPE", "5");
            openRoute(RouterUtils.request("im/sendNotify", bundle));
        }

    }
    @JavascriptInterface
    public void jumpNotifyGroupChat() {
        // Group chat and the contact list below are both hidden from education managers and school
        // managers.
        if (!(AccountManager.getInstance().isEducationManagerRole() || AccountManager.getInstance().isSchoolManagerRole())) {

            openRoute(RouterUtils.request("im/contactGroupList"));

        }
    }

    @JavascriptInterface
    public void jumpNotifyAllChat() {
        if (! (AccountManager.getInstance().isEducationManagerRole() || AccountManager.getInstance().isSchoolManagerRole())) {

            Map<String, String> bundle = new HashMap<>(1);
            bundle.put("CONTACT_TYPE", "322");
            openRoute(RouterUtils.request("im/contactList",bundle));


        }
    }


    //家长发表家庭的动态
    @JavascriptInterface
    public void jumpParentPublishDynamic() {
        if (!AccountManager.getInstance().isParentRole()) {
            return;
        }
        openRoute(RouterUtils.request("growUp/dynamicPublish"));
    }

    //家长发表作业
    @JavascriptInterface
    public void jumpParentPublishHomework() {
        if (!AccountManager.getInstance().isParentRole()) {
            return;
        }
        openRoute(RouterUtils.request("smartCoach/parentPractice"));
    }

    //家长发表健康记录
    @JavascriptInterface
    public void jumpParentPublishHealth() {
        if (!AccountManager.getInstance().isParentRole()) {
            return;
        }
        openRoute(RouterUtils.request("growUp/healthRecord"));
    }


    /**
     * 发表在家校互动圈动态
     */
    @JavascriptInterface
    public void jumpSpacePublish() {
        // If the authority code is restricted, a toast replaces the publish screen.
        if (AuthorityManager.getInstance().isCodeRestricted("402032")) {
            ToastUtils.show("学校已关闭分享动态");
            return;
        }
        openRoute(RouterUtils.request("space/publishCircle"));
    }

    /**
     * 老师角色 发表作业
     */
    @JavascriptInterface
    public void jumpHomeworkPublish() {
        if (!AccountManager.getInstance().isTeacherRole()) {
            return;
        }
        openRoute(RouterUtils.request("homeWork/teacherHomeWorkPublish"));
    }

    /**
     * 老师角色 跳转至手写教案页面
     */
    @JavascriptInterface
    public void jumpEducationTeacherPlan() {
        if (!AccountManager.getInstance().isTeacherRole()) {
            return;
        }
        openRoute(RouterUtils.request("main/handWritePlan"));
    }

    @JavascriptInterface
    public void isLeftBtnClose(boolean isShowClose) {
        mHost.setActionbarVisible(isShowClose);
    }

    /**
     * studyAqType, noDoneCount and subjectId are sent under the keys periodType, startDate and
     * endDate, in that order.
     */
    @JavascriptInterface
    public void studyRecord(String studyAqType, String noDoneCount, String subjectId) {

        openRoute(RouterUtils.request("happyLearn/practiceHistory")
                .addParam("periodType", studyAqType)
                .addParam("startDate", noDoneCount)
                .addParam("endDate", subjectId));
    }

    /**
     * 有关H5页面是否显示标题
     */
    @JavascriptInterface
    public void hideTitle() {
        // The progress flag is set before the check, so it changes even when the action bar is
        // already hidden.
        mHost.setProgressVisible(true);
        // This visibility read runs on the calling thread, and only the hiding that follows is
        // posted to the UI thread.
        if (mHost.getActionbarLayout().getVisibility() != View.VISIBLE) {
            return;
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The content view and the action bar are hidden together.
                mHost.getContentView().setVisibility(View.GONE);
                mHost.getActionbarLayout().setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        // Finishes only this activity, posted to the UI thread; unlike closeAndNotify it leaves
        // ActivityStack and the pages below unchanged.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
