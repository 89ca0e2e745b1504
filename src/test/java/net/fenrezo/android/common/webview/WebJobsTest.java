/*
 * Runs the app's web page activities under Robolectric against an API server started once for the
 * class. Each test signs out first, then signs in. An activity is opened by taking the intent its
 * host last started. The tests then call the page's JavaScript bridge and WebViewClient directly
 * and check the server's session map, started activities, toasts and finishing. One test covers
 * the common web page's bridge; the other covers the white-list page, where the token is emptied
 * after leaving and certificate errors are cancelled.
 */
package net.fenrezo.android.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.api.AppResources;
import app.jsbridge.WebJsBridge;
import net.fenrezo.android.common.permission.UrlWhiteListManager;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;
import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.MineJobsTest;
import server.ApiServer;

/** The library's web page with its JavaScript bridge, signed in, on a page of the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * Shared by both tests; its private sessions map links each login token to the signed-in
     * mobile number.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        // Runs before each test so neither test depends on the other's session.
        AppLauncher.signOut();
    }

    @Test
    public void bridgeGivesTheTokenShowsImagesAndClosesThePage() throws Exception {
        String mobile = MineJobsTest.signIn();
        // The server's base address comes from the xbzc.server system property.
        String page = System.getProperty("xbzc.server") + "/files/service.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebViewActivity.start(host, "服务协议", page);
        CommonWebViewActivity web = (CommonWebViewActivity) open(host);
        assertEquals(page, shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals("服务协议", ((TextView) web.findViewById(AppResources.IdRes.title_text)).getText().toString());
        // a link in the page is left to the WebView, which loads it once
        String link = page.replace("service.html", "privacy.html");
        // Returning false leaves the link to the WebView. The last loaded URL still being the page
        // shows the client did not load the link itself.
        assertFalse(shadowOf(web.getWebView()).getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), link));
        assertEquals(page, shadowOf(web.getWebView()).getLastLoadedUrl());
        // The bridge is read back under the name it was registered with in the WebView.
        WebJsBridge bridge = (WebJsBridge) shadowOf(web.getWebView()).getJavascriptInterface("xueleapp");

        // The token the bridge gives is a live server session for the mobile number just signed
        // in.
        assertEquals(mobile, sessions().get(bridge.getLoginToken()));

        String[] urls = {page.replace("service.html", "a.png"), page.replace("service.html", "b.png"), page.replace("service.html", "c.png")};
        // Index 1 of three URLs opens the preview on the second image.
        bridge.showImages(1, urls);
        // Runs the work queued on the main looper, so the started activity or toast is there to
        // check.
        ShadowLooper.idleMainLooper();
        Activity preview = open(web);
        assertEquals(XLImagePreviewActivity.class, preview.getClass());
        assertEquals(1, ((ViewPager) preview.findViewById(AppResources.IdRes.imagePreview_viewPager)).getCurrentItem());

        // An empty list shows a toast and starts nothing.
        bridge.showImages(0, new String[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("无效资源", toast());
        assertNull(shadowOf(web).getNextStartedActivity());

        assertFalse(web.isFinishing());
        bridge.closePage();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }

    @Test
    public void certificateErrorsAreRefusedAndTheTokenStaysWithAllowedPages() throws Exception {
        String mobile = MineJobsTest.signIn();
        // The white list is fetched and the app settled before the page opens.
        UrlWhiteListManager.getInstance().fetchWhiteList();
        AppLauncher.settle();
        String page = System.getProperty("xbzc.server") + "/files/privacy.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteCloseWebViewActivity.start(host, page);
        // The activity keeps its WebView in a private field, which is read by reflection.
        WebView view = ReflectionHelpers.getField(open(host), "webView");
        WhiteCloseWebViewActivity.WhiteCloseJsBridge bridge =
                (WhiteCloseWebViewActivity.WhiteCloseJsBridge) shadowOf(view).getJavascriptInterface("xueleapp");
        assertEquals(mobile, sessions().get(bridge.getLoginToken()));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // After the client is asked about a page on another host, the bridge gives an empty token.
        client.shouldOverrideUrlLoading(view, "https://example.org/page.html");
        assertEquals("", bridge.getLoginToken());

        final boolean[] cancelled = {false};
        // proceed fails the test at once and only cancel sets the flag, so the assertion below
        // proves the error was cancelled. The error itself is passed as null.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                fail("a page with a bad certificate was loaded");
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> sessions() {
        // Token to mobile number, read from the server's private field.
        return (Map<String, String>) ReflectionHelpers.getField(server, "sessions");
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        // Takes the intent the given activity last started and builds and sets up an activity of
        // the class it names; fails if nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static String toast() {
        // The text of the latest toast's view, or null when no toast was shown.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Searches depth-first, so the first TextView found in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
