/*
 * Shows an update prompt that cannot be dismissed: onCreate builds a dialog with cancelable set to
 * false, so back presses and outside taps do nothing and the user must press one of its two
 * buttons. The positive button reads the installed version name and passes it to UpdateChecker. If
 * that throws, a toast is shown instead. The negative button closes the activity. bindViews and
 * initData have empty bodies.
 */
package net.fenrezo.android.common.router;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.dialog.DialogUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.update.UpdateChecker;

import androidx.appcompat.app.AlertDialog;

public class AppUpdateAskActivity extends XLBaseActivity {

    /**
     * Starts the activity with a plain explicit intent that carries no extras and no flags.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AppUpdateAskActivity.class));
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Android requires, before a dialog is attached to this
        // activity.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        AlertDialog dialog = DialogUtils.createDialog(this, "温馨提示", "你的版本过低，为了不影响体验，请更新APP后使用");
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Flags 0 asks only for basic package info, which includes versionName. A
                    // failure of any Exception type, here or inside checkUpdate, ends in the toast
                    // below rather than escaping the click handler.
                    String curVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    UpdateChecker.checkUpdate(AppUpdateAskActivity.this, curVersionName, false);
                } catch (Exception e) {
                    ToastUtils.show("当前版本不支持此功能，请至“我”栏目升级新版本");
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button calls finish().
                finish();
            }
        });
        dialog.show();
    }
}
