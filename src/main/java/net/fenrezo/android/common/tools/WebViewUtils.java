/*
 * Helpers for WebView setup: creating the app's XLWebView, with a toast and null on failure, and
 * giving each process its own WebView data directory.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import net.fenrezo.android.common.webview.XLWebView;

public class WebViewUtils {
    /**
     * 创建WebView，失败时提示并返回null
     */
    public static WebView createWebView(Context context) {
        WebView webView = null;
        try {
            webView = new XLWebView(context);
        } catch (Exception e) {
            ToastUtils.show("您的系统不支持浏览器");
        }
        return webView;
    }

    /**
     * 以当前进程名设置webview数据目录后缀
     */
    public static void applyDataDirectorySuffix(Context context) {
        // setDataDirectorySuffix exists only from API 28 and throws if a WebView was already
        // created in this process; a missing process name falls back to a fixed suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = DeviceInfoUtils.getProcessName();
            if (TextUtils.isEmpty(processName)) {
                processName = "unKnow";
            }
            try {
                WebView.setDataDirectorySuffix(processName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
