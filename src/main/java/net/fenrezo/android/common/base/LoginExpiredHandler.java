/*
 * Shows a single login-expired dialog when the HTTP result-state interceptor reports an error, and
 * sends the user to a target activity once it closes. onError picks a live activity from
 * ActivityStack. It skips showing anything when no activity is usable, when the target screen is
 * already on top, or when a dialog is already up for that activity. Closing the dialog clears that
 * record, calls relogin() and starts the target activity with a cleared task.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.util.AppContext;
import net.fenrezo.android.common.dialog.DialogUtils;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.interceptor.ResultStateInterceptor;

public abstract class LoginExpiredHandler implements ResultStateInterceptor.ResultStateListener {

    /**
     * The toString() of the activity whose dialog is open, or null when none is open; it blocks a
     * second dialog on the same activity.
     */
    private String lastActivityName;

    @Override
    public void onUsableChanged(String usable) {

    }

    @Override
    public void onError(String error) {

        Activity act = ActivityStack.getTopActivity();
        // If the top activity is not valid, for example while it is finishing, fall back to the
        // one below it in the stack.
        if (!ActivityUtil.isValid(act)) {
            act = ActivityStack.getPreviousActivity();
        }

        // Nothing to do if neither activity is usable, or if the user is already on the target
        // (login) screen.
        if (!ActivityUtil.isValid(act)
                || act.getClass() == getTargetActivityClass()) {
            return;
        }

        // Repeated errors while the dialog is still up on this same activity are ignored; the
        // field is reset only when that dialog is dismissed.
        if (CollectionUtil2.isSameText(act.toString(), lastActivityName)) {
            return;
        }

        // Hook run before the new dialog is shown. The base version does nothing; subclasses may
        // close an earlier dialog here.
        dismissPreviousDialog();
        lastActivityName = act.toString();
        AlertDialog dialog = DialogUtils.createDialog(act, TextUtils.isEmpty(error) ? "您的登录信息已过期，请重新登录。\n\n\n" : error + "\n\n\n");
        // A null listener is enough: AlertDialog buttons dismiss the dialog, and the dismiss
        // listener below does the work.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        // Runs on any dismissal, including the button or a cancel, so every way out of the dialog
        // leads to relogin and the target screen.
        dialog.setOnDismissListener(di -> {
            lastActivityName = null;
            relogin();
            ActivityUtil.startActivityClearTask(AppContext.getApplication(), getTargetActivityClass());
        });
        dialog.show();
    }

    protected void dismissPreviousDialog() {
        // should be overrided if need;
    }

    public abstract Class<?> getTargetActivityClass();

    public abstract void relogin();
}
