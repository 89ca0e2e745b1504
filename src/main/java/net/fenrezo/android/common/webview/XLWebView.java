/*
 * WebView whose every constructor, once the WebView is built, finds the hosting Activity and
 * re-applies ScreenAdapter's saved display metrics to it.
 */
package net.fenrezo.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class XLWebView extends WebView {
    public XLWebView(Context context) {
        super(context);
        setupActivity(context);
    }

    /**
     * When ActivityUtil finds no Activity behind the context, no metrics are applied.
     */
    private void setupActivity(Context context) {
        Activity activity = ActivityUtil.getActivity(context);

        if (activity != null) {
            ScreenAdapter.applySavedMetrics(activity);
        }
    }

    public XLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupActivity(context);
    }

    public XLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupActivity(context);
    }

}
