/*
 * Robolectric tests that drive the account screens through their real views against the ApiServer,
 * which AppLauncher starts once for the class. Accounts are made either directly through XbzcApi
 * calls (account, signedIn) or through the screens, and every number comes from the shared counter
 * next. Screens are reached with click and open, and open takes the next activity the current one
 * started. Server results are awaited with waitFor, which runs the main looper until a condition
 * holds. Checks read AccountManager, AccountDatabase, the server's sessions, the latest toast and
 * the bracketed texts that describe lists.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import account.session.AccountDatabase;
import account.session.AccountManager;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.user.AddPersonDataActivity;
import net.fenrezo.xbzc.user.ChangePwdActivity;
import net.fenrezo.xbzc.user.ForgetPwdActivity;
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
    /**
     * Shared by every helper that makes a number. With prefix 1380000 the first is 13800001000,
     * and since the count only grows, each registration in a run of the class gets a new number.
     */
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
    public void signInFromMineTabShowsTheUser() throws Exception {
        // Registered through the API only, so the app itself is still signed out and must sign in
        // through the screen.
        String mobile = account("abc123");
        Activity main = AppLauncher.launch();
        click(text(main, "我的"));
        click(text(main, "登录/注册"));
        Activity login = open(main);
        assertEquals(LoginActivity.class, login.getClass());
        login(login, mobile, "abc123");
        // A successful sign-in finishes the login screen, so the session checks below wait for
        // that first.
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, AccountManager.getInstance().getUser().getMobile());
        assertEquals(mobile, AccountDatabase.getInstance().getLoginUser().getMobile());
        assertEquals("abc123", AccountDatabase.getInstance().getLoginAccount().getPassword());
        // main sat under the login screen and was never resumed. back replays pause and resume on
        // it, so its resume work runs before its texts are searched for the number.
        back(main);
        assertTrue(AppLauncher.describe(main), AppLauncher.describe(main).contains("[" + mobile + "]"));
    }

    @Test
    public void registerWithSmsCodeFromTheLoginScreen() throws Exception {
        // The 1390000 prefix with the shared counter gives a number no earlier call registered,
        // such as 13900001001.
        String mobile = "1390000" + (next++);
        Activity main = AppLauncher.launch();
        LoginActivity.start(main);
        Activity login = open(main);
        // describe wraps each visible text in brackets in view order, so this also checks that 登录
        // is followed directly by 注册.
        assertTrue(AppLauncher.describe(login), AppLauncher.describe(login).contains("[登录] [注册]"));
        click(text(login, "注册"));
        Activity register = open(login);
        assertEquals(UserRegisterActivity.class, register.getClass());
        type(register, R.id.ga, mobile);
        click(register.findViewById(R.id.a1j));
        // The code exists on the server only after the press on R.id.a1j asks for it, and waitFor
        // allows that request about 5 s.
        waitFor(() -> server.smsCode(mobile) != null);
        type(register, R.id.g_, server.smsCode(mobile));
        type(register, R.id.gc, "abc123");
        type(register, R.id.gb, "abc123");
        agree(register);
        click(register.findViewById(R.id.a1k));
        waitFor(register::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(mobile, AccountManager.getInstance().getUser().getMobile());
        // Registering both signs in and starts the success screen, whose R.id.a1x then opens
        // AddPersonDataActivity.
        Activity done = open(register);
        assertEquals(RegisterSuccessActivity.class, done.getClass());
        assertTrue(AppLauncher.describe(done), AppLauncher.describe(done).contains("[2]"));
        click(done.findViewById(R.id.a1x));
        assertEquals(AddPersonDataActivity.class, open(done).getClass());
    }

    @Test
    public void forgetPasswordSetsANewOneThatSignsIn() throws Exception {
        String mobile = account("abc123");
        Activity main = AppLauncher.launch();
        LoginActivity.start(main);
        Activity login = open(main);
        click(text(login, "忘记密码？"));
        Activity forget = open(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        type(forget, R.id.g5, mobile);
        click(forget.findViewById(R.id.a1b));
        waitFor(() -> server.smsCode(mobile) != null);
        type(forget, R.id.g4, server.smsCode(mobile));
        type(forget, R.id.g7, "new456");
        type(forget, R.id.g6, "new456");
        click(forget.findViewById(R.id.a1d));
        waitFor(forget::isFinishing);
        assertEquals("新密码设置成功", toast());
        login(login, mobile, "new456");
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void changePasswordEndsTheSessionAndTheNewOneSignsIn() throws Exception {
        // Already signed in through UserSession, so the app starts with the session and the 我的 tab
        // offers 账号安全.
        String mobile = signedIn("abc123");
        Activity main = AppLauncher.launch();
        click(text(main, "我的"));
        click(text(main, "账号安全"));
        Activity security = open(main);
        click(text(security, "修改密码"));
        Activity change = open(security);
        assertEquals(ChangePwdActivity.class, change.getClass());
        type(change, R.id.g1, "abc123");
        type(change, R.id.g2, "new789");
        type(change, R.id.g3, "new789");
        click(change.findViewById(R.id.a1_));
        // Changing the password ends the session before the login screen opens. The old password
        // must then be refused and the new one accepted.
        waitFor(() -> !AccountManager.getInstance().isLoggedIn());
        Activity login = open(change);
        assertEquals(LoginActivity.class, login.getClass());
        login(login, mobile, "abc123");
        waitFor(() -> toast() != null && toast().equals("手机号或密码错误"));
        login(login, mobile, "new789");
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void logoutFromMineEndsTheSessionOnBothSides() throws Exception {
        String mobile = signedIn("abc123");
        // Kept before logout, so the test can check afterwards that the server dropped this token
        // from its sessions.
        String token = AccountManager.getInstance().getToken2();
        Activity main = AppLauncher.launch();
        click(text(main, "我的"));
        assertTrue(AppLauncher.describe(main).contains("[" + mobile + "]"));
        click(text(main, "退出登录"));
        // The logout confirmation is a PopupWindow, and latestPopup is null until it shows.
        waitFor(() -> latestPopup() != null);
        click(latestPopup().findViewById(R.id.android_alert_positive_btn));
        waitFor(() -> !serverSessions().containsKey(token));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(AppLauncher.describe(main), AppLauncher.describe(main).contains("[登录/注册]"));
    }

    @Test
    public void loginRulesAndAWrongPassword() throws Exception {
        String mobile = account("abc123");
        Activity main = AppLauncher.launch();
        LoginActivity.start(main);
        Activity login = open(main);
        TextView password = login.findViewById(R.id.g9);
        // Masking keeps only the variation bits. A text password field has class 0x1 and variation
        // 0x80, and 0x81 & 0xff0 leaves 0x80.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        type(login, R.id.g8, mobile);
        type(login, R.id.g9, "abc123");
        // The agreement is unticked if it starts ticked, so the first press meets the agreement
        // rule before the number or password are judged.
        if (login.findViewById(R.id.a1q).isSelected()) {
            click(login.findViewById(R.id.a1q));
        }
        click(login.findViewById(R.id.a1g));
        assertEquals("请先同意服务协议和隐私协议", toast());
        // Each login() retypes both fields and ticks the agreement, so each press tests one rule.
        // First a 10-digit number, then a password of letters only, then a well-formed wrong
        // password that only the server can refuse, so that result is awaited.
        login(login, "2380000000", "abc123");
        assertEquals("请输入正确的手机号", toast());
        login(login, mobile, "abcdef");
        assertEquals("请输入6-20位含有数字和字母的密码", toast());
        login(login, mobile, "abc124");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenNumber() throws Exception {
        String taken = account("abc123");
        String mobile = "1390000" + (next++);
        Activity main = AppLauncher.launch();
        UserRegisterActivity.start(main);
        Activity register = open(main);
        type(register, R.id.ga, taken);
        click(register.findViewById(R.id.a1j));
        // The taken number is refused when a code is requested, before any code is sent.
        waitFor(() -> "该手机号已注册".equals(toast()));
        type(register, R.id.ga, mobile);
        // Without this pause the second press on R.id.a1j would come within the repeat-tap guard
        // and be ignored.
        later();
        click(register.findViewById(R.id.a1j));
        waitFor(() -> server.smsCode(mobile) != null);
        // Picks a code sure to differ from the one issued: 654321 if the server sent 123456,
        // otherwise 123456.
        String wrong = server.smsCode(mobile).equals("123456") ? "654321" : "123456";
        type(register, R.id.g_, wrong);
        type(register, R.id.gc, "abc123");
        type(register, R.id.gb, "abc123");
        agree(register);
        click(register.findViewById(R.id.a1k));
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aNewHeadImageIsKeptForTheSignedInUser() {
        signedIn("abc123");
        AccountManager.getInstance().updateStudentHead("head2.png");
        assertEquals("head2.png", AccountManager.getInstance().getUserHead());
        assertEquals("head2.png", AccountDatabase.getInstance().getLoginUser().getUserhead());
    }

    // helpers

    /** Registers a new account through the app's own API calls, without signing in. */
    private static String account(String password) {
        String mobile = "1380000" + (next++);
        call(XbzcApi.api.sendRegisterCode(mobile));
        RE_QJLogin done = call(XbzcApi.api.register(mobile, server.smsCode(mobile), password));
        // A token in the answer shows the registration succeeded, and the app's own session is
        // left untouched.
        assertTrue(done != null && done.wrapper.token != null);
        return mobile;
    }

    private static <T> T call(net.fenrezo.android.core.http.ApiCall<T> request) {
        // A one-slot array lets the anonymous callback store the outcome, since a captured local
        // must be effectively final.
        Object[] out = new Object[1];
        request.enqueue((DataCallback<T>) new DataCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out[0] = result;
            }

            @Override
            public void onError(String msg, String code) {
                // An error stores its text as a String, and the check below turns that into a
                // failure carrying it.
                out[0] = msg;
            }
        });
        // A null success result never ends this wait, so the helper then fails as timed out.
        waitFor(() -> out[0] != null);
        assertFalse(String.valueOf(out[0]), out[0] instanceof String);
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    private static void login(Activity login, String mobile, String password) throws InterruptedException {
        type(login, R.id.g8, mobile);
        type(login, R.id.g9, password);
        agree(login);
        // Puts each login press more than 400 ms after the last one, so a test can press the login
        // button several times in a row.
        later();
        click(login.findViewById(R.id.a1g));
    }

    /** A person's next tap on a button comes after the screens' 400 ms repeat-tap guard. */
    static void later() throws InterruptedException {
        Thread.sleep(410);
    }

    /** Registers a new account through the app's own API calls and saves the session as the app does. */
    private static String signedIn(String password) {
        String mobile = "1370000" + (next++);
        call(XbzcApi.api.sendRegisterCode(mobile));
        // saveLogin gets the registration answer and the password and must report success, leaving
        // the app signed in as this user.
        assertTrue(UserSession.saveLogin(call(XbzcApi.api.register(mobile, server.smsCode(mobile), password)), password));
        return mobile;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> serverSessions() {
        // Reads the server's private sessions map by reflection. The logout check looks for a
        // token among its keys.
        return (Map<String, String>) ReflectionHelpers.getField(server, "sessions");
    }

    static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** Ticks the privacy agreement where it is not yet ticked. */
    static void agree(Activity screen) {
        if (!screen.findViewById(R.id.a1q).isSelected()) {
            click(screen.findViewById(R.id.a1q));
        }
    }

    static Activity open(Activity from) {
        // getNextStartedActivity returns the next queued intent and removes it, so each started
        // activity can be opened only once.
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
        // A view found by text() may sit inside a clickable row or button, so the press goes to
        // the nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue("disabled: " + view, view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Returns to a screen as Android does when the one above it finishes. */
    static void back(Activity screen) {
        // performPause and performResume are hidden Activity methods, so they are called by
        // reflection. The false and back arguments fill performResume's boolean and String
        // parameters.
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
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null ? null : StartTest.find(toast.getView(), TextView.class);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static void waitFor(BooleanSupplier done) {
        // Runs up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s in all.
        // The loop stops as soon as the condition holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the last round, so one that turns true during
        // that round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
