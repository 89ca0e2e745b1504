package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.session.AccountManager;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.core.http.s.DataCallback;
import net.fenrezo.xbzc.user.AddPersonDataActivity;
import net.fenrezo.xbzc.user.ChangeNameActivity;
import net.fenrezo.xbzc.user.FeedBackActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The Mine tab's jobs for a signed-in student, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MineJobsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    /** Registers a new student with the SMS code and stores the session as LoginActivity does. */
    private static String signIn() throws Exception {
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100_000_000);
        RE_Result[] sent = new RE_Result[1];
        XbzcApi.api.sendRegisterCode(mobile).enqueue(callback(sent));
        await(() -> sent[0] != null);
        RE_QJLogin[] login = new RE_QJLogin[1];
        XbzcApi.api.register(mobile, server.smsCode(mobile), "abc12345").enqueue(callback(login));
        await(() -> login[0] != null);
        UserSession.saveLogin(login[0], "abc12345");
        return mobile;
    }

    private static <T> DataCallback<T> callback(T[] out) {
        return new DataCallback<T>() {
            public void onSuccess(T t) { out[0] = t; }
            public void onError(String code, String msg) { throw new AssertionError(code + " " + msg); }
        };
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private static Activity mineTab() throws Exception {
        Activity main = AppLauncher.launch();
        click(main, "我的");
        return main;
    }

    static void click(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? StartTest.text(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : StartTest.text(screen.getWindow().getDecorView(), text);
        assertTrue(AppLauncher.describe(screen), view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return AppLauncher.follow(intent);
    }

    /** Finishes a screen opened for a result and hands its result back to the screen that opened it. */
    static void back(Activity from, Activity to) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof XLRecyclerView ? ((XLRecyclerView) view).getRecyclerView() : (RecyclerView) view;
    }

    private static JSONObject user(String mobile) {
        return server.user(mobile);
    }

    @Test
    public void profileNameSexGradeAndHead() throws Exception {
        String mobile = signIn();
        Activity grade = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AddPersonDataActivity.class));
        ((EditText) grade.findViewById(R.id.fz)).setText("小明");
        click(grade, "三年级");
        click(grade, "提交");
        await(grade::isFinishing);
        assertEquals("3", user(mobile).getString("gradeNum"));
        assertEquals("3", AccountManager.getInstance().getUser().getGradeNum());

        Activity main = mineTab();
        click(main, "个人资料");
        Activity settings = next(main);
        click(settings, "姓名");
        Activity name = next(settings);
        ((EditText) name.findViewById(R.id.g0)).setText("李雷");
        name.findViewById(R.id.title_right_text).performClick();
        await(name::isFinishing);
        back(settings, name);
        assertEquals("李雷", user(mobile).getString("username"));

        click(settings, "性别");
        click(settings, "男");
        await(() -> "0".equals(AccountManager.getInstance().getUser().getSex()));
        assertEquals("0", user(mobile).getString("sex"));

        click(settings, "头像");
        Activity head = next(settings);
        RecyclerView icons = list(head, R.id.tq);
        await(() -> icons.getChildCount() > 1);
        icons.getChildAt(1).performClick();
        await(() -> String.valueOf(AccountManager.getInstance().getUserHead()).endsWith("/files/icon2.png"));
        head.findViewById(R.id.title_left_image).performClick();
        back(settings, head);
        assertTrue(user(mobile).getString("userhead").endsWith("/files/icon2.png"));
        String seen = AppLauncher.describe(settings);
        assertTrue(seen, seen.contains("[李雷]") && seen.contains("[男]"));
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
    public void feedbackWithAnImage() throws Exception {
        String mobile = signIn();
        Activity list = openMenu("意见反馈");
        click(list, "投诉建议");
        Activity feedback = next(list);
        ((EditText) feedback.findViewById(R.id.fy)).setText("题目图片看不清楚");
        File png = new File(feedback.getCacheDir(), "shot.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="));
        RecyclerView grid = list(feedback, R.id.t5);
        // the grid's add cell, made directly: its cells have no size here (ScreenAdapter's display width stays 0)
        RecyclerView.ViewHolder add = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(0));
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>(List.of(png.getPath()));
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PARAM_RE_SELECTED_LIST", picked));
        feedback.findViewById(R.id.za).performClick();
        ShadowLooper.idleMainLooper();
        Activity upload = next(feedback);
        await(upload::isFinishing);
        back(feedback, upload);
        await(feedback::isFinishing);
        JSONObject sent = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("题目图片看不清楚", sent.getString("content"));
        JSONObject image = sent.getJSONArray("mActivityFeedbackImgS").getJSONObject(0);
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), (byte[]) image.get("file")));
    }

    @Test
    public void aboutShowsTheVersionAndTheProtocolsOpenTheirPages() throws Exception {
        signIn();
        Activity about = openMenu("关于");
        String seen = AppLauncher.describe(about);
        assertTrue(seen, seen.contains("[V1.0.0]"));
        click(about, "服务协议");
        String page = webPage(next(about));
        assertTrue(page, page.endsWith("/files/service.html"));
        click(about, "隐私协议");
        assertTrue(webPage(next(about)).endsWith("/files/privacy.html"));
    }

    private static String webPage(Activity screen) {
        WebView web = (WebView) StartTest.find(screen.getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void accountSecurityShowsTheMaskedPhone() throws Exception {
        String mobile = signIn();
        String seen = AppLauncher.describe(openMenu("账号安全"));
        assertTrue(seen, seen.contains("[" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "]"));
    }

    @Test
    public void tooShortNameAndFeedbackAreRefusedWithoutACall() throws Exception {
        String mobile = signIn();
        Activity name = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), ChangeNameActivity.class));
        ((EditText) name.findViewById(R.id.g0)).setText("李");
        name.findViewById(R.id.title_right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertToast("请输入2~10位中英文字符");
        ((EditText) name.findViewById(R.id.g0)).setText("Tom");
        ((EditText) name.findViewById(R.id.g0)).append("7");
        assertEquals("Tom", ((EditText) name.findViewById(R.id.g0)).getText().toString());
        assertEquals("", user(mobile).getString("username"));

        Activity feedback = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.fy)).setText("  好  ");
        feedback.findViewById(R.id.za).performClick();
        ShadowLooper.idleMainLooper();
        assertToast("字数不得低于5个字！");
        assertTrue(!feedback.isFinishing() && server.feedbacks().stream().noneMatch(f -> mobile.equals(f.getString("mobile"))));
    }

    private static void assertToast(String text) {
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || StartTest.text(toast.getView(), text) != null));
    }
}
