/*
 * Hosts a lesson-plan web page in a WebView and connects it to native screens through a JavaScript
 * bridge exposed as "xueleapp". The launch extras carry the page address, plan id and type.
 * initData shows the error panel instead of loading when the address is empty or does not start
 * with "http". Native results are sent back into the page by calling its JavaScript functions:
 * picked images go to an upload screen, the uploaded file keys are passed to doneupload, and a
 * successful comment triggers updateCommentTotal. A global layout listener measures the keyboard
 * and resizes the WebView, and the WebView's layout-change listener then notifies the page once
 * through showKeyBoard or hideKeyBoard.
 */
package net.fenrezo.android.media.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.core.lib.common.R;
import account.session.AuthFeature;
import app.nornetra.type.MediaType;
import app.media.resource.MediaResourceUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.nornetra.activity.NorneTraBuilder;

public class JiaoAnWebViewActivity extends XLBaseActivity {

    private static final String EXTRA_URL = "PARAM_URL";
    private static final String EXTRA_LESSON_PLAN_ID = "PARAM_LESSON_PLAN_ID";
    private static final String EXTRA_TYPE = "PARAM_TYPE";

    /**
     * Request codes tell apart the three child screens in onActivityResult; a successful pick
     * starts the upload screen, and the upload result is forwarded to the page.
     */
    private static final int REQUEST_PICK_FILE = 10;
    private static final int REQUEST_UPLOAD_FILE = 11;
    private static final int REQUEST_COMMENT = 12;

    /**
     * Page scripts reach JiaoAnJsBridge under this name, for example as xueleapp.quitPage().
     */
    protected static final String JS_INTERFACE_NAME = "xueleapp";


    private WebView webView;
    private String url;
    private String lessonPlanId;
    private String lessonType;
    private ViewGroup errorContainer;

    /**
     * The result comes back to the fragment's onActivityResult under requestCode, not to the
     * hosting activity.
     */
    public static void start(Fragment fragment, String url, String lessonPlanId, String lessonType, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), JiaoAnWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LESSON_PLAN_ID, lessonPlanId);
        intent.putExtra(EXTRA_TYPE, lessonType);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String url, String lessonPlanId, String lessonType, int requestCode) {
        Intent intent = new Intent(activity.getBaseContext(), JiaoAnWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LESSON_PLAN_ID, lessonPlanId);
        intent.putExtra(EXTRA_TYPE, lessonType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The last visible window height the layout listener saw; 0 means nothing has been measured
     * yet, so the first layout pass only records a baseline.
     */
    private int previousVisibleHeight;
    // 1: 键盘弹出, 0: 键盘收起, -1: 已通知网页
    private int keyboardState;
    /**
     * Keyboard height in pixels from the most recent detected opening; it is sent to the page as
     * the showKeyBoard argument.
     */
    private int keyboardHeight;

    // 获取窗口可见区域的高度
    private int getVisibleHeight() {
        // The visible frame shrinks when the soft keyboard covers the window, and the keyboard
        // detection in initData depends on that.
        Rect r = new Rect();
        webView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Set only by closePage, so that onPause skips the autosave call when the screen is being
     * closed on purpose.
     */
    private boolean isClosing;

    private void closePage() {
        isClosing = true;
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
            // An empty selection ends the flow here, and the upload screen is not started.
            final ArrayList<M_Resource> resources = MediaResourceUtils.getSelectedResources(data);
            if (CollectionUtil2.isEmpty(resources)) {
                return;
            }
            SimpleUploadActivity.builderFromActivity(this)
                    .setFirstAttachList(resources)
                    .setRequestCode(REQUEST_UPLOAD_FILE)
                    .start();
        } else if (requestCode == REQUEST_UPLOAD_FILE && resultCode == RESULT_OK) {
            // Stops before webView is touched when ActivityUtil reports this activity as no longer
            // valid.
            if (!ActivityUtil.isValid(this)) {
                return;
            }

            final List<M_Resource> attachList = SimpleUploadActivity.getFirstAttachList(data);
            if (CollectionUtil2.isEmpty(attachList)) {
                return;
            }
            // Each key gets a leading comma and the first character is then dropped, so keys a and
            // b give ",a,b" and then "a,b". The list is known to be non-empty, so substring(1)
            // always has a character to remove.
            StringBuilder sb = new StringBuilder();
            for (M_Resource resource : attachList) {
                sb.append(',').append(resource.getFileKey());
            }
            String fileKeys = sb.toString().substring(1);
            webView.loadUrl("javascript:doneupload('" + fileKeys + "')");
        }

        // This check sits outside the chain above; the request codes differ, so at most one branch
        // acts on a given result.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            webView.loadUrl("javascript:updateCommentTotal();");
        }
    }

    @Override
    public void onBackPressed() {
        // webView stays null when initData showed the error panel for a bad address, so back falls
        // through to the default finish.
        if (webView == null) {
            super.onBackPressed();
            return;
        }
        // While a WebView exists, back does not finish the activity; the page handles it and can
        // close the screen through quitPage.
        webView.loadUrl("javascript:pageBack();");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // initData registers the error panel as clickable, so tapping it closes the screen.
        if (v.getId() == R.id.ll_jiaoan_errorContainer) {
            closePage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoan_webview_activity);
        // Content is drawn under the translucent status bar. For that reason the bridge exposes
        // getStatusBarHeight and the keyboard calculation adds the status bar height.
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the bad-address case, where no WebView was ever set up.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The page is asked to save on every pause, such as when the picker opens or the app goes
        // to the background, except after closePage.
        if (!isClosing && webView != null) {
            webView.loadUrl("javascript:autoSaveDocument();");
        }
        super.onPause();
    }

    @Override
    protected void bindViews() {
        // These fields feed initData and the bridge's comment calls.
        url = getIntent().getStringExtra(EXTRA_URL);
        lessonPlanId = getIntent().getStringExtra(EXTRA_LESSON_PLAN_ID);
        lessonType = getIntent().getStringExtra(EXTRA_TYPE);
    }

    @Override
    protected void initData() {
        errorContainer = findClickableView(R.id.ll_jiaoan_errorContainer);
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            errorContainer.setVisibility(View.VISIBLE);
            return;
        }
        webView = findViewById(R.id.wv_jiaoAn_web);
        webView.setWebViewClient(new JiaoAnWebViewClient());
        webView.setWebChromeClient(new JiaoAnChromeClient());

        // 设置WebView的属性
        WebSettings setting = webView.getSettings();
        // JavaScript must be on for the bridge and for every "javascript:" call this class makes.
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, an https page may also load http resources.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The bridge is registered before the first load so that it exists when that page's
        // scripts run.
        webView.addJavascriptInterface(new JiaoAnJsBridge(), JS_INTERFACE_NAME);

        webView.loadUrl(url);

        final FrameLayout rootView = findView(R.id.fl_jiaoan_rootView);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int currentVisibleHeight = getVisibleHeight();
                if (currentVisibleHeight != previousVisibleHeight) {
                    int screenHeight = ScreenAdapter.getDisplayHeight();
                    // For example, with a 2000 px screen, a 60 px status bar and a 1200 px visible
                    // height this gives 740. That exceeds 2000/4 = 500, so the keyboard counts as
                    // open.
                    int keyboardHeightTmp = screenHeight - currentVisibleHeight - StatusBarUtil.getStatusBarHeight();
                    // The first measurement only records the baseline and never changes state.
                    if (previousVisibleHeight != 0) {
                        if (keyboardHeightTmp > screenHeight / 4) {
                            //键盘弹出
                            keyboardState = 1;
                            keyboardHeight = keyboardHeightTmp;
                            // The height is the visible height plus the status bar, because the
                            // content starts under the translucent bar; in the example above that
                            // is 1260.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    currentVisibleHeight + StatusBarUtil.getStatusBarHeight());
                            webView.setLayoutParams(params);

                        } else {
                            //键盘收起
                            keyboardState = 0;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            webView.setLayoutParams(params);
                        }
                    }
                    // Updated on every change, so later layout passes with an unchanged height do
                    // nothing.
                    previousVisibleHeight = currentVisibleHeight;
                }
            }
        });
        // Runs after the WebView's own layout, including the resize above. It turns state 1 or 0
        // into a single JavaScript call and then sets -1, so later layout passes do not repeat the
        // call.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (keyboardState == 1) {
                    webView.loadUrl("javascript:showKeyBoard('" + keyboardHeight + "');");
                    keyboardState = -1;
                } else if (keyboardState == 0) {
                    webView.loadUrl("javascript:hideKeyBoard();");
                    keyboardState = -1;
                }
            }
        });
    }

    private class JiaoAnChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Shows the error panel when CollectionUtil2.contains matches "404 NOT FOUND" in the
            // page title.
            if (CollectionUtil2.contains(title, "404 NOT FOUND")) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private class JiaoAnWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only failures of the main document show the panel; failed sub-resources such as
            // images are ignored.
            if (request.isForMainFrame()) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // On a certificate error the load is stopped instead of continuing.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded again in this same WebView, and returning true tells the
            // WebView not to handle it itself.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * WebView calls these methods off the main thread, so the methods that touch the UI post their
     * work with runOnUiThread.
     */
    public class JiaoAnJsBridge {

        @JavascriptInterface
        public int getStatusBarHeight() {
            return StatusBarUtil.getStatusBarHeight();
        }

        @JavascriptInterface
        public void quitPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePage();
                }
            });
        }

        @JavascriptInterface
        public void pickFile(final int count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counts below 1 become 1; for example, pickFile(0) allows one image.
                    int max = count < 1 ? 1 : count;
                    // The pick returns under REQUEST_PICK_FILE, which starts the upload chain in
                    // onActivityResult.
                    NorneTraBuilder.fromActivity(JiaoAnWebViewActivity.this)
                            .setRequestCode(REQUEST_PICK_FILE)
                            .setTheMaxCount(max)
                            .setSelectType(MediaType.IMAGE)
                            .startWithPermission(errorContainer);
                }
            });
        }

        @JavascriptInterface
        public void openPictureWithUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show("无效图片");
                return;
            }
            XLImagePreviewActivity.start(JiaoAnWebViewActivity.this, url, null);
        }

        @JavascriptInterface
        public void showJiaoAnCommentDialog() {
            // Without the remark permission reported by AuthFeature, the user only sees a toast
            // and no screen opens.
            if (!AuthFeature.hasCloudTeachRemark()) {
                ToastUtils.show("您当前无点评权限，如有问题请联系管理员");
            } else {
                // Started with REQUEST_COMMENT, so a successful comment makes the page refresh its
                // comment total.
                RouterUtils.request("schoolmanage/comment")
                        .addParam("lessonPlanId", lessonPlanId)
                        .addParam("type", lessonType)
                        .setRequestCode(REQUEST_COMMENT)
                        .start(JiaoAnWebViewActivity.this);
            }
        }

        @JavascriptInterface
        public void jumpToCommentList() {
            // Started without a request code, so closing the list sends nothing back to the page.
            RouterUtils.request("schoolmanage/commentList")
                    .addParam("PARAM_ID", lessonPlanId)
                    .start(JiaoAnWebViewActivity.this);
        }

    }
}
