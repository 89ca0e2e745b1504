/*
 * Robolectric tests that take a student from Home through my books: adding a book, the unit list,
 * a four-question diagnostic test, its result grid, each answer's review and the buy screen. The
 * student is registered and signed in through XbzcApi calls. Screens are opened with next, which
 * waits for the intent an activity starts, and pressed with click, which first lets more than 400
 * ms pass. Waits go through until, which idles the main looper for up to about 5 s but asserts
 * nothing, so each test checks afterwards. Some tests read the shared server's reports or remove
 * part of its data, and put that data back.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSONObject;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.media.audio.widget.AudioImageIconView;
import net.fenrezo.android.media.audio.widget.ViewStateListener;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.diagnose.DiagnoseAddBookActivity;
import net.fenrezo.xbzc.diagnose.DiagnoseMyBookActivity;
import net.fenrezo.xbzc.diagnose.DiagnoseQuestionActivity;
import net.fenrezo.xbzc.diagnose.DiagnoseResultActivity;
import net.fenrezo.xbzc.vip.BookBuyActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The textbook and diagnosis jobs of a signed-in student, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {

    private static ApiServer server;
    /**
     * Counts registered students, so signedInHome gives each one a new number.
     */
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
        // R.id.l0 on my books starts the add screen for a result.
        click(myBooks.findViewById(R.id.l0));
        Activity add = next(myBooks);
        assertEquals(DiagnoseAddBookActivity.class, add.getClass());
        click(in(text(add, "数学三年级上册"), R.id.l1));
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add screen was built on its own, so its result never reaches myBooks. The test hands
        // RESULT_OK back with the same intent, and myBooks runs its result handling.
        shadowOf(myBooks).receiveResult(shadowOf(myBooks).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        text(myBooks, "数学三年级上册");
        assertTrue(AppLauncher.describe(myBooks), AppLauncher.describe(myBooks).contains("已测评课程：0/2"));
        home = AppLauncher.launch();
        text(home, "数学三年级上册");
        String seen = AppLauncher.describe(home);
        assertTrue(seen, seen.contains("[数学三年级上册]") && seen.contains("暂无教材"));

        click(in(text(myBooks, "数学三年级上册"), R.id.l3));
        // Deleting asks for confirmation in a window over the activity, found by its 确认 text.
        click(popup(myBooks, "确认"));
        until(() -> StartTest.text(myBooks.getWindow().getDecorView(), "数学三年级上册") == null);
        assertTrue(AppLauncher.describe(myBooks), StartTest.text(myBooks.getWindow().getDecorView(), "数学三年级上册") == null);
    }

    @Test
    public void addBookScreenWhoseGradesFailedLoadsThemAgainOnAPull() throws Exception {
        Activity home = signedInHome();
        click(text(home, "数学"));
        Activity myBooks = next(home);
        JSONObject data = ReflectionHelpers.getField(server, "data");
        Object grades = data.remove("grades"); // no grades come: the page shows its error
        Activity add;
        try {
            click(myBooks.findViewById(R.id.l0));
            add = next(myBooks);
            XLRecyclerView books = add.findViewById(R.id.t_);
            until(() -> books.getErrorView() != null && books.getErrorView().isShown());
        } finally {
            // Put back in finally, so later tests on the same server see grades even if the wait
            // above fails.
            data.put("grades", grades);
        }
        // A drag straight down the list: down at y 10, moves to 200 and 500, and up at 500, all at
        // x 100 and one timestamp. That is a 490-pixel pull, made after grades are restored, so
        // the book is expected to load.
        View list = add.findViewById(R.id.t_);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        assertTrue(AppLauncher.describe(add), text(add, "数学三年级上册") != null);
    }

    @Test
    public void addBookScreenWhoseGradesFailedShowsItsErrorPageAndReloadsFromIt() throws Exception {
        Activity home = signedInHome();
        click(text(home, "数学"));
        Activity myBooks = next(home);
        JSONObject data = ReflectionHelpers.getField(server, "data");
        Object grades = data.remove("grades");
        Activity add;
        try {
            click(myBooks.findViewById(R.id.l0));
            add = next(myBooks);
            XLRecyclerView books = add.findViewById(R.id.t_);
            until(() -> books.getErrorView().isShown());
        } finally {
            data.put("grades", grades);
        }
        XLRecyclerView books = add.findViewById(R.id.t_);
        ShadowView.clickOn(books.getErrorView()); // a tap needs it shown
        // Right after the tap, the list has swapped its error view for its loading view.
        assertTrue(AppLauncher.describe(add), books.getLoadingView().isShown() && !books.getErrorView().isShown());
        assertTrue(AppLauncher.describe(add), text(add, "数学三年级上册") != null);
    }

    @Test
    public void unitListShowsTheBooksUnitsAndLessons() throws Exception {
        // describe lists texts in view order, so each string also checks which texts sit next to
        // each other.
        String seen = AppLauncher.describe(unitList());
        for (String s : new String[] {"[数学三年级上册]", "时、分、秒] [秒的认识] [未测评] [开始测评]", "[课时2] [时间的计算]"})
            assertTrue(s + " in " + seen, seen.contains(s));
    }

    @Test
    public void diagnosticTestIsAnsweredScoredAndReviewedAnswerByAnswer() throws Exception {
        Activity units = unitList();
        // Answers the first three questions and stops on the audio one, whose answer field is
        // R.id.fw.
        Activity test = toAudioQuestion(units);
        ((TextView) test.findViewById(R.id.fw)).setText("8时");
        click(test.findViewById(R.id.ya));
        Activity result = next(test);
        assertEquals(DiagnoseResultActivity.class, result.getClass());
        until(() -> AppLauncher.describe(result).contains("[3/4]")); // shown once the answers have loaded
        String seen = AppLauncher.describe(result);
        System.out.println(seen);
        assertTrue(seen, seen.contains("[3题]") && seen.contains("[1题]"));
        assertEquals("时间单位换算", ((MagicImageTextView) StartTest.find(result.findViewById(R.id.mz), MagicImageTextView.class)).getCurrentText());
        // Submitting finishes the test screen with a result code, which is handed to the unit list
        // by hand, as with the add screen.
        assertTrue(test.isFinishing());
        shadowOf(units).receiveResult(test.getIntent(), shadowOf(test).getResultCode(), null);
        assertTrue(AppLauncher.describe(units), text(units, "测评结果") != null);

        // the result's review: each answer, from detailAnswers
        android.widget.GridView grid = result.findViewById(R.id.vy);
        // Position and id 1 open the review of the second question, the blank answered 170.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity review = next(result);
        assertEquals(DiagnoseQuestionActivity.class, review.getClass());
        until(() -> AppLauncher.describe(review).contains("[回答错误]"));
        seen = AppLauncher.describe(review);
        for (String s : new String[] {"填空题", "[170", "[180", "[回答错误]", "[2/4]"})
            assertTrue(s + " in " + seen, seen.contains(s));

        // the unit list's "测评结果" opens the result by its id: the counts, then the question grid
        click(in(text(units, "秒的认识"), R.id.a2y));
        Activity again = next(units);
        assertEquals(DiagnoseResultActivity.class, again.getClass());
        android.widget.GridView grid2 = again.findViewById(R.id.vy);
        // The result opened by id loads its answers later. The grid has one cell per question,
        // four here.
        until(() -> grid2.getChildCount() == 4);
        seen = AppLauncher.describe(again);
        assertTrue(seen, seen.contains("[3题]") && seen.contains("[1题]") && grid2.getChildCount() == 4);
    }

    @Test
    public void anEmojiTypedOverAFillInBlankAnswerIsRefused() throws Exception {
        Activity units = unitList();
        click(in(text(units, "秒的认识"), R.id.a2y));
        Activity test = next(units);
        // Answers the choice question so that the blank question comes next.
        click(option(test, "Q1A"));
        click(test.findViewById(R.id.ya));
        TextView blank = (TextView) StartTest.find(test.getWindow().getDecorView(), MagicLatexEditText.class);
        blank.setText("170");
        // commitText replaces the selected text as a keyboard would, so a refused character must
        // leave 170 in place.
        Selection.selectAll((Spannable) blank.getText());
        blank.onCreateInputConnection(new EditorInfo()).commitText("\uD83D\uDE00", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("不支持输入Emoji表情符号", AccountJobsTest.toast());
        assertEquals("170", blank.getText().toString());
    }

    @Test
    public void audioQuestionPlaysItsRecordingAndItsReviewShowsTheWrittenAnswer() throws Exception {
        // the player decodes what the stand-in serves at the question's address, as a device would
        String url = System.getProperty("xbzc.server") + "/files/q4.wav";
        // Reads the file the server serves at that address, to learn its real length.
        AudioInputStream wav = AudioSystem.getAudioInputStream(new URL(url));
        // Duration in ms is frames divided by frames per second, times 1000; 16000 frames at 8000
        // Hz gives 2000. The second argument is a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (1000 * wav.getFrameLength() / wav.getFormat().getFrameRate()), 0);
        // Registered under the URL, so the shadow player plays that source for the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        Activity test = toAudioQuestion(unitList());
        // the speaker tells its listener when it starts and when it stops playing
        long[] played = new long[2];
        AudioImageIconView speaker = test.findViewById(R.id.cn);
        speaker.setMediaPlayCallback(new ViewStateListener() {
            // onViewDeactivated stamps played[0] and onViewActivated stamps played[1], both on the
            // Robolectric clock.
            public void onViewDeactivated(View v) { played[0] = SystemClock.uptimeMillis(); }
            public void onViewActivated(View v) { played[1] = SystemClock.uptimeMillis(); }
        });
        click(speaker);
        // Waits for played[1]. The check then needs played[0] set too, with a gap of at least the
        // full duration between them.
        until(() -> played[1] > 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), played[0] > 0 && played[1] - played[0] >= info.duration);

        Activity review = reviewAudioQuestion(test);
        // The review shows the typed answer in the user-answer view under R.id.fw.
        assertEquals("8时", ((TextView) in(review.findViewById(R.id.fw), R.id.tv_question_userAnswer)).getText().toString());
    }

    @Test
    public void reportUnderAReviewedQuestionReachesTheServer() throws Exception {
        Activity review = reviewAudioQuestion(toAudioQuestion(unitList()));
        click(in(review.findViewById(R.id.fw), R.id.tv_reportQuestion));
        until(() -> popup(review, "音频有误") != null);
        click(popup(review, "音频有误"));
        click(popup(review, "确定"));
        until(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = server.reports().get(server.reports().size() - 1);
        assertEquals("Q4", report.getString("questionId"));
        assertEquals(4, report.getJSONArray("feedbacks").getJSONObject(0).getIntValue("type"));
    }

    @Test
    public void aThirdTryWithoutTheBookBoughtOpensTheBuyScreen() throws Exception {
        Activity units = unitList();
        // Two coaching requests for B1 made straight through the API count as tries, so the third,
        // from the unit list, lands on the buy screen.
        call(XbzcApi.api.getCoachQuestion("B1", "L1"));
        call(XbzcApi.api.getCoachQuestion("B1", "L2"));
        click(in(text(units, "时间的计算"), R.id.a2y));
        assertEquals(BookBuyActivity.class, next(units).getClass());
        // answer() returns an error as text, so a further request is checked for its message.
        assertTrue(String.valueOf(answer(XbzcApi.api.getCoachQuestion("B1", "L2"))).contains("免费次数已用完"));
    }

    /** Signs in, adds the maths book through the app's call, and opens its units from Home and my books. */
    private Activity unitList() throws Exception {
        Activity home = signedInHome();
        // Added through the API, then Home is launched again so it shows the book.
        call(XbzcApi.api.addMyBook("B1"));
        home = AppLauncher.launch();
        click(text(home, "数学三年级上册"));
        Activity myBooks = next(home);
        click(in(text(myBooks, "数学三年级上册"), R.id.zy));
        return next(myBooks);
    }

    /** Starts the lesson's test from the unit list and answers up to its audio question (the last). */
    private static Activity toAudioQuestion(Activity units) throws Exception {
        click(in(text(units, "秒的认识"), R.id.a2y));
        Activity test = next(units);
        assertEquals(DiagnoseQuestionActivity.class, test.getClass());
        // Four questions in order: a choice Q1, a blank typed 170, a choice with options Q3A and
        // Q3C, then the audio one.
        click(option(test, "Q1A"));
        click(test.findViewById(R.id.ya));
        ((TextView) StartTest.find(test.getWindow().getDecorView(), MagicLatexEditText.class)).setText("170");
        click(test.findViewById(R.id.ya));
        click(option(test, "Q3A"));
        click(option(test, "Q3C"));
        click(test.findViewById(R.id.ya));
        until(() -> test.findViewById(R.id.fw) != null);
        return test;
    }

    /** Writes the heard text, submits, and opens the audio question's review from the result's grid. */
    private static Activity reviewAudioQuestion(Activity test) throws Exception {
        ((TextView) test.findViewById(R.id.fw)).setText("8时");
        click(test.findViewById(R.id.ya));
        Activity result = next(test);
        android.widget.GridView grid = result.findViewById(R.id.vy);
        // Waits for all four cells. Index 3 is the fourth question, the audio one.
        until(() -> grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Activity review = next(result);
        // Both [4/4] and the answer field must be present, showing the fourth question's review
        // has loaded.
        until(() -> AppLauncher.describe(review).contains("[4/4]") && review.findViewById(R.id.fw) != null);
        return review;
    }

    // --- helpers: a registered, signed-in student on Home; screens driven through their real views ---

    private Activity signedInHome() throws Exception {
        // %04d pads the counter, so the first student is 13600000001.
        String mobile = String.format("1360000%04d", ++users);
        call(XbzcApi.api.sendRegisterCode(mobile));
        call(XbzcApi.api.register(mobile, server.smsCode(mobile), "secret1"));
        // Signs in through the API and saves the session, so launch opens Home already signed in.
        assertTrue(UserSession.saveLogin(call(XbzcApi.api.login(mobile, "secret1", 2)), "secret1"));
        return AppLauncher.launch();
    }

    static <T> T call(ApiCall<T> call) throws InterruptedException {
        Object out = answer(call);
        // answer returns a String for an error, so this fails with its code and message.
        assertTrue(String.valueOf(out), !(out instanceof String));
        @SuppressWarnings("unchecked") T t = (T) out;
        return t;
    }

    /** The answer of an API call, or its error as "code message". */
    static <T> Object answer(ApiCall<T> call) throws InterruptedException {
        Object[] out = new Object[1];
        call.enqueue(new DataCallback<T>() {
            public void onSuccess(T t) { out[0] = t; }
            public void onError(String code, String msg) { out[0] = code + " " + msg; }
        });
        // Waits up to about 5 s; if the call never answers, null comes back.
        until(() -> out[0] != null);
        return out[0];
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling and 20 ms sleeps, about 5 s. Unlike waitFor in
        // AccountJobsTest it never fails, so callers check the outcome afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static Activity next(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        // The intent is stored inside the condition because getNextStartedActivity removes it from
        // the queue when it returns it.
        until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** A press, a while after the last one (the app ignores repeated presses within 400 ms). */
    static void click(View v) {
        // Advances the looper clock by 500 ms and also sleeps 450 ms of real time, so the press
        // lands past a 400 ms guard on either clock. The press then goes to the nearest clickable
        // ancestor.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        try { Thread.sleep(450); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view with the given id in the list row that holds the given view. */
    static View in(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        // The climb stops at the first ancestor that holds the id, so the view returned belongs to
        // the row around the given view, not to another row.
        return v.findViewById(id);
    }

    /** The option view of a choice question (the ids the app tags its options with). */
    static View option(Activity a, String answerId) throws InterruptedException {
        View[] found = new View[1];
        // Waits until some view carries the answer id as its tag under key R.id.p4.
        until(() -> { walk(a.getWindow().getDecorView(), v -> { if (answerId.equals(v.getTag(R.id.p4))) found[0] = v; }); return found[0] != null; });
        // Walks the tree once more after the wait; when several views match, the last in walk
        // order wins.
        walk(a.getWindow().getDecorView(), v -> { if (answerId.equals(v.getTag(R.id.p4))) found[0] = v; });
        return found[0];
    }

    static void walk(View v, java.util.function.Consumer<View> each) {
        each.accept(v);
        // Pre-order and depth first: each view comes before its children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), each);
    }

    /** A text in a window that the activity shows over itself (a PopupWindow). */
    static View popup(Activity a, String s) {
        // Searches every root the window manager holds for the activity, its own window and any
        // popup windows. Returns null when none shows the text.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            View v = StartTest.text(root, s);
            if (v != null) return v;
        }
        return null;
    }

    static View text(Activity a, String s) throws InterruptedException {
        // Waits for the text, then returns null if it never appeared.
        until(() -> StartTest.text(a.getWindow().getDecorView(), s) != null);
        return StartTest.text(a.getWindow().getDecorView(), s);
    }
}
