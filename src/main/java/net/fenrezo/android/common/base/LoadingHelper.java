/*
 * Holds at most one loading dialog per owner. It builds the dialog on the first show, afterwards
 * only updates its message, and pairs dismissal with an optional toast.
 */
package net.fenrezo.android.common.base;

import android.content.DialogInterface;
import android.text.TextUtils;

import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.XLLoadingDialog;

public class LoadingHelper {
    private XLLoadingDialog loadingDialog;

    public LoadingHelper() {
        loadingDialog = null;
    }

    public void show(BaseView baseView, String desc, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {

        // cancelable and onDismissListener apply only when the dialog is first built. Later calls
        // change just the message.
        if (loadingDialog == null) {
            loadingDialog = new XLLoadingDialog.XLLoadingDialogBuilder(baseView)
                    .setCancelable(cancelable)
                    .setOnDismissListener(onDismissListener)
                    .setMessage(desc).create();
        }

        loadingDialog.setMessage(desc);
    }

    /**
     * Empty or null text shows nothing.
     */
    public void showToast(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return;
        }

        ToastUtils.show(desc);
    }

    public void dismiss() {
        // Does nothing before the first show. The dialog object is kept for reuse.
        if (loadingDialog != null) {
            loadingDialog.cancelLoading();
        }
    }

    public void dismissAndShowToast(String toastDesc) {
        dismiss();
        if (!TextUtils.isEmpty(toastDesc)) {
            ToastUtils.show(toastDesc);
        }
    }

}
