/*
 * Contract for a screen hosting a WebView, exposing its title, refresh layout, action bar, loading
 * and progress indicators, URL loading, a history stack and string extras.
 */
package app.jsbridge;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Stack;

import net.fenrezo.android.common.widget.XLActionbarLayout;

public interface WebPageHost {
    void setTitle(String title);

    WebView getWebView();

    boolean isPageLoaded();

    View getContentView();

    void setRefreshEnabled(boolean isEnabled);

    void setActionbarVisible(boolean isVisible);

    void loadUrl(String url);

    void setLoadingVisible(boolean isVisible);

    SwipeRefreshLayout getSwipeRefreshLayout();

    XLActionbarLayout getActionbarLayout();

    String getPageTitle();

    void setProgressVisible(boolean isVisible);

    /**
     * A Stack, so entries are pushed and popped last-in first-out.
     */
    Stack<String> getHistory();

    HashMap<String, String> getExtras();
}
