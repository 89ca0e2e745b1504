/*
 * Static membership helpers: showing the trial-purchase dialog, opening the VIP center through the
 * router, and checking the solution membership over the network. showIntroBuyDialog passes its
 * layout and the close event to IntroBuyListener. checkSolutionVip reports its result through
 * VipStatusCallback.
 */
package net.fenrezo.android.common.vip;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.CommonApi;
import account.session.AccountManager;
import app.track.TrackReporter;
import app.util.AppContext;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.dialog.DialogUtils;
import net.fenrezo.android.common.model.RE_SolutionVipStatus;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.core.http.callback.DataCallback;

public class VipDialogs {

    public interface IntroBuyListener {
        void onLayoutReady(View layout);

        void onClose();
    }

    /**
     * Builds the layout and sets its state. It then lets the listener adjust the layout before
     * showing, records an order-source event and shows the layout in an XLDialog. A null listener
     * is allowed and is skipped.
     */
    public static XLDialog showIntroBuyDialog(Activity activity, int checkResult, int showNum, IntroBuyListener listener) {
        ViewIntroBuyLayout buyLayout = new ViewIntroBuyLayout(activity);
        buyLayout.update(checkResult, showNum);

        if (listener != null) {
            listener.onLayoutReady(buyLayout);
        }

        // Reported on every call, before the dialog appears, whether or not the user goes on to
        // buy.
        TrackReporter.reportOrderSource("3100003");

        final XLDialog dialog = new XLDialog(activity);
        dialog.setContentView(buyLayout);
        dialog.show();

        // The close button is wired after show(); it dismisses the dialog and notifies the listener.
        buyLayout.getIvClose().setOnClickListener(v -> {
            // Dismissal is requested before onClose runs, so the listener is notified after the
            // dialog has been asked to close.
            DialogUtils.dismissQuietly(dialog);
            if (listener != null) {
                listener.onClose();
            }
        });

        // The returned dialog is already showing. If a caller dismisses it directly, onClose is
        // not called, because only the close button triggers onClose.
        return dialog;
    }

    public static void openVipCenter(Activity activity) {
        Map<String, String> params = new HashMap<>(1);
        // The notifyId key is always sent, with an empty value.
        params.put("notifyId", "");
        RouterUtils.request("user/vipCenter", params)
                .setActivity(activity)
                .start();
    }

    /**
     * 解题会员检查
     *
     * @param v           请求期间禁用的控件, 可为空
     * @param avaCallback 结果回调
     */
    public static void checkSolutionVip(View v, @NonNull VipStatusCallback avaCallback) {
        // An account that is neither a student nor a parent is reported as expired at once. No
        // request is made and the view stays enabled.
        if (!AccountManager.getInstance().isStudentRole() && !AccountManager.getInstance().isParentRole()) {
            avaCallback.onExpired();
            return;
        }

        if (v != null) {
            // Disabled for the length of the request; both onSuccess and onError re-enable it.
            v.setEnabled(false);
        }

        CommonApi.service.getSolutionVipStatus(
                AccountManager.getInstance().getLoginTargetId())
                .enqueue(new DataCallback<RE_SolutionVipStatus>() {
                    @Override
                    public void onSuccess(RE_SolutionVipStatus data) {
                        if (v != null) {
                            v.setEnabled(true);
                        }

                        RE_SolutionVipStatus.WrapperBean wrapper = data.wrapper;
                        if (wrapper == null) {
                            // A missing wrapper is routed into onError with an empty message. The
                            // user then sees the default failure toast, and avaCallback receives
                            // no call.
                            onError("", MAX_INT_STRING);
                            return;
                        }

                        int isOut = wrapper.isOut;
                        // isOut 1 means expired. Any other value is passed to onAvailable as its
                        // expired argument, for example isOut 0 with limitNum 5 gives
                        // onAvailable(0, 5).
                        if (isOut == 1) {
                            avaCallback.onExpired();
                        } else {
                            avaCallback.onAvailable(isOut, wrapper.limitNum);
                        }
                    }

                    @Override
                    public void onError(String message, String statusCode) {
                        if (v != null) {
                            v.setEnabled(true);
                        }

                        // Failures end with a toast on the application context. An empty message
                        // falls back to a fixed failure text, and avaCallback is never called on
                        // this path.
                        String msg = TextUtils.isEmpty(message) ? "请求失败" : message;
                        ToastUtils.show(AppContext.getApplication(), msg);
                    }
                });
    }

    /**
     * onExpired takes no arguments. onAvailable receives the raw isOut value and the server's
     * limit count.
     */
    public interface VipStatusCallback {
        void onExpired();

        void onAvailable(int expired, int limitCount);
    }
}
