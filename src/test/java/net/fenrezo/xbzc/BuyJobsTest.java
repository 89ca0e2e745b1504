/*
 * Drives the book-buying screens end to end under Robolectric against an ApiServer that is started
 * once per class, with a sign-out before each test and then a fresh mobile number per test. signIn
 * returns that server's live order list for the user, so the tests read each order's state from it
 * and set payState to 2 themselves to act as a completed payment. Waits go through await, which
 * idles the main looper and polls up to 250 times with 20 ms sleeps; call, opened and the
 * assertions build on it to turn HTTP callbacks and activity starts into plain sequential steps.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.diagnose.DiagnoseQuestionActivity;
import net.fenrezo.xbzc.diagnose.DiagnoseUnitListActivity;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.util.UserSession;
import net.fenrezo.xbzc.vip.BookBuyActivity;
import net.fenrezo.xbzc.vip.BuyResultActivity;
import net.fenrezo.xbzc.vip.OrderListActivity;
import net.fenrezo.xbzc.vip.model.RE_JudgeMember;

import server.ApiServer;

/** Buying a book after the free tries (Alipay, WeChat: the payment stand-ins never pay) and the orders list. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        AppLauncher.signOut();
    }

    @Test
    public void buyAfterTheFreeTriesStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        // Two coach-question calls on B1 use up the free tries, so the third comes back through
        // onError and call returns its message string.
        List<JSONObject> orders = signIn("13500000001");
        call(XbzcApi.api.getCoachQuestion("B1", "L1"));
        call(XbzcApi.api.getCoachQuestion("B1", "L2"));
        assertEquals("免费次数已用完，请购买教材", call(XbzcApi.api.getCoachQuestion("B1", "L1")));

        Activity units = open(new Intent(RuntimeEnvironment.getApplication(), DiagnoseUnitListActivity.class)
                .putExtra(DiagnoseUnitListActivity.PARAM_BOOK_ID, "B1").putExtra(DiagnoseUnitListActivity.PARAM_BOOK_NAME, "数学三年级上册"));
        await(() -> StartTest.text(units.getWindow().getDecorView(), "开始测评") != null); // the units come over HTTP
        // While the book is unpaid, the tap on the start text opens BookBuyActivity; the same tap
        // after payment opens DiagnoseQuestionActivity.
        Activity buy = opened(units, () -> clickable(StartTest.text(units.getWindow().getDecorView(), "开始测评")).performClick());
        assertEquals(BookBuyActivity.class, buy.getClass());
        assertTrue(AppLauncher.describe(buy), AppLauncher.describe(buy).contains("[免费用户只能进行2次测评] [查看价格]"));
        click(buy, R.id.tv_buyPop_seePrice);
        String seen = AppLauncher.describe(buy);
        assertTrue(seen, seen.contains("19.90") && seen.contains("数学三年级上册"));
        // Picking the ali choice and paying ends in the expected failure toast, so no payment is
        // completed.
        click(buy, R.id.fl_buyChoose_ali);
        click(buy, R.id.tv_buyChoose_pay);
        await(() -> toast() != null);
        assertEquals("支付失败,请检查支付宝是否安装", toast());
        click(buy, R.id.fl_buyChoose_weChat);
        click(buy, R.id.tv_buyChoose_pay);
        // Each pay attempt has already created an order on the server, so the list reaches two
        // entries once the second request returns. The toast is polled until its text changes,
        // because the latest toast from the first attempt is still there.
        await(() -> orders.size() == 2 && "您的系统未安装微信".equals(toast()));
        assertFalse(buy.isFinishing());
        // payState 1 is the unpaid state; the orders list test shows it as unpaid and 2 as paid.
        assertEquals(1, orders.get(0).getIntValue("payState"));
        assertEquals(1, orders.get(1).getIntValue("payState"));
        assertFalse(((RE_JudgeMember) call(XbzcApi.api.judgeMember("B1"))).wrapper.answerFlag);

        orders.get(0).put("payState", 2); // paid, as only a test may mark it
        // The result screen is given the order's payCode and shows the success text once it reads
        // the order with payState 2.
        Activity result = open(new Intent(RuntimeEnvironment.getApplication(), BuyResultActivity.class)
                .putExtra(BuyResultActivity.EXTRA_PAY_CODE, orders.get(0).getString("payCode")));
        await(() -> AppLauncher.describe(result).contains("恭喜，购买成功！"));
        assertTrue(((RE_JudgeMember) call(XbzcApi.api.judgeMember("B1"))).wrapper.answerFlag);
        // Keeps the same half-second gap before the next tap that click keeps.
        Thread.sleep(500);
        Activity questions = opened(units, () -> clickable(StartTest.text(units.getWindow().getDecorView(), "开始测评")).performClick());
        assertEquals(DiagnoseQuestionActivity.class, questions.getClass());
    }

    @Test
    public void ordersListFromTheMineMenuShowsEachOrderWithItsState() throws Exception {
        List<JSONObject> orders = signIn("13500000002");
        call(XbzcApi.api.payByAli("B2"));
        call(XbzcApi.api.payByWx("B1"));
        // Marking only the second order as paid gives the list one row in each state.
        orders.get(1).put("payState", 2);

        Activity main = AppLauncher.launch();
        clickable(StartTest.text(main.getWindow().getDecorView(), "我的")).performClick();
        // Lets the tab switch run so the orders row is in the view tree before its text is
        // searched.
        ShadowLooper.idleMainLooper();
        Activity list = opened(main, () -> clickable(StartTest.text(main.getWindow().getDecorView(), "购买记录")).performClick());
        assertEquals(OrderListActivity.class, list.getClass());
        await(() -> AppLauncher.describe(list).contains("数学三年级上册"));
        String seen = AppLauncher.describe(list);
        assertTrue(seen, seen.contains("[订单编号：" + orders.get(0).getString("payCode") + "] [待支付] [数学三年级上册]"));
        assertTrue(seen, seen.contains("[订单编号：" + orders.get(1).getString("payCode") + "] [已支付] [语文三年级上册]"));
        assertTrue(seen, seen.contains("[¥19.90]"));
    }

    @Test
    public void anUnpaidOrderEndsInTheTimeoutStateOfTheResultScreen() throws Exception {
        List<JSONObject> orders = signIn("13500000003");
        call(XbzcApi.api.payByAli("B1"));
        Activity result = open(new Intent(RuntimeEnvironment.getApplication(), BuyResultActivity.class)
                .putExtra(BuyResultActivity.EXTRA_PAY_CODE, orders.get(0).getString("payCode")));
        await(() -> {
            // Each poll moves the main looper clock 3 s ahead, so the result screen's repeated
            // checks run out without real waiting. The order stays at payState 1, so the screen
            // ends on the timeout text with no done button.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return AppLauncher.describe(result).contains("[支付结果确认超时] [请稍后在订购记录中查询支付结果。]");
        });
        assertFalse(AppLauncher.describe(result), AppLauncher.describe(result).contains("[完成]"));
        assertEquals(1, orders.get(0).getIntValue("payState"));
    }

    /** Registers through the API with the SMS code, stores the session as LoginActivity does; returns the stand-in's orders. */
    private static List<JSONObject> signIn(String mobile) throws Exception {
        // register needs the code that sendRegisterCode made the server send, read back through
        // smsCode.
        call(XbzcApi.api.sendRegisterCode(mobile));
        UserSession.saveLogin((RE_QJLogin) call(XbzcApi.api.register(mobile, server.smsCode(mobile), "abc123")), "abc123");
        return server.orders(mobile);
    }

    /** The call's result, or its error message. */
    @SuppressWarnings("unchecked")
    private static Object call(ApiCall<?> call) throws Exception {
        // A one-element array lets the anonymous callback store its result for await to poll. A
        // success with a null result leaves it empty, so the call then times out.
        Object[] out = new Object[1];
        ((ApiCall<Object>) call).enqueue(new DataCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                out[0] = result;
            }

            @Override
            public void onError(String message, String code) {
                out[0] = message;
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        // setup takes the activity through create, start and resume; idling the looper afterwards
        // runs the work those steps posted.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Needs an explicit intent, because the class to build is loaded from the name in its
            // component.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action, waits for the activity it starts from the given one and opens it. */
    private static Activity opened(Activity from, Runnable action) throws Exception {
        action.run();
        Intent[] next = new Intent[1];
        // The assignment inside the check keeps the intent it found. getNextStartedActivity also
        // takes that intent off the queue, so each started screen is opened only once.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    /** A tap, half a second after the last one (the screens ignore a view's taps less than 400 ms apart). */
    private static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(500);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View clickable(View view) {
        assertNotNull(view);
        // Text lookups return the TextView itself, so this climbs to the nearest clickable
        // ancestor, such as the row that handles the tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The text of the latest toast (the app's toasts are TextViews). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so await can keep polling.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    private static void await(Check check) throws Exception {
        // 250 polls with 20 ms sleeps give about 5 s plus looper time before the AssertionError.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
