package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.s.DataCallback;
import net.fenrezo.xbzc.diagnose.DiagnoseAddBookActivity;
import net.fenrezo.xbzc.diagnose.DiagnoseMyBookActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The textbook and diagnosis jobs of a signed-in student, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {

    private static ApiServer server;
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Test
    public void addBookFromHomeShowsItOnHomeAndInMyBooksAndDeletesIt() throws Exception {
        Activity home = signedInHome();
        click(text(home, "数学"));
        Activity myBooks = next(home);
        assertEquals(DiagnoseMyBookActivity.class, myBooks.getClass());
        click(myBooks.findViewById(R.id.l0));
        Activity add = next(myBooks);
        assertEquals(DiagnoseAddBookActivity.class, add.getClass());
        click(in(text(add, "数学三年级上册"), R.id.l1));
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(myBooks).receiveResult(shadowOf(myBooks).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        text(myBooks, "数学三年级上册");
        assertTrue(AppLauncher.describe(myBooks), AppLauncher.describe(myBooks).contains("已测评课程：0/2"));
        String seen = AppLauncher.describe(home = AppLauncher.launch());
        assertTrue(seen, text(home, "数学三年级上册") != null && seen.contains("暂无教材"));

        click(in(text(myBooks, "数学三年级上册"), R.id.l3));
        click(popup(myBooks, "确认"));
        until(() -> StartTest.text(myBooks.getWindow().getDecorView(), "数学三年级上册") == null);
        assertTrue(AppLauncher.describe(myBooks), StartTest.text(myBooks.getWindow().getDecorView(), "数学三年级上册") == null);
    }

    // --- helpers: a registered, signed-in student on Home; screens driven through their real views ---

    private Activity signedInHome() throws Exception {
        String mobile = String.format("1380000%04d", ++users);
        call(XbzcApi.api.sendRegisterCode(mobile));
        call(XbzcApi.api.register(mobile, server.smsCode(mobile), "secret1"));
        assertTrue(UserSession.saveLogin(call(XbzcApi.api.login(mobile, "secret1", 2)), "secret1"));
        return AppLauncher.launch();
    }

    static <T> T call(ApiCall<T> call) throws InterruptedException {
        Object[] out = new Object[1];
        call.enqueue(new DataCallback<T>() {
            public void onSuccess(T t) { out[0] = t; }
            public void onError(String code, String msg) { out[0] = code + " " + msg; }
        });
        until(() -> out[0] != null);
        assertTrue(String.valueOf(out[0]), out[0] != null && !(out[0] instanceof String));
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static Activity next(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view with the given id in the list row that holds the given view. */
    static View in(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** A text in a window that the activity shows over itself (a PopupWindow). */
    static View popup(Activity a, String s) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            View v = StartTest.text(root, s);
            if (v != null) return v;
        }
        return null;
    }

    static View text(Activity a, String s) throws InterruptedException {
        until(() -> StartTest.text(a.getWindow().getDecorView(), s) != null);
        return StartTest.text(a.getWindow().getDecorView(), s);
    }
}
