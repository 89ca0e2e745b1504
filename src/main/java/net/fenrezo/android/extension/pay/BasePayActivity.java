/*
 * Base activity that starts payments through the Alipay and WeChat SDKs. payByAlipay runs the
 * blocking PayTask call on a new thread and posts the result map to payHandler. payHandler wraps
 * the map in a PayResult and calls onPaySuccess, onPayPending, onPayCancelled or onPayFailed
 * according to its status string. payByWechat checks that WeChat is available, registers the app
 * id and sends the request; no result for it comes back through this class.
 */
package net.fenrezo.android.extension.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.extension.pay.alipay.PayResult;

public abstract class BasePayActivity extends XLBaseActivity {

    private static final int SDK_PAY_FLAG = 1;

    private static final String RESULT_SUCCESS = "9000";
    private static final String RESULT_PROCESSING = "8000";
    private static final String RESULT_CANCELLED = "6001";

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * callbacks run there and not on the payment thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (SDK_PAY_FLAG == msg.what) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                // Status strings are compared exactly. TextUtils.equals treats a null status as
                // matching none of them, so a null status reaches onPayFailed.
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, RESULT_SUCCESS)) {
                    onPaySuccess(payResult);
                } else if (TextUtils.equals(resultStatus, RESULT_PROCESSING)) {
                    onPayPending(payResult);
                } else if (TextUtils.equals(resultStatus, RESULT_CANCELLED)) {
                    onPayCancelled();
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    onPayFailed(payResult);
                }
            }
        }
    };

    protected abstract void onPayFailed(PayResult result);

    protected abstract void onPaySuccess(PayResult result);

    /**
     * Returns whether FileOpener finds something to handle a VIEW intent for the alipays URI.
     */
    protected boolean initialize() {
        String url = "alipays://platformapi/startApp";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return FileOpener.isIntentAvailable(this, intent);
    }

    public void payByAlipay(final String orderInfo) {
        //完整的符合支付宝参数规范的订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the SDK returns, which is why it runs on this separate thread
                // and hands its map back through payHandler.
                PayTask alipay = new PayTask(BasePayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    protected abstract void onPayCancelled();

    /**
     * By default a pending result is reported as success; subclasses can override this to treat it
     * differently.
     */
    protected void onPayPending(PayResult result) {
        onPaySuccess(result);
    }

    public void payByWechat(String appId,
                            String partnerId,
                            String prepayId,
                            String nonceStr,
                            String timeStamp,
                            String packageValue,
                            String sign,
                            String extData) {
        // The availability check runs before registerApp. If WeChat is missing or too old, a toast
        // is shown and nothing is registered or sent.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appId);
        if (!checkWechatAvailable(iwxapi)) {
            return;
        }
        iwxapi.registerApp(appId);

        //注册APP使用的appId 并且在支持微信支付API下进行支付
        PayReq req = new PayReq();
        //应用Id
        req.appId = appId;
        //商家id
        req.partnerId = partnerId;
        //预付款id
        req.prepayId = prepayId;
        //随机数
        req.nonceStr = nonceStr;
        //时间戳
        req.timeStamp = timeStamp;
        // Passed through unchanged.
        req.packageValue = packageValue;
        //签名
        req.sign = sign;
        //扩展字段
        req.extData = extData;
        //发起一次支付请求
        iwxapi.sendReq(req);
    }

    /**
     * Checks installation first and API support second, each with its own toast, and returns false
     * at the first failure.
     */
    private boolean checkWechatAvailable(IWXAPI iwxapi) {
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.show(this, "您的系统未安装微信");
            return false;
        }

        if (!iwxapi.isWXAppSupportAPI()) {
            ToastUtils.show(this, "您的系统不支持微信支付，请检查微信以及系统版本是否过低");
            return false;
        }
        return true;
    }

}
