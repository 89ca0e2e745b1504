/*
 * Blocks the AI class helper path on devices below Android 5.0 (API 21): it shows an alert with a
 * single confirm button and returns true, so BaseRoute goes on to match the path against the
 * registered prefix. On API 21 and above it returns false, so the route never intercepts.
 */
package net.fenrezo.android.common.router.intercept;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import net.fenrezo.android.common.dialog.DialogUtils;

public class AiClassHelperRoute extends BaseRoute {
    public AiClassHelperRoute() {
        super("cloudTeach/aiClassHelper");
    }

    @Override
    protected boolean shouldIntercept(Context context, @NonNull String path, @Nullable Intent intent, @Nullable Class targetClazz) {
        // AI助教 5.0以上功能
        if (path.contains("cloudTeach/aiClassHelper") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog dialog = DialogUtils.createDialog(context, "提示", "系统版本过低，无法使用此功能，请升级系统至5.0及以上");
            // A null listener means the confirm button only dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
            dialog.show();
            return true;
        }
        return false;
    }
}
