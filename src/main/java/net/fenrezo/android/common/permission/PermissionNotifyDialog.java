/*
 * Dialog that shows an explanation text with cancel and confirm buttons before a permission
 * request. It reports the user's choice to a PermissionRequester.PermissionCallback: cancel sends
 * false and confirm sends true. After reporting, it closes itself. The layout's root view and
 * confirm button get rounded backgrounds that are built in code, not taken from resources.
 */
package net.fenrezo.android.common.permission;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.lib.base.common.R;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.XLDialog;

public class PermissionNotifyDialog extends XLDialog implements View.OnClickListener {

    /**
     * Must be non-null; both buttons call it without a check.
     */
    private PermissionRequester.PermissionCallback listener;

    public PermissionNotifyDialog(@NonNull Context context,
                                  String content,
                                  PermissionRequester.PermissionCallback listener) {

        super(context);

        setContentView(R.layout.xm_permission_notify_dialog);

        TextView contentView = findViewById(R.id.sv_permissionNotify_content);
        contentView.setText(content);

        ViewGroup rootView = findViewById(R.id.sv_permissionNotify_root);
        // White rounded background with corner radius 40, in the units that
        // RoundedGradientDrawable uses.
        rootView.setBackground(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(40).build());

        findViewById(R.id.tv_permissionNotify_cancel).setOnClickListener(this);

        TextView confirmButton = findViewById(R.id.tv_permissionNotify_confirm);
        // Confirm button gets a solid blue rounded background with radius 18.
        confirmButton.setBackground(RoundedGradientDrawable.builder(0xff228AFF).setCornerRadius(18).build());
        confirmButton.setOnClickListener(this);

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_permissionNotify_cancel) {
            // The result is reported before dismissing, so the callback runs while the dialog is
            // still showing.
            listener.onResult(false);
            dismiss();
            return;
        }

        // Clicks from any other view are ignored.
        if (viewId == R.id.tv_permissionNotify_confirm) {
            listener.onResult(true);
            dismiss();
        }
    }
}
