/*
 * Drives the Mine tab's screens under Robolectric against the ApiServer started once per class,
 * and checks both the records the server stored and the texts the screens show. Each test first
 * calls signIn, which registers a number derived from the clock through XbzcApi and saves the
 * session the way the login screen does. The static helpers are meant to be chained: click taps a
 * view found by its exact text, next builds the activity the last screen started, and back hands a
 * finished screen's result to the screen that opened it. Replies that arrive through callbacks are
 * waited for with await, which runs the main looper between checks; await and click are also used
 * by other test classes.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import account.session.AccountManager;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.user.AddPersonDataActivity;
import net.fenrezo.xbzc.user.ChangeNameActivity;
import net.fenrezo.xbzc.user.FeedBackActivity;
import net.fenrezo.xbzc.user.adapt.PictureSelectAdapter;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.AppHelper;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The Mine tab's jobs for a signed-in student, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MineJobsTest {

    /**
     * Kept from startServer so that user and the feedback checks can read what the app sent.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    /** Registers a new student with the SMS code and stores the session as LoginActivity does. */
    public static String signIn() throws Exception {
        // The number is "139" plus the clock reduced to eight zero-padded digits, e.g. a remainder
        // of 12345678 gives 13912345678 and a remainder of 42 gives 13900000042.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100_000_000);
        // One-slot array, so the callback can fill it and the await condition can read it from a
        // lambda.
        RE_Result[] sent = new RE_Result[1];
        // The code must be sent and answered before register, because smsCode reads the code the
        // server holds for this number.
        XbzcApi.api.sendRegisterCode(mobile).enqueue(callback(sent));
        await(() -> sent[0] != null);
        RE_QJLogin[] login = new RE_QJLogin[1];
        // The password passed here has to be the same one handed to saveLogin below.
        XbzcApi.api.register(mobile, AppLauncher.startServer().smsCode(mobile), "abc12345").enqueue(callback(login));
        await(() -> login[0] != null);
        UserSession.saveLogin(login[0], "abc12345");
        return mobile;
    }

    /**
     * On success the reply goes into out[0]; an error reply throws AssertionError with its code
     * and message instead of filling the slot.
     */
    private static <T> DataCallback<T> callback(T[] out) {
        return new DataCallback<T>() {
            public void onSuccess(T t) { out[0] = t; }
            public void onError(String code, String msg) { throw new AssertionError(code + " " + msg); }
        };
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about five seconds plus looper time; each turn
     * idles the main looper so that posted callbacks can run.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle and check: a condition met on the final turn still passes, and a timeout
        // fails here.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the main activity itself after switching it to the "我的" tab; no new activity is
     * started.
     */
    private static Activity mineTab() throws Exception {
        Activity main = AppLauncher.launch();
        click(main, "我的");
        return main;
    }

    public static void click(Activity screen, String text) {
        // A showing dialog is searched first, so its buttons win over texts behind it on the
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? StartTest.text(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : StartTest.text(screen.getWindow().getDecorView(), text);
        // On a miss the failure message is the screen's description, which shows what was on it.
        assertTrue(AppLauncher.describe(screen), view != null);
        // The matched text often sits in a view that is not clickable inside a clickable row, so
        // the click goes to the nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted, so the caller sees its effect.
        ShadowLooper.idleMainLooper();
    }

    public static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent; a second call for the same start
        // finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return AppLauncher.follow(intent);
    }

    /** Finishes a screen opened for a result and hands its result back to the screen that opened it. */
    public static void back(Activity from, Activity to) {
        // `to` must already have set its result; the request is taken from `from` and the result
        // code and data from `to`.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        // An XLRecyclerView wraps its list, so its inner RecyclerView is returned; any other view
        // with this id is cast directly.
        return view instanceof XLRecyclerView ? ((XLRecyclerView) view).getRecyclerView() : (RecyclerView) view;
    }

    private static JSONObject user(String mobile) {
        return server.user(mobile);
    }

    @Test
    public void profileNameSexGradeAndHead() throws Exception {
        String mobile = signIn();
        // Opened straight by intent; the grade screen is not reached through the Mine tab.
        Activity grade = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AddPersonDataActivity.class));
        ((EditText) grade.findViewById(R.id.fz)).setText("小明");
        click(grade, "三年级");
        click(grade, "提交");
        // Finishing shows that the submit reply came back.
        await(grade::isFinishing);
        // The grade picked as "三年级" arrives as "3" both on the server and in the local account.
        assertEquals("3", user(mobile).getString("gradeNum"));
        assertEquals("3", AccountManager.getInstance().getUser().getGradeNum());

        Activity main = mineTab();
        click(main, "个人资料");
        Activity settings = next(main);
        click(settings, "姓名");
        Activity name = next(settings);
        ((EditText) name.findViewById(R.id.g0)).setText("李雷");
        // The title bar's right text serves as the save action.
        name.findViewById(R.id.title_right_text).performClick();
        await(name::isFinishing);
        // Handing back the result lets the settings screen refresh before its texts are checked.
        back(settings, name);
        assertEquals("李雷", user(mobile).getString("username"));

        click(settings, "性别");
        click(settings, "男");
        // The local account is waited for first; the server's value is checked only after it.
        await(() -> "0".equals(AccountManager.getInstance().getUser().getSex()));
        assertEquals("0", user(mobile).getString("sex"));

        click(settings, "头像");
        Activity head = next(settings);
        RecyclerView icons = list(head, R.id.tq);
        // Waits for at least two icon cells, so that the cell at index 1 exists; picking it sets
        // the head to the URL ending in icon2.png.
        await(() -> icons.getChildCount() > 1);
        icons.getChildAt(1).performClick();
        await(() -> String.valueOf(AccountManager.getInstance().getUserHead()).endsWith("/files/icon2.png"));
        head.findViewById(R.id.title_left_image).performClick();
        back(settings, head);
        assertTrue(user(mobile).getString("userhead").endsWith("/files/icon2.png"));
        // describe puts each text in square brackets, so "[李雷]" matches only a whole text.
        String seen = AppLauncher.describe(settings);
        assertTrue(seen, seen.contains("[李雷]") && seen.contains("[男]"));
        // A freshly opened Mine tab shows the new name as well.
        seen = AppLauncher.describe(mineTab());
        assertTrue(seen, seen.contains("[李雷]"));
    }

    /** Opens a row of the Mine tab. */
    private static Activity openMenu(String title) throws Exception {
        Activity main = mineTab();
        click(main, title);
        return next(main);
    }

    @Test
    public void feedbackWithTwoPickedImages() throws Exception {
        signIn();
        // Two images of different colours, so their bytes tell them apart in the upload.
        File red = MediaImages.add("red.png", 0xFF0000);
        File blue = MediaImages.add("blue.png", 0x0000FF);
        Activity list = openMenu("意见反馈");
        click(list, "投诉建议");
        Activity feedback = next(list);
        ((EditText) feedback.findViewById(R.id.fy)).setText("题目图片看不清楚");
        RecyclerView grid = list(feedback, R.id.t5);
        // the grid's add cell, made directly: its cells have no size here (ScreenAdapter's display width stays 0)
        RecyclerView.ViewHolder add = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(0));
        // Storage permissions are granted before the add cell is tapped.
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.itemView.performClick();
        ShadowLooper.idleMainLooper();
        Activity picker = next(feedback);
        RecyclerView photos = list(picker, R.id.rv_list_resource_select);
        await(() -> photos.getChildCount() >= 3);
        // Taps every visible select mark; cells without one, or with a hidden one, are skipped.
        for (int i = 0; i < photos.getChildCount(); i++) {
            View select = photos.getChildAt(i).findViewById(R.id.iv_select);
            if (select != null && select.getVisibility() == View.VISIBLE) {
                select.performClick();
            }
        }
        // on Wi-Fi, so 完成 does not first ask whether to upload over mobile data
        shadowOf((ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The label carries the selected count, so it is found only when exactly two of at most
        // nine are picked.
        click(picker, "完成 (2/9)");
        assertTrue(picker.isFinishing());
        back(feedback, picker);
        // Two picked images are now held in the feedback grid.
        assertEquals(2, ((PictureSelectAdapter) grid.getAdapter()).getBaseItemCount());
        feedback.findViewById(R.id.za).performClick();
        ShadowLooper.idleMainLooper();
        // Submitting opens an upload screen; its result is handed back before the feedback screen
        // finishes.
        Activity upload = next(feedback);
        await(upload::isFinishing);
        back(feedback, upload);
        await(feedback::isFinishing);
        // The newest feedback the server received.
        JSONObject sent = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("题目图片看不清楚", sent.getString("content"));
        JSONArray images = sent.getJSONArray("mActivityFeedbackImgS");
        assertEquals(2, images.size());
        assertTrue(!images.getJSONObject(0).getString("fileKey").equals(images.getJSONObject(1).getString("fileKey")));
        byte[] first = (byte[]) images.getJSONObject(0).get("file"), second = (byte[]) images.getJSONObject(1).get("file");
        byte[] r = Files.readAllBytes(red.toPath()), b = Files.readAllBytes(blue.toPath());
        // The two files may arrive in either order, so both pairings are accepted.
        assertTrue(Arrays.equals(r, first) && Arrays.equals(b, second) || Arrays.equals(b, first) && Arrays.equals(r, second));
    }

    @Test
    public void aboutShowsTheVersionAndTheProtocolsOpenTheirPages() throws Exception {
        signIn();
        Activity about = openMenu("关于");
        String seen = AppLauncher.describe(about);
        // The version label of the about screen.
        assertTrue(seen, seen.contains("[V1.0.0]"));
        click(about, "服务协议");
        String page = webPage(next(about));
        assertTrue(page, page.endsWith("/files/service.html"));
        click(about, "隐私协议");
        assertTrue(webPage(next(about)).endsWith("/files/privacy.html"));
    }

    /**
     * Uses the first WebView found depth first and returns the URL the shadow last saw loaded.
     */
    private static String webPage(Activity screen) {
        WebView web = (WebView) StartTest.find(screen.getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eyeProtectionSwitchedOffIsOff() {
        // Switched on then off, the flag reads back each value.
        AppHelper.setEyeProtect(true);
        assertTrue(AppHelper.isEyeProtectEnabled());
        AppHelper.setEyeProtect(false);
        assertFalse(AppHelper.isEyeProtectEnabled());
    }

    @Test
    public void accountSecurityShowsTheMaskedPhone() throws Exception {
        String mobile = signIn();
        String seen = AppLauncher.describe(openMenu("账号安全"));
        // Masked as the first three digits, "****", then from index 7 on, e.g. 13912345678 shows
        // as [139****5678].
        assertTrue(seen, seen.contains("[" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "]"));
    }

    @Test
    public void tooShortNameAndFeedbackAreRefusedWithoutACall() throws Exception {
        String mobile = signIn();
        Activity name = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), ChangeNameActivity.class));
        ((EditText) name.findViewById(R.id.g0)).setText("李");
        // A one-character name is refused with a toast.
        name.findViewById(R.id.title_right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertToast("请输入2~10位中英文字符");
        ((EditText) name.findViewById(R.id.g0)).setText("Tom");
        ((EditText) name.findViewById(R.id.g0)).append("7");
        assertEquals("Tom", ((EditText) name.findViewById(R.id.g0)).getText().toString());
        // No name request reached the server, so the username is still empty.
        assertEquals("", user(mobile).getString("username"));

        Activity feedback = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.fy)).setText("  好  ");
        feedback.findViewById(R.id.za).performClick();
        ShadowLooper.idleMainLooper();
        assertToast("字数不得低于5个字！");
        // The screen stays open and the server holds no feedback from this number.
        assertTrue(!feedback.isFinishing() && server.feedbacks().stream().noneMatch(f -> mobile.equals(f.getString("mobile"))));
    }

    private static void assertToast(String text) {
        Toast toast = ShadowToast.getLatestToast();
        // A toast counts if its plain text equals the text, or if a custom toast view contains a
        // TextView with exactly that text.
        assertTrue(toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || StartTest.text(toast.getView(), text) != null));
    }
}
