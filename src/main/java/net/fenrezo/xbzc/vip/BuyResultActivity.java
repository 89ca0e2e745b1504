/*
 * Polls the server for the outcome of one payment, identified by a pay code passed in the
 * launching Intent, and shows success, failure or a timeout notice. start puts the code into the
 * Intent, bindViews reads it back, initData finds the views, and onViewsReady fires the first
 * query. PayResultCallback handles each reply; it shares retryCount with this activity and either
 * calls showResult or decrements the count and calls queryPayResult again. Both the back image and
 * the action button just finish the activity.
 */
package net.fenrezo.xbzc.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;

public class BuyResultActivity extends XLBaseActivity {
    public static final String EXTRA_PAY_CODE = "PARAM_PAY_CODE";
    /**
     * Delay in milliseconds before every query except the first.
     */
    public static final int POLL_DELAY_MS = 3000;

    /**
     * Result codes passed to showResult. RESULT_TIMEOUT is 0, so any unknown code also lands in
     * the timeout branches.
     */
    public static final int RESULT_TIMEOUT = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    private String payCode;
    private ImageView resultIcon;
    private TextView titleView;
    private TextView messageView;
    private View loadingView;
    private TextView actionButton;
    public final static int MAX_RETRY = 3;
    /**
     * Retries left. It counts down from MAX_RETRY in PayResultCallback, and the value MAX_RETRY
     * also marks the very first query.
     */
    int retryCount = MAX_RETRY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setDarkMode(this);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Starts polling only after views exist, because the callback may call showResult, which
        // touches them.
        queryPayResult();
    }

    @Override
    protected void bindViews() {
        // May be null if the activity was launched without start; the query then sends a null pay
        // code.
        payCode = getIntent().getStringExtra(EXTRA_PAY_CODE);
    }

    @Override
    protected void initData() {
        actionButton = findClickableView(R.id.y5);
        resultIcon = findView(R.id.k5);
        titleView = findView(R.id.y7);
        messageView = findView(R.id.y6);
        loadingView = findView(R.id.r0);
    }

    /**
     * Preferred entry point, because the pay code must be in the Intent under EXTRA_PAY_CODE.
     */
    public static void start(Context context, String payCode) {
        Intent intent = new Intent(context, BuyResultActivity.class);
        intent.putExtra(EXTRA_PAY_CODE, payCode);
        context.startActivity(intent);
    }

    // First query runs at once, every retry waits POLL_DELAY_MS
    final void queryPayResult() {
        // Trace with MAX_RETRY 3: query at 0 ms; on a non-final reply the count goes to 2 and the
        // next query waits 3000 ms, then 1, then 0. A further non-final reply shows the timeout,
        // so there are four queries and about 9000 ms of waiting in total.
        long delayTime = retryCount == MAX_RETRY ? 0 : POLL_DELAY_MS;
        XLExecutor.postDelayedWithLifecycle(() ->
                        XbzcApi.api.getPayResult(payCode).enqueueWithLifecycle(this, new PayResultCallback(BuyResultActivity.this))
                , delayTime, this
        );
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.title_left_image) {
            finish();
        } else if (viewId == R.id.y5) {
            finish();
        }
    }

    /**
     * Final state of the screen. It enables the action button and hides the loader. endTime is
     * formatted only on success; the timeout call passes 0 and it is ignored.
     */
    void showResult(int result, long endTime) {
        actionButton.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        switch (result) {
            case RESULT_SUCCESS:
                actionButton.setText("马上体验");
                break;
            case RESULT_FAILURE:
                actionButton.setText("重新购买");
                break;
            default:
                // On timeout the action button is hidden; only the back image remains to leave.
                actionButton.setVisibility(View.GONE);
                break;
        }
        switch (result) {
            case RESULT_FAILURE:
                resultIcon.setImageResource(R.mipmap.ax);
                titleView.setText("支付失败");
                messageView.setText("支付遇到问题，请重新尝试支付");
                break;
            case RESULT_SUCCESS:
                resultIcon.setImageResource(R.mipmap.at);
                titleView.setText("恭喜，购买成功！");
                messageView.setText("有效期至：" + DateUtil2.formatDate(endTime));
                break;
            default:
                resultIcon.setImageResource(R.mipmap.av);
                titleView.setText("支付结果确认超时");
                messageView.setText("请稍后在订购记录中查询支付结果。");
                break;
        }
    }
}
