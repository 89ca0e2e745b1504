package net.fenrezo.android.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.s.DataCallback;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The library's web page with its JavaScript bridge, signed in, on a page of the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private static ApiServer server;
    private static int next = 1000;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        AppLauncher.signOut();
    }

    @Test
    public void bridgeGivesTheTokenShowsImagesAndClosesThePage() throws Exception {
        String mobile = signedIn();
        String page = System.getProperty("xbzc.server") + "/files/service.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebViewActivity.start(host, "服务协议", page);
        CommonWebViewActivity web = (CommonWebViewActivity) open(host);
        assertEquals(page, shadowOf(web.getWebView()).getLastLoadedUrl());
        WebJsBridge bridge = (WebJsBridge) shadowOf(web.getWebView()).getJavascriptInterface("xueleapp");

        assertEquals(mobile, sessions().get(bridge.getLoginToken()));

        String[] urls = {page.replace("service.html", "a.png"), page.replace("service.html", "b.png"), page.replace("service.html", "c.png")};
        bridge.showImages(1, urls);
        ShadowLooper.idleMainLooper();
        Activity preview = open(web);
        assertEquals(XLImagePreviewActivity.class, preview.getClass());
        assertEquals(1, ((ViewPager) preview.findViewById(AppResources.IdRes.imagePreview_viewPager)).getCurrentItem());

        bridge.showImages(0, new String[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("无效资源", toast());
        assertNull(shadowOf(web).getNextStartedActivity());

        assertFalse(web.isFinishing());
        bridge.closePage();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }

    /** Registers a new account through the app's own API calls and saves the session as the app does. */
    private static String signedIn() {
        String mobile = "1341400" + (next++);
        call(XbzcApi.api.sendRegisterCode(mobile));
        assertTrue(UserSession.saveLogin(call(XbzcApi.api.register(mobile, server.smsCode(mobile), "abc123")), "abc123"));
        return mobile;
    }

    private static <T> T call(ApiCall<T> request) {
        Object[] out = new Object[1];
        request.enqueue(new DataCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out[0] = result;
            }

            @Override
            public void onError(String msg, String code) {
                out[0] = new AssertionError(msg);
            }
        });
        for (int i = 0; i < 250 && out[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (out[0] instanceof AssertionError) {
            throw (AssertionError) out[0];
        }
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> sessions() {
        return (Map<String, String>) ReflectionHelpers.getField(server, "sessions");
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
