/*
 * Hosts a web page in a WebView and checks the URLs it loads or navigates to against
 * UrlWhiteListManager, switching to a blocked view when a URL is refused. Launch extras are read
 * in bindViews; initData then wires the views, WebView callbacks and settings, the user-agent
 * payload and the JS bridge, and makes the first load through loadUrlIfAllowed. Titles reported by
 * the WebChromeClient are kept on titleStack, which onBackPressed pops as it steps back through
 * WebView history, showing the close button while two or more titles are stacked. The page calls
 * back through the WebPageHost methods, and the pendingFinish and pendingReload flags they set are
 * acted on when a child activity returns.
 */
package net.fenrezo.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.JsonUtils;
import app.util.Log2;
import app.api.AppResources;
import account.session.AccountManager;
import app.security.crypto.UrlEncryptor;
import app.jsbridge.WebJsBridge;
import app.jsbridge.WebPageHost;
import app.media.resource.MediaResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.UrlWhiteListManager;
import net.fenrezo.android.common.redenvelope.RedEnvelopeConstants;
import net.fenrezo.android.common.redenvelope.RedEnvelopeHelper;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DeviceInfoUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.upload.activity.SimpleTempUploadActivity;
import net.fenrezo.android.common.widget.XLActionbarLayout;

public class CommonWebViewActivity extends XLBaseActivity implements WebPageHost {
    public static final String EXTRA_URL = "PARAM_URL";
    public static final int REQUEST_REDENVELOPE = 101;
    public static final int REQUEST_UPLOAD = 103;
    protected static final String EXTRA_IS_OPEN_CACHE = "PARAM_IS_OPEN_CACHE";
    protected static final String EXTRA_IS_LEFT_BTN_CLOSE = "PARAM_IS_LEFT_BTN_CLOSE";
    protected static final String EXTRA_TITLE = "PARAM_TITLE";
    protected static final String EXTRA_HIDE = "PARAM_HIDE";
    protected static final String EXTRA_ARGS = "PARAM_ARGS";
    protected static final String EXTRA_BACKGROUND = "PARAM_BACKGROUND";
    protected static final String EXTRA_TITLE_BACKGROUND = "PARAM_TITLE_BACKGROUND";
    protected static final String EXTRA_IS_SHOW_CLOSE_BTN = "PARAM_IS_SHOW_CLOSE_BTN";
    protected static final String EXTRA_ENABLE_PULL_REFRESH = "PARAM_ENABLE_PULL_REFRESH";
    protected static final String EXTRA_IS_LIMIT_SHARE = "PARAM_IS_LIMIT_SHARE";
    /**
     * Name under which WebJsBridge is exposed to page scripts by addJavascriptInterface.
     */
    protected static final String JS_INTERFACE_NAME = "xueleapp";

    protected View otherView;       // 头顶额外的View
    protected XLActionbarLayout actionbarLayout;
    private View closeButton;
    protected WebView webView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View shadowView;

    private View blockedUrlView;    // 域名被禁看
    private TextView titleTextView;
    private ProgressBar progressBar;

    /**
     * URL treated as current: set from the launch extra, updated after goBack and in
     * onPageFinished; refresh and pending reload load it again.
     */
    private String currentUrl;

    private boolean hideActionbar = false;
    private String pageTitle;

    private boolean leftBtnClose;
    /**
     * Armed through setLoadingVisible and consumed once by handlePendingActions.
     */
    private boolean pendingReload;
    private boolean openCache;

    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int titleBackgroundColor;

    private HashMap<String, String> extraArgs;
    /**
     * Armed through setRefreshEnabled and consumed once by handlePendingActions.
     */
    private boolean pendingFinish;

    private boolean showCloseButton;
    private boolean pullRefreshEnabled;

    /**
     * Titles of visited pages, newest on top; a title equal to the current top is not pushed
     * again, so a page reporting its title twice counts once.
     */
    private Stack<String> titleStack = new Stack<>();

    private boolean limitShare = false;

    /**
     * Each flag is cleared before it acts so it fires once; a pending finish wins and skips any
     * pending reload.
     */
    private void handlePendingActions() {
        if (pendingFinish) {
            pendingFinish = false;
            finish();
            return;
        }

        if (pendingReload) {
            pendingReload = false;
            if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                loadUrlIfAllowed(webView, currentUrl);
            }
        }
    }

    /**
     * Formats the logged-in user's id, area code and duty id into a small JSON object and encrypts
     * it for URL use; with no logged-in user it returns an empty string, so the user agent then
     * carries an empty userdata.
     */
    private String buildUserDataJson() {
        M_User userInfo = AccountManager.getInstance().getUser();
        if (userInfo == null) {
            return "";
        }
        String userDataFormat = "{ \"userId\": \"%s\", \"area\":\"%s\", \"identityId\": \"%s\" }";
        String data = String.format(userDataFormat, userInfo.getUserid(), userInfo.getAreaCode(), userInfo.getDutyId());
        return UrlEncryptor.encryptForUrl(data);
    }

    /**
     * Both toggles do nothing unless the close button was requested at launch and it is not
     * already in the target state; otherwise they re-run layoutTitle because the button sits among
     * the action bar's left views.
     */
    private void hideCloseButton() {
        if (!showCloseButton) {
            return;
        }

        if (closeButton.getVisibility() == View.GONE) {
            return;
        }

        closeButton.setVisibility(View.GONE);

        actionbarLayout.layoutTitle();
    }

    private void showCloseButton() {
        if (!showCloseButton) {
            return;
        }

        if (closeButton.getVisibility() == View.VISIBLE) {
            return;
        }

        closeButton.setVisibility(View.VISIBLE);

        actionbarLayout.layoutTitle();
    }

    /**
     * Protected so subclasses can register a different bridge; initData calls it before the first
     * load so the object is in place when the first page runs.
     */
    protected void addJavascriptBridge() {
        webView.addJavascriptInterface(new WebJsBridge(this), JS_INTERFACE_NAME);
    }

    /**
     * Leaves the action bar untouched when the title colour equals
     * CommonWebViewBuilder.defaultBackground; a white title bar also gets the black back arrow and
     * the black-transparent text selector so both stay visible on it. actionbarLayout must already
     * be assigned when this runs.
     */
    private void applyTitleStyle() {
        StatusBarUtil.setTranslucent(this);

        if (titleBackgroundColor != CommonWebViewBuilder.defaultBackground) {
            actionbarLayout.setBackgroundColor(titleBackgroundColor);
            if (titleBackgroundColor == Color.WHITE) {
                actionbarLayout.getTitleLeftImageView().setImageResource(AppResources.AppDrawables.arrow_black_left);
                actionbarLayout.getTitleTextView().setTextColor(getResources().getColor(AppResources.ColorRes.selector_black_transparent));
            }
        }
    }

    /**
     * Checks in order: the launch-time close flag finishes at once; with WebView history, a
     * showing blocked view is just dismissed, otherwise history steps back one page and the title
     * stack follows; without history, the blocked view is dismissed only if currentUrl itself is
     * allowed.
     */
    @Override
    public void onBackPressed() {
        if (leftBtnClose) {
            finish();
            return;
        }

        if (webView.canGoBack()) {
            if (blockedUrlView.getVisibility() == View.VISIBLE) {
                switchToContent(true);
            } else {
                webView.goBack();
                currentUrl = webView.getUrl();

                // Example: stack [A, B] pops B, shows A and, now at size 1, hides the close
                // button; with fewer than two titles the title is cleared instead.
                if (titleStack.size() >= 2) {
                    // 删除前一个Title
                    titleStack.pop();
                    setTitle(titleStack.peek());
                    if (titleStack.size() == 1) {
                        hideCloseButton();
                    }
                } else {
                    setTitle("");
                }
            }
        } else {
            // 如果现在是被禁的视图且当前地址允许访问, 则切换回内容界面并显示原来的ActionBar
            if (blockedUrlView.getVisibility() == View.VISIBLE
                && UrlWhiteListManager.getInstance().isUrlAllowed(currentUrl)) {
                switchToContent(true);
            } else {
                // Reached with no history when nothing is blocked or currentUrl is itself refused;
                // a blocked in-page navigation never reaches onPageFinished, so a refused
                // currentUrl means the launch URL was rejected.
                finish();
            }
        }
    }

    /**
     * The back arrow and the blocked view both go through onBackPressed so they share its
     * blocked-view and history handling; a tap on the title bar scrolls the page back to the top.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.title_left_image) {
            onBackPressed();
        } else if (id == AppResources.IdRes.iv_webView_closeWindow) {
            finish();
        } else if (id == AppResources.IdRes.frameLayout_webView_title) {
            if (webView != null) {
                webView.scrollTo(0, 0);
            }
        } else if (id == AppResources.IdRes.iv_webView_blockedUrl) {
            onBackPressed();
        }
    }

    /**
     * true restores the page, with the action bar following hideActionbar and the saved pageTitle
     * shown again; false hides the page, forces the action bar visible so the user can still
     * leave, and shows the blocked view under a fixed notice title.
     */
    private void switchToContent(boolean show) {
        if (show) {
            actionbarLayout.setVisibility(hideActionbar ? View.GONE : View.VISIBLE);
            titleTextView.setText(pageTitle);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            blockedUrlView.setVisibility(View.GONE);
        } else {
            actionbarLayout.setVisibility(View.VISIBLE);
            titleTextView.setText("提示");
            swipeRefreshLayout.setVisibility(View.GONE);
            blockedUrlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The whitelist fetch is requested before super.onCreate and the layout, ahead of this
     * activity's isUrlAllowed checks; applyTitleStyle comes after setContentView because it styles
     * the inflated action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UrlWhiteListManager.getInstance().fetchWhiteList();
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_common_web_view);

        applyTitleStyle();
    }

    /**
     * handlePendingActions runs before the result code check, so flags set by the page are applied
     * even when the child activity was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        handlePendingActions();

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // A non-empty media selection from request 300 is passed to SimpleTempUploadActivity
            // under REQUEST_UPLOAD, whose own result returns to the next branch; an empty
            // selection does nothing.
            case 300:
                ArrayList<M_Resource> resourceArrayList = MediaResourceUtils.getSelectedResources(data);
                if (CollectionUtil2.isEmpty(resourceArrayList)) {
                    return;
                }

                SimpleTempUploadActivity.start(this, resourceArrayList, REQUEST_UPLOAD);
                break;
            case REQUEST_UPLOAD:
                ArrayList<M_Resource> resources = (ArrayList<M_Resource>) data.getSerializableExtra("PARAM_FIRST_ATTACH_LIST");
                if (CollectionUtil2.isEmpty(resources)) {
                    return;
                }

                // The uploaded file keys go to the page as a JSON array, e.g. keys k1 and k2
                // become javascript:setUploadedFilekey(["k1","k2"]); an empty list returns before
                // any call.
                List<String> fileKeyArray = new ArrayList<>();
                for (M_Resource r : resources) {
                    fileKeyArray.add(r.getFileKey());
                }

                String fileKeyCallbackFormat = "javascript:setUploadedFilekey(%s)";
                webView.loadUrl(String.format(fileKeyCallbackFormat, JsonUtils.toJson(fileKeyArray)));
                break;
            case REQUEST_REDENVELOPE:
                RedEnvelopeHelper.openRedEnvelope(this, RedEnvelopeConstants.MSG_TYPE_19);
                break;
        }
    }


    /**
     * The refresh layout's children are removed before the WebView is destroyed, both ahead of
     * super.onDestroy; the null checks cover an activity that never reached initData.
     */
    @Override
    protected void onDestroy() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only reads launch extras into fields; initData uses them, so it must run after this.
     * Pull-to-refresh defaults to enabled, the other flags to false, and both colours to
     * CommonWebViewBuilder.defaultBackground, which later code treats as leave unchanged.
     */
    @Override
    protected void bindViews() {
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        pageTitle = getIntent().getStringExtra(EXTRA_TITLE);
        hideActionbar = getIntent().getBooleanExtra(EXTRA_HIDE, false);
        // Null when the launcher passed no map, and getExtras then returns null.
        extraArgs = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_ARGS);

        backgroundColor = getIntent().getIntExtra(EXTRA_BACKGROUND, CommonWebViewBuilder.defaultBackground);
        titleBackgroundColor = getIntent().getIntExtra(EXTRA_TITLE_BACKGROUND, CommonWebViewBuilder.defaultBackground);

        openCache = getIntent().getBooleanExtra(EXTRA_IS_OPEN_CACHE, false);
        leftBtnClose = getIntent().getBooleanExtra(EXTRA_IS_LEFT_BTN_CLOSE, false);

        showCloseButton = getIntent().getBooleanExtra(EXTRA_IS_SHOW_CLOSE_BTN, false);

        pullRefreshEnabled = getIntent().getBooleanExtra(EXTRA_ENABLE_PULL_REFRESH, true);
        limitShare = getIntent().getBooleanExtra(EXTRA_IS_LIMIT_SHARE, false);
    }

    /**
     * Views are found first, then callbacks and settings are installed on the WebView and the
     * bridge is added; only after all of that is the first URL loaded through the whitelist check.
     */
    @Override
    protected void initData() {
        webView = findViewById(AppResources.IdRes.wv_common_web);

        titleTextView = findView(AppResources.IdRes.title_text);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(pageTitle);
        actionbarLayout = findClickableView(AppResources.IdRes.frameLayout_webView_title);

        otherView = findView(AppResources.IdRes.fl_webView_other);

        closeButton = findClickableView(AppResources.IdRes.iv_webView_closeWindow);
        // The close button joins the action bar's left views, which is why hideCloseButton and
        // showCloseButton re-layout the title.
        actionbarLayout.addLeftView(closeButton);
        ViewUtils.setTransparentCircleBackground(closeButton);

        shadowView = findView(AppResources.IdRes.view_bar_shadow);

        blockedUrlView = findClickableView(AppResources.IdRes.iv_webView_blockedUrl);

        if (hideActionbar) {
            otherView.setVisibility(View.GONE);
            actionbarLayout.setVisibility(View.GONE);
        }

        progressBar = findView(AppResources.IdRes.frameLayout_webView_progressBar);

        swipeRefreshLayout = findView(AppResources.IdRes.frameLayout_webView_content);
        swipeRefreshLayout.setEnabled(pullRefreshEnabled);
        // Refresh goes through the whitelist too, so refreshing a refused currentUrl shows the
        // blocked view; the spinner is stopped in onPageFinished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                    loadUrlIfAllowed(webView, currentUrl);
                }
            }
        });

        if (backgroundColor != CommonWebViewBuilder.defaultBackground) {
            webView.setBackgroundColor(backgroundColor);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 100 or more hides the bar; lower values show it again if an earlier
                // load had hidden it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                setTitle(title);

                // Pushes only when the title differs from the top entry; once two titles are
                // stacked the close button appears so the user can leave without stepping back
                // through every page.
                if (titleStack.isEmpty() || !TextUtils.equals(titleStack.peek(), title)) {
                    titleStack.push(title);
                }
                pageTitle = title;

                if (titleStack.size() >= 2) {
                    showCloseButton();
                }
            }
        });

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DeviceInfoUtils.resetAccessibilityState(this);
        }

        webView.setWebViewClient(new CommonWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(openCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);  //设置缓存模式
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  // 提高渲染的优先级
        /** 设置混合模式: android5.0及以上默认不允许https页面加载http资源, 改为ALWAYS_ALLOW后此类图片等资源才能显示 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // 指定UA
        String userDataFormat = "{\"userdata\":\"%s\",\"useragent\":\"%s\"}";
        // The user agent becomes a JSON object holding the encrypted user data and the WebView's
        // default agent string; it is built once here, so a later login or logout does not change
        // it.
        settings.setUserAgentString(String.format(userDataFormat, buildUserDataJson(), settings.getUserAgentString()));

        addJavascriptBridge();
        loadUrlIfAllowed(webView, currentUrl);
    }

    /**
     * Loads only allowed URLs; a refused URL switches to the blocked view and leaves the WebView
     * showing whatever it had. The return value tells whether a load was started.
     */
    private boolean loadUrlIfAllowed(WebView view, String url) {
        if (UrlWhiteListManager.getInstance().isUrlAllowed(url)) {
            view.loadUrl(url);
            return true;
        } else {
            switchToContent(false);
            return false;
        }
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Reports the EXTRA_IS_LIMIT_SHARE launch flag.
     */
    @Override
    public boolean isPageLoaded() {
        return limitShare;
    }

    @Override
    public View getContentView() {
        return otherView;
    }

    /**
     * Only stores the value in hideActionbar, which switchToContent reads the next time the page
     * view is restored.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        hideActionbar = visible;
    }

    /**
     * Only arms pendingFinish; the finish happens in handlePendingActions when a child activity
     * returns.
     */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        pendingFinish = enabled;
    }

    @Override
    public XLActionbarLayout getActionbarLayout() {
        return actionbarLayout;
    }

    /**
     * Only arms pendingReload, acted on in handlePendingActions.
     */
    @Override
    public void setLoadingVisible(boolean visible) {
        pendingReload = visible;
    }

    /**
     * Stores the value in leftBtnClose, which makes onBackPressed finish immediately while true.
     */
    @Override
    public void setActionbarVisible(boolean visible) {
        leftBtnClose = visible;
    }

    /**
     * Only stores the value in pageTitle; nothing is loaded, and the next onReceivedTitle
     * overwrites it.
     */
    @Override
    public void loadUrl(String url) {
        pageTitle = url;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Empty titles and titles that look like a domain are shown blank, so a page without a title
     * does not display its host; only the text view changes, pageTitle is left as is.
     */
    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)
            || TextFormatUtils.isDomainLike(title)) {
            title = "";
        }

        titleTextView.setText(title);
    }

    /**
     * Lets the page react through xueleweb.onPageClosing before the activity closes; an exception
     * from the WebView is logged and does not stop finishing. onBackPressed, the close button and
     * handlePendingActions all exit through here.
     */
    @Override
    public void finish() {
        if (isActivityAlive() && webView != null) {
            try {
                webView.loadUrl("javascript:xueleweb.onPageClosing()");
            } catch (Exception e) {
                Log2.info(e);
            }
        }
        super.finish();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns the live stack, not a copy, so changes made by callers affect onBackPressed and the
     * close button.
     */
    @Override
    public Stack<String> getHistory() {
        return titleStack;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return extraArgs;
    }

    /**
     * These overloads set only the URL, hide flag, title or extra map; every other extra falls
     * back to its default in bindViews.
     */
    public static void start(Context context, String url, boolean hide) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE, hide);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, boolean hide, HashMap<String, String> extraArgs) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE, hide);
        intent.putExtra(EXTRA_ARGS, extraArgs);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url, HashMap<String, String> extraArgs) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ARGS, extraArgs);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, String title, String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, String title, String url) {
        Intent intent = new Intent(fragment.getActivity(), CommonWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static CommonWebViewBuilder forFragment(Fragment fragment) {
        return new CommonWebViewBuilder(fragment);
    }

    public static CommonWebViewBuilder forActivity(Activity activity) {
        return new CommonWebViewBuilder(activity);
    }

    public static CommonWebViewBuilder forContext(Context context) {
        return new CommonWebViewBuilder(context);
    }

    /**
     * Applies the whitelist to in-page navigation and keeps currentUrl and the refresh spinner in
     * step with finished loads.
     */
    public class CommonWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load the URL itself; returning true cancels the
         * navigation after the blocked view is shown.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (UrlWhiteListManager.getInstance().isUrlAllowed(url)) {
                return false;
            }
            switchToContent(false);
            return true;
        }

        /**
         * Asks the page for its title through xueleweb.getPageTitle, records the finished URL as
         * currentUrl for refresh and pending reload, and stops the pull-to-refresh spinner.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:xueleweb.getPageTitle()");
            currentUrl = url;

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
