/*
 * Dialog offering service, privacy and optional child-privacy agreement links with agree and
 * disagree buttons. showDialog stores the app name and URLs, sets the link texts and shows the
 * dialog. A link tap opens its URL in a web view activity. Agree writes SHOWED_KEY to private
 * storage and dismisses, while disagree finishes every activity. Back presses go through a
 * double-press guard that exits the app on a second press within 2000 ms.
 */
package net.fenrezo.android.extension.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.toast.CustomToast;
import account.session.AuthorityManager;
import app.prefs.AppPrefs;
import app.ui.base.DoubleClickGuard;
import i.a.a.b.storage.StorageHelper;
import app.network.api.AppResources;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.webview.WhiteCloseWebViewActivity;

public class PrivacyDialog extends XLDialog implements View.OnClickListener {

    private TextView privacyAgreementView;
    private TextView serviceAgreementView;
    private TextView disagreeView;
    private TextView agreeView;
    private TextView childPrivacyView;
    private String privacyUrl;
    private String serviceUrl;
    private String childPrivacyUrl;
    private String appName;

    /**
     * Also read and removed by PrivacyUtils, which decides from this key whether the dialog is
     * needed.
     */
    public static final String SHOWED_KEY = "PRIVACY_DIALOG_SHOWED_KEY";
    /**
     * Holds the toast from the first back press so a confirmed exit can cancel it while it is
     * still showing.
     */
    private CustomToast exitHint;

    /**
     * The views are bound here, so showDialog can set their texts right away; the URL fields stay
     * null until showDialog runs.
     */
    public PrivacyDialog(@NonNull Context context) {
        super(context);
        setContentView(AppResources.LayoutRes.ex_dialog_privacy_agreement);
        initViews();
    }

    private void initViews() {
        serviceAgreementView = findViewById(AppResources.IdRes.tv_service_agreement);
        serviceAgreementView.setOnClickListener(this);
        privacyAgreementView = findViewById(AppResources.IdRes.tv_privacy_agreement);
        privacyAgreementView.setOnClickListener(this);
        childPrivacyView = findViewById(AppResources.IdRes.tv_child_privacy_agreement);
        childPrivacyView.setOnClickListener(this);
        disagreeView = findViewById(AppResources.IdRes.tv_disagree_close);
        disagreeView.setOnClickListener(this);
        agreeView = findViewById(AppResources.IdRes.tv_agree);
        agreeView.setOnClickListener(this);

        ViewUtils.setTransparentCircleBackground(serviceAgreementView, privacyAgreementView, disagreeView);
    }

    /**
     * Replaces the default back handling, so back never just dismisses the dialog; every press
     * goes to backPressGuard.
     */
    @Override
    public void onBackPressed() {
        backPressGuard.handleClick();
    }

    // 两次返回间隔在2000毫秒内则退出程序
    private final DoubleClickGuard backPressGuard = new DoubleClickGuard(2000L) {
        @Override
        protected void onDoubleClick() {
            // Resets guide flags and AuthorityManager state, then finishes every activity in
            // ActivityStack.
            AppPrefs.resetGuideFlags();
            AuthorityManager.getInstance().reset();
            ActivityStack.finishAll();
            if (exitHint != null) {
                exitHint.cancel();
            }
        }

        @Override
        protected void onSingleClick() {
            exitHint = ToastUtils.showToast("再按一次退出程序");
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.tv_service_agreement) {
            WhiteCloseWebViewActivity.start(getContext(), serviceUrl);
        } else if (id == AppResources.IdRes.tv_privacy_agreement) {
            WhiteCloseWebViewActivity.start(getContext(), privacyUrl);
        } else if (id == AppResources.IdRes.tv_child_privacy_agreement) {
            WhiteCloseWebViewActivity.start(getContext(), childPrivacyUrl);
        } else if (id == AppResources.IdRes.tv_disagree_close) {
            ActivityStack.finishAll();
        } else if (id == AppResources.IdRes.tv_agree) {
            // The key is written before dismiss, so the dismiss listener set in
            // PrivacyUtils.showAgreement already sees the agreement when it runs.
            StorageHelper.putString(FileType.Private, SHOWED_KEY, "1");
            dismiss();
        }
    }

    /**
     * The texts embed appName; with appName "Demo" the privacy link reads 《Demo隐私协议》.
     */
    public void showDialog(String appName, String privacyUrl, String serviceUrl, String childPrivacyUrl) {
        this.appName = appName;
        this.privacyUrl = privacyUrl;
        this.serviceUrl = serviceUrl;
        this.childPrivacyUrl = childPrivacyUrl;
        privacyAgreementView.setText(String.format("《%s隐私协议》", this.appName));
        serviceAgreementView.setText(String.format("《%s服务协议》", this.appName));
        // The child link shows only for a non-null, non-empty URL; otherwise GONE hides it and
        // frees its space.
        if (!TextUtils.isEmpty(this.childPrivacyUrl)) {
            childPrivacyView.setText(String.format("《%s儿童隐私协议》", this.appName));
            childPrivacyView.setVisibility(View.VISIBLE);
        } else {
            childPrivacyView.setVisibility(View.GONE);
        }

        show();
    }

}
