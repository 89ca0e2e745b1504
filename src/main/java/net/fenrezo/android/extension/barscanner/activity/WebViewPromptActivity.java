/*
 * Shows a url passed in through start and copies it to the clipboard when it is tapped. bindViews
 * reads the url from the launching intent, and initData then shows it in a text view, so initData
 * relies on bindViews having run first. Tapping the title bar's left image closes the page.
 */
package net.fenrezo.android.extension.barscanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lib.android.extension.R;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;

/**
 * url提示页面
 */
public final class WebViewPromptActivity extends XLBaseActivity {
    /**
     * Intent extra key for the url; it is private, so callers go through start.
     */
    private static final String EXTRA_URL = "PARAM_URL";

    TextView promptView;
    XLActionbarLayout actionBar;

    private String url;

    /**
     * 复制url
     */
    private void copyUrl() {
        StringUtils.copyToClipboard(getApplicationContext(), url);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewPromptActivity.class);
        // No new-task flag is added, so the context is expected to be an activity.
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            finish();
            return;
        } else if (v.getId() == R.id.tv_url_prompt) {
            copyUrl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_prompt);
    }

    @Override
    protected void bindViews() {
        Intent intent;
        // A missing extra leaves url null, and the text view then shows empty text.
        if ((intent = getIntent()) != null) {
            url = intent.getStringExtra(EXTRA_URL);
        }

    }

    @Override
    protected void initData() {
        actionBar = findView(R.id.xlab_webview_prompt);
        // Taps on this view reach onClick, which copies the url.
        promptView = findClickableView(R.id.tv_url_prompt);
        promptView.setText(url);
        ViewUtils.setBackgroundCompat(promptView, R.drawable.selector_transparent_gray_circle);
    }
}
