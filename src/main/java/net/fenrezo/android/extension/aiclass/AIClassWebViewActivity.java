/*
 * Runs a web page inside a WebView and links it to native features. The page URL comes from the
 * intent extra or, when that is empty, from fetchBuildUrl, and every request first goes through
 * WebCacheManager. Page titles feed a stack that drives the title text and the close button, while
 * back walks the WebView history and pops titles. Scripts use WebJsBridge to close the page, pick
 * one image, prefetch URLs on Wi-Fi, tint the title bar or ask for camera and microphone access. A
 * picked image goes into the ResourceDownloadQueue, whose status changes go back to the page as
 * calls to its upload function.
 */
package net.fenrezo.android.extension.aiclass;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import app.network.api.AppResources;
import app.network.api.CloudApi;
import app.nornetra.type.MediaType;
import app.media.resource.MediaResourceUtils;
import app.util.CommonUtils;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.aiclass.cache.WebCacheManager;
import net.fenrezo.android.extension.model.RE_UrlResult;
import net.fenrezo.android.media.nornetra.activity.NorneTraBuilder;
import router.processor.Route;

@Route("cloudTeach/aiClassHelper")
public class AIClassWebViewActivity extends XLBaseActivity implements ResourceDownloadQueue.DownloadCallback {

    /**
     * Intent extra that carries the start URL. Both start methods write it and bindViews reads it.
     */
    private static final String PARAM_URL_KEY = "PARAM_URL";
    /**
     * Request code of the picker launched by pickFile, checked again in onActivityResult.
     */
    private static final int REQUEST_PICK = 10;

    private ViewGroup errorContainer;
    private WebView webView;
    private View loadingView;
    private View closeButton;
    private ProgressBar progressBar;
    private XLActionbarLayout titleLayout;
    private TextView titleView;
    /**
     * URL of the current page. It comes from the intent, from fetchBuildUrl, or from the WebView
     * after going back.
     */
    private String url;

    /**
     * Receives picked files. This activity is the queue's DownloadCallback, so onStatusChanged
     * relays its progress to the page.
     */
    private ResourceDownloadQueue uploadQueue;
    // 每次加载页面title，都会存入栈，点返回按钮的时候，从栈中弹出title并赋值
    // 栈中有两个及以上title时展示关闭按钮，返回到只剩一个title时隐藏
    private final Stack<String> titleStack = new Stack<>();

    /**
     * Name under which WebJsBridge is exposed to page scripts.
     */
    protected static final String JS_BRIDGE_NAME = "xueleapp";
    /**
     * Captured in initData and passed with every cache lookup and prefetch made through
     * WebCacheManager.
     */
    private String userAgent;

    /**
     * Returns early when nothing changes. Otherwise layoutTitle runs, because the close button
     * sits in the title bar's left area and its visibility changes the title layout.
     */
    private void hideCloseButton() {
        if (closeButton.getVisibility() == View.GONE) {
            return;
        }
        closeButton.setVisibility(View.GONE);
        titleLayout.layoutTitle();
    }

    private void showCloseButton() {
        if (closeButton.getVisibility() == View.VISIBLE) {
            return;
        }
        closeButton.setVisibility(View.VISIBLE);
        titleLayout.layoutTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            List<M_Resource> resources = MediaResourceUtils.getSelectedResources(data);

            if (CollectionUtil2.isEmpty(resources)) {
                ToastUtils.show("请选择图片");
                return;
            }

            // Only the first resource is used, which matches the maximum of 1 set in pickFile. Its
            // path or URL is queued together with the lesson id read from the result.
            String thirdLessionId = data.getStringExtra("PARAM_THIRD_LESSION_ID");
            M_Resource model = resources.get(0);
            uploadQueue.enqueue(thirdLessionId, model.getAvailablePathOrUrl());
        }
    }

    @Override
    public void onBackPressed() {
        // On the feedback page back closes the activity at once instead of walking the history.
        if (isFeedbackPage(webView.getUrl())) {
            finish();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();

            url = webView.getUrl();

            // Example: titles A then B are pushed, so the close button shows. Back pops B, shows A
            // and, with one title left, hides the close button.
            if (titleStack.size() >= 2) {
                titleStack.pop();

                setTitle(titleStack.peek());

                if (titleStack.size() == 1) {
                    // 已返回到首页，隐藏关闭页面按钮
                    hideCloseButton();
                }
            } else {
                // With fewer than two titles there is nothing to go back to, so the title is
                // cleared.
                setTitle("");
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // The error container and the close button both finish the activity. The back arrow goes
        // through onBackPressed so history is used first, and tapping the title bar scrolls the
        // page to the top.
        if (viewId == AppResources.IdRes.ll_aiClass_errorContainer || viewId == AppResources.IdRes.iv_aiWebView_closeWindow) {
            finish();
        } else if (viewId == AppResources.IdRes.title_left_image) {
            onBackPressed();
        } else if (viewId == AppResources.IdRes.fl_aiWebView_title) {
            if (webView != null) {
                webView.scrollTo(0, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.aiclass_webview_activity);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void onDestroy() {
        // Removes all storage held by WebView pages, so nothing stored by the page outlives this
        // activity.
        WebStorage.getInstance().deleteAllData();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewsReady() {
        // With no URL from the intent, the loading view stays up while fetchBuildUrl runs. Success
        // loads the returned wrapper URL, and failure shows the error container instead.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            CloudApi.API.fetchBuildUrl().enqueueWithLifecycle(this, new DataCallback<RE_UrlResult>() {
                @Override
                public void onSuccess(RE_UrlResult re_urlResult) {
                    url = re_urlResult.wrapper;
                    webView.loadUrl(url);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errMessage, String errCode) {
                    ToastUtils.show(errMessage, errCode);
                    errorContainer.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void bindViews() {
        // The URL is read here and the queue created here. onViewsReady relies on url, and
        // onActivityResult relies on uploadQueue.
        url = getIntent().getStringExtra(PARAM_URL_KEY);
        uploadQueue = new ResourceDownloadQueue(this);
    }

    @Override
    protected void initData() {
        webView = findViewById(AppResources.IdRes.wv_aiClass_web);

        errorContainer = findClickableView(AppResources.IdRes.ll_aiClass_errorContainer);
        loadingView = findViewById(AppResources.IdRes.fl_aiClass_loading);

        webView.setWebViewClient(new AIClassWebViewClient());
        webView.setWebChromeClient(new AIClassWebChromeClient());

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are needed for the bridge and the page's scripts.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许加载混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Added before any page loads, so scripts can reach the bridge from the first page on.
        webView.addJavascriptInterface(new WebJsBridge(), JS_BRIDGE_NAME);
        userAgent = settings.getUserAgentString();

        closeButton = findClickableView(AppResources.IdRes.iv_aiWebView_closeWindow);

        titleLayout = findClickableView(AppResources.IdRes.fl_aiWebView_title);
        // Placing the close button in the title bar's left area is why its visibility changes
        // trigger layoutTitle.
        titleLayout.addLeftView(closeButton);
        ViewUtils.setTransparentCircleBackground(closeButton);

        titleView = findView(AppResources.IdRes.title_text);
        titleView.setVisibility(View.VISIBLE);

        progressBar = findView(AppResources.IdRes.pb_aiWebView_progressBar);
    }

    /**
     * Both shouldInterceptRequest overloads ask WebCacheManager for a response. A null result lets
     * the WebView load the request itself. The request-object overload serves Lollipop and later,
     * the string overload older systems.
     */
    private class AIClassWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return WebCacheManager.getInstance().getResource(url, userAgent);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebCacheManager.getInstance().getResource(url, userAgent);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // On any SSL error the load is cancelled.
            handler.cancel();
        }
    }

    // region Title

    private boolean isFeedbackPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The feedback page is recognised by a substring match on its URL.
        return url.contains("interact/feedback/page/assist");
    }

    public void setTitle(String title) {
        // Empty or domain-like titles are shown as blank. The title stack still keeps the raw
        // value passed to onReceivedTitle.
        if (TextUtils.isEmpty(title) || TextFormatUtils.isDomainLike(title)) {
            title = "";
        }
        titleView.setText(title);
    }

    private class AIClassWebChromeClient extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // PermissionRequest exists from Lollipop on, where every resource the page asks for is
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.grant(request.getResources());
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below that it is shown again if hidden and then updated.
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
            AIClassWebViewActivity.this.setTitle(title);
            // A title equal to the top of the stack is not pushed again, so repeated reports for
            // one page do not grow the stack. Two pages in a row with the same title therefore
            // count once.
            if (titleStack.isEmpty() || !TextUtils.equals(titleStack.peek(), title)) {
                titleStack.push(title);
            }

            if (titleStack.size() >= 2) {
                showCloseButton();
            }

            // A page whose title contains the 404 marker also shows the error container.
            if (CollectionUtil2.contains(title, "404 NOT FOUND")) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // endregion

    // region WebJs

    public static void start(Fragment fragment, String url, int requestCode) {
        // Opens the activity for a result, with url as the start page. If url is empty, the page
        // URL is fetched from the server instead.
        Intent intent = new Intent(fragment.getContext(), AIClassWebViewActivity.class);
        intent.putExtra(PARAM_URL_KEY, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, String url, int requestCode) {
        final Intent intent = new Intent(context.getBaseContext(), AIClassWebViewActivity.class);
        intent.putExtra(PARAM_URL_KEY, url);
        context.startActivityForResult(intent, requestCode);
    }

    public class WebJsBridge {

        @JavascriptInterface
        public void closePage() {
            // JavascriptInterface methods run on a WebView background thread, so work that touches
            // views or the activity is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void pickFile(final String thirdLessonId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the picker for at most one image of up to 10 MB, tagged with the
                    // page's lesson id. The result comes back through onActivityResult under
                    // REQUEST_PICK.
                    NorneTraBuilder.fromActivity(AIClassWebViewActivity.this)
                            .setFileSizeLimitMb(10)
                            .setTheMaxCount(1)
                            .setSelectType(MediaType.IMAGE)
                            .setThirdLessonId(thirdLessonId)
                            .setRequestCode(REQUEST_PICK)
                            .startWithPermission(titleView);
                }
            });
        }

        @JavascriptInterface
        public void preloadCacheInWifi(String[] urls) {
            // Nothing is prefetched for an empty list or when Wi-Fi is not connected. The prefetch
            // call itself runs on the bridge thread.
            if (CollectionUtil2.isEmpty(urls)) {
                return;
            }
            if (!CommonUtils.isWifiConnected(AIClassWebViewActivity.this)) {
                return;
            }
            WebCacheManager.getInstance().prefetch(Arrays.asList(urls), userAgent);
        }

        @JavascriptInterface
        public void setTitleBackground(final String argbColorString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // parse, for example "teal-ish". That case is ignored and the background
                        // stays unchanged.
                        titleLayout.setBackgroundColor(Color.parseColor(argbColorString));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void askMicroPhoneAndCamera() {
            // The result is reported back by calling window.onPermissionCallBack with 1 when
            // granted and 0 otherwise.
            runOnUiThread(() -> PermissionRequester.requestCameraAndRecordAudio(rootView, result ->
                    webView.loadUrl(String.format("javascript:window.onPermissionCallBack(%s)", result ? 1 : 0))));
        }
    }

    @Override
    public void onStatusChanged(String id, int status, int progress, String localFilePath, String clientFileUrl, long fileSize) {
        // upload('${downloadId}',${status},${progress},'${localFilePath}','${clientUri}',${fileSize})
        String value = String.format("javascript:upload('%s',%d,%d,'%s','%s',%d)", id, status, progress, localFilePath, clientFileUrl, fileSize);
        // The strings are wrapped in single quotes and the numbers are written raw. For example,
        // id a1, status 2 and progress 50 give a call that starts upload('a1',2,50,...
        webView.loadUrl(value);
    }

    // endregion
}
