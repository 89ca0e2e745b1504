package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import account.session.AccountManager;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.s.DataCallback;
import net.fenrezo.xbzc.user.AddPersonDataActivity;
import net.fenrezo.xbzc.user.LoginActivity;
import net.fenrezo.xbzc.user.MainActivity;
import net.fenrezo.xbzc.user.RegisterSuccessActivity;
import net.fenrezo.xbzc.user.UserRegisterActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The account jobs: register, sign in, forget and change password, log out, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static ApiServer server;
    private static int next = 1000;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @After
    public void endSession() {
        if (AccountManager.getInstance().isLoggedIn()) {
            UserSession.clearSession();
        }
    }

    @Test
    public void signInFromMineTabShowsTheUser() throws Exception {
        String mobile = account("abc123");
        Activity main = AppLauncher.launch();
        click(text(main, "我的"));
        click(text(main, "登录/注册"));
        Activity login = open(main);
        assertEquals(LoginActivity.class, login.getClass());
        login(login, mobile, "abc123");
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, AccountManager.getInstance().getUser().getMobile());
        back(main);
        assertTrue(AppLauncher.describe(main), AppLauncher.describe(main).contains("[" + mobile + "]"));
    }

    @Test
    public void registerWithSmsCodeFromTheLoginScreen() throws Exception {
        String mobile = "1390000" + (next++);
        Activity main = AppLauncher.launch();
        LoginActivity.start(main);
        Activity login = open(main);
        click(text(login, "注册"));
        Activity register = open(login);
        assertEquals(UserRegisterActivity.class, register.getClass());
        type(register, R.id.ga, mobile);
        click(register.findViewById(R.id.a1j));
        waitFor(() -> server.smsCode(mobile) != null);
        type(register, R.id.g_, server.smsCode(mobile));
        type(register, R.id.gc, "abc123");
        type(register, R.id.gb, "abc123");
        agree(register);
        click(register.findViewById(R.id.a1k));
        waitFor(register::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, AccountManager.getInstance().getUser().getMobile());
        Activity done = open(register);
        assertEquals(RegisterSuccessActivity.class, done.getClass());
        assertTrue(AppLauncher.describe(done), AppLauncher.describe(done).contains("[2]"));
        click(done.findViewById(R.id.a1x));
        assertEquals(AddPersonDataActivity.class, open(done).getClass());
    }

    // helpers

    /** Registers a new account through the app's own API calls, without signing in. */
    private static String account(String password) {
        String mobile = "1380000" + (next++);
        call(XbzcApi.api.sendRegisterCode(mobile));
        RE_QJLogin done = call(XbzcApi.api.register(mobile, server.smsCode(mobile), password));
        assertTrue(done != null && done.wrapper.token != null);
        return mobile;
    }

    private static <T> T call(net.fenrezo.android.core.http.ApiCall<T> request) {
        Object[] out = new Object[1];
        request.enqueue((DataCallback<T>) new DataCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out[0] = result;
            }

            @Override
            public void onError(String msg, String code) {
                out[0] = msg;
            }
        });
        waitFor(() -> out[0] != null);
        assertFalse(String.valueOf(out[0]), out[0] instanceof String);
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    private static void login(Activity login, String mobile, String password) {
        type(login, R.id.g8, mobile);
        type(login, R.id.g9, password);
        agree(login);
        click(login.findViewById(R.id.a1g));
    }

    /** Ticks the privacy agreement where it is not yet ticked. */
    static void agree(Activity screen) {
        if (!screen.findViewById(R.id.a1q).isSelected()) {
            click(screen.findViewById(R.id.a1q));
        }
    }

    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue("disabled: " + view, view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Returns to a screen as Android does when the one above it finishes. */
    static void back(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        ShadowLooper.idleMainLooper();
    }

    static View text(Activity screen, String text) {
        View found = StartTest.text(screen.getWindow().getDecorView(), text);
        assertTrue(text + " not on " + AppLauncher.describe(screen), found != null);
        return found;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
