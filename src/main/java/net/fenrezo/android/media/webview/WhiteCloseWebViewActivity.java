/*
 * Shows a web page under a native title bar, which full-screen mode hides, and gives page scripts
 * a bridge exposed as "xueleapp". Titles reported by the page are pushed onto a stack, skipping
 * consecutive repeats. The back key pops that stack to restore the previous title while the
 * WebView goes back. Navigations pass through shouldOverrideUrlLoading, which also records the new
 * address in url; getLoginToken checks that address against UrlWhiteListManager before returning
 * the account token.
 */
package net.fenrezo.android.media.webview;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.lib.common.R;
import account.session.AccountManager;

import java.util.Stack;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.UrlWhiteListManager;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.video.XLVideoActivity;

public class WhiteCloseWebViewActivity extends XLBaseActivity {

    protected static final String JS_INTERFACE_NAME = "xueleapp";

    private static final String EXTRA_URL = "PARAM_URL";
    private static final String EXTRA_FULL_SCREEN = "PARAM_FULL_SCREEN";

    private WebView webView;
    private TextView titleView;
    /**
     * Written on the main thread by the WebViewClient and read by getLoginToken on the bridge's
     * thread.
     */
    private volatile String url;
    private boolean fullScreen;

    /**
     * Page titles in visit order, with the current title on top; onBackPressed uses it to restore
     * earlier titles.
     */
    private final Stack<String> titleHistory = new Stack<>();

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WhiteCloseWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void start(Fragment fragment, String url) {
        Intent intent = new Intent(fragment.getActivity(), WhiteCloseWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        fragment.startActivity(intent);
    }

    public static void startFullScreen(Context context, String url) {
        Intent intent = new Intent(context, WhiteCloseWebViewActivity.class);
        intent.putExtra(EXTRA_FULL_SCREEN, true);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public void showTitle(String title) {
        // Empty titles, and titles that TextFormatUtils.isDomainLike flags, leave the title bar
        // blank.
        if (TextUtils.isEmpty(title) || TextFormatUtils.isDomainLike(title)) {
            title = "";
        }
        titleView.setText(title);
    }

    @Override
    public void finish() {
        super.finish();
        // 支持淡出
        overridePendingTransition(0, R.anim.view_alpha_out);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // For example, the stack [A, B] becomes [A] and shows A; with only [A], the title is
            // blanked, so the stack is never popped empty.
            if (titleHistory.size() >= 2) {
                titleHistory.pop();
                String peek = titleHistory.peek();
                showTitle(peek);
            } else {
                showTitle("");
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar button goes back in history when possible; otherwise it finishes with the
        // fade-out set in finish.
        if (v.getId() == R.id.title_left_image) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_close_webview_activity);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        url = getIntent().getStringExtra(EXTRA_URL);
        fullScreen = getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false);
        // Full-screen mode draws under a translucent status bar, and initData also hides the title
        // bar.
        if (fullScreen){
            StatusBarUtil.setTranslucent(this);
        }else {
            StatusBarUtil.setDefaultStatusBar(this);
        }
    }

    @Override
    protected void initData() {

        webView = findViewById(R.id.wv_whiteClose_web);
        titleView = findView(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        if (fullScreen){
            findView(R.id.fl_whiteWebView_title).setVisibility(View.GONE);
        }
        webView.setWebViewClient(new WhiteCloseWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                showTitle(title);
                // A title is pushed only when it differs from the top, so reports A, A leave [A].
                if (titleHistory.isEmpty() || !TextUtils.equals(titleHistory.peek(), title)) {
                    titleHistory.push(title);
                }
            }
        });

        // 设置WebView的属性
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new WhiteCloseJsBridge(), JS_INTERFACE_NAME);

        webView.loadUrl(url);
    }

    private class WhiteCloseWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // On a certificate error the load is stopped instead of continuing.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The address is recorded before loading so that getLoginToken checks the page being
            // navigated to; the first page keeps the address from the launch extra.
            WhiteCloseWebViewActivity.this.url = url;
            view.loadUrl(url);
            return true;
        }

    }

    public class WhiteCloseJsBridge {

        @JavascriptInterface
        public String getLoginToken() {
            // Any address the whitelist rejects receives "" instead of the token.
            return UrlWhiteListManager.getInstance().isUrlAllowed(url) ? AccountManager.getInstance().getToken2() : "";
        }

        @JavascriptInterface
        public void playVideo(final String url) {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show("无效播放地址");
                return;
            }
            // Bridge calls arrive off the main thread, so the player is started from the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XLVideoActivity.builder(WhiteCloseWebViewActivity.this)
                            .play(url);
                }
            });
        }
    }
}
