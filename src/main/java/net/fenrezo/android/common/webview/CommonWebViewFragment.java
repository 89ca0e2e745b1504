/*
 * Shows one URL in a WebView inside a fragment, with a progress bar that follows page loading.
 * newInstance stores the URL in the arguments under ARG_URL, and onPreInflate copies it into url.
 * bindListeners then finds the views, adds a chrome client for progress and a web client that
 * keeps link navigation in the same WebView, turns on JavaScript and DOM storage, and finally
 * calls loadUrl. Subclasses can override onPageLoaded, which runs after every finished page. They
 * can also set url and call loadUrl again.
 */
package net.fenrezo.android.common.webview;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.api.AppResources;
import net.fenrezo.android.common.base.BaseFragment;

public class CommonWebViewFragment extends BaseFragment {
    public static final String ARG_URL = "PARAM_URL";
    protected WebView webView;
    protected ProgressBar progressBar;
    protected String url;

    public static CommonWebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);

        CommonWebViewFragment commonWebViewFragment = new CommonWebViewFragment();
        commonWebViewFragment.setArguments(bundle);
        return commonWebViewFragment;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.fragment_common_web_view;
    }

    @Override
    protected void bindListeners() {
        webView = findView(AppResources.IdRes.webView);
        progressBar = findView(AppResources.IdRes.frameLayout_webView_progressBar);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value of 100 or more hides the bar. A lower value shows the bar again if it
                // was hidden and sets its progress, so updates of 40 then 100 show 40% and then
                // hide the bar.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same WebView and returns true to mark the URL as handled
                // here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire once for each page loaded, so the hook may run several
                // times in one fragment's life.
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // certificate errors are left to the platform default, which cancels the load
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Settings are applied before the loadUrl call below, so the first page already loads with
        // JavaScript and DOM storage enabled.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // This relies on url already having been set by onPreInflate; otherwise the guard in
        // loadUrl skips the load.
        loadUrl();
    }

    protected void loadUrl() {
        // Does nothing before bindListeners has found webView, or when url is null or empty.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
        super.onPreInflate(savedInstanceState);
        // BaseFragment passes getArguments() here, so url is read from the arguments; with none,
        // url keeps its current value.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(ARG_URL);
        }
    }

    @Override
    public void initViews() {
    }


    @Override
    public boolean handleEvent(String tag, Object data) {
        return false;
    }

    /**
     * Empty hook for subclasses, called from onPageFinished.
     */
    protected void onPageLoaded() {
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before bindListeners ran.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
