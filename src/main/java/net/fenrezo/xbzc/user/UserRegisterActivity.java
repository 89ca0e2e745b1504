/*
 * Runs the phone-number registration screen: it collects a phone number, an SMS code, a password
 * and its confirmation, requests a registration code, and submits the registration. initData wires
 * the views and makes this activity the text watcher of all four fields and the editor-action
 * listener of the confirmation field. As a result, every edit re-runs updateSubmitState, and the
 * keyboard's done action submits. Sending a code and submitting both validate first, then call
 * XbzcApi.api with enqueueWithLifecycle callbacks that dismiss the loading dialog on each outcome.
 * A successful registration saves the session, requests free times, and opens
 * RegisterSuccessActivity whether or not that second call succeeds.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.AppPrefs;
import app.ui.privacy.PrivacyTextHelper;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.PhoneEmailUtils;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.ClearEditText;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.ui.widget.custom.CaptchaView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.util.AppHelper;
import net.fenrezo.xbzc.util.InputValidator;
import net.fenrezo.xbzc.util.ProtocolManager;
import net.fenrezo.xbzc.util.UserSession;
import net.fenrezo.xbzc.user.model.RE_FreeTimes;
import net.fenrezo.xbzc.user.model.RE_QJLogin;

public class UserRegisterActivity extends XLBaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * These views are assigned in initData and stay null until it runs, which is why onDestroy
     * checks captchaView before using it.
     */
    private ClearEditText phoneEdit;
    private ClearEditText confirmEdit;
    private ClearEditText captchaEdit;
    private ClearEditText passwordEdit;
    private CaptchaView captchaView;
    private TextView submitButton;
    /**
     * The selected state of this view is the agreement flag: validateForm refuses to submit while
     * it is unselected, and onResume reloads it from preferences.
     */
    private TextView agreementView;


    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        LinearLayout linearLayout = findView(R.id.nm);
        linearLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(20f).build());
        // These ids, together with the submit button and captcha view below, are the ones onClick
        // dispatches on.
        findClickableView(R.id.title_left_image);
        findClickableView(R.id.sr);
        submitButton = findClickableView(R.id.a1k);
        captchaView = findClickableView(R.id.a1j);
        phoneEdit = findView(R.id.ga);
        captchaEdit = findView(R.id.g_);
        passwordEdit = findView(R.id.gc);
        confirmEdit = findView(R.id.gb);

        TextView loginText = findView(R.id.a1l);
        loginText.setText(InputValidator.buildClickableText(this, getString(R.string.di), InputValidator.LINK_LOGIN));
        loginText.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout agreementLayout = findView(R.id.nl);
        LayoutInflater.from(this).inflate(R.layout.g3, agreementLayout);
        agreementView = findView(R.id.a1q);
        // The agreement text links to the service and privacy protocol URLs taken from
        // ProtocolManager.
        PrivacyTextHelper.setupAgreement(agreementView, ProtocolManager.getInstance().getServiceProtocolUrl(), ProtocolManager.getInstance().getPrivacyProtocolUrl(), null);

        // All four fields share this activity as watcher, so any edit ends in afterTextChanged and
        // refreshes both the captcha state and the submit button.
        phoneEdit.addTextChangedListener(this);
        captchaEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmEdit.addTextChangedListener(this);
        // Only the confirmation field listens for editor actions, so the done key submits only
        // from the last field.
        confirmEdit.setOnEditorActionListener(this);
        AppHelper.bindCaptcha(captchaView, phoneEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here because the findView lookups in initData need it in place.
        setContentView(R.layout.at);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the agreement flag from the SET_IS_READ_PRIVACY preference, defaulting to false,
        // each time the screen comes back to the foreground. agreementView must already be
        // assigned by initData when this runs.
        agreementView.setSelected(AppPrefs.getBooleanValue("SET_IS_READ_PRIVACY", false));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int nId = v.getId();
        if (nId == R.id.title_left_image) {
            finish();
        } else if (nId == R.id.a1k) {
            submitRegister();
        } else if (nId == R.id.a1j) {
            KeyboardUtils.hideKeyboardFrom(v);

            // A tap that ClickUtils blocks returns before validation, so it sends no code request.
            if (ClickUtils.isClickBlocked(v)) {
                return;
            }


            // An empty or malformed phone number stops here after validatePhone has shown its own
            // warning.
            if (!validatePhone()) {
                return;
            }
            sendCode();
        } else if (nId == R.id.sr) {
            KeyboardUtils.hideKeyboardFrom(v);
        }
    }

    /**
     * Disables the captcha view before the request so it cannot be tapped again meanwhile. On
     * error it is re-enabled; on success its countdown starts instead.
     */
    private void sendCode() {
        showDefaultLoading();
        captchaView.setEnabled(false);
        XbzcApi.api.sendRegisterCode(phoneEdit.getText().toString()).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result re_commit) {
                dismissLoading();
                captchaView.startCountDown();
                ToastUtils.showSuccess("验证码已发送");
            }

            @Override
            public void onError(String errMessage, String errCode) {
                dismissLoading();
                ToastUtils.showError(errMessage, errCode);
                captchaView.setEnabled(true);
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a single warning:
     * agreement, phone, emptiness of code, password and confirmation, then code format, the
     * password rule for both fields, and finally equality. For example, if every field is filled
     * but the agreement is unselected, only the agreement warning appears.
     */
    private boolean validateForm() {
        if (!agreementView.isSelected()) {
            ToastUtils.showWarning("请先同意服务协议和隐私协议");
            return false;
        }
        if (!validatePhone()) {
            return false;
        }
        String password = passwordEdit.getText().toString();
        String rePassword = confirmEdit.getText().toString();
        if (ViewUtils.isTextEmpty(captchaEdit)) {
            ToastUtils.showWarning("请输入验证码");
            return false;
        }
        if (ViewUtils.isTextEmpty(passwordEdit)) {
            ToastUtils.showWarning("请设置登录密码");
            return false;
        }
        if (ViewUtils.isTextEmpty(confirmEdit)) {
            ToastUtils.showWarning("请重复输入密码");
            return false;
        }
        if (!InputValidator.isValidCaptcha(captchaEdit.getText().toString())) {
            ToastUtils.showWarning("验证码错误，请重新输入");
            return false;
        }
        // Both fields must pass isValidPassword before equality is compared, so the mismatch
        // warning appears only for two individually valid passwords.
        if (!InputValidator.isValidPassword(password) || !InputValidator.isValidPassword(rePassword)) {
            ToastUtils.showWarning("请输入6-20位含有数字和字母的密码");
            return false;
        }
        if (!TextUtils.equals(password, rePassword)) {
            ToastUtils.showWarning("两次密码输入不一致，请重新输入");
            return false;
        }

        return true;
    }

    /**
     * Empty and malformed numbers get different warnings. This check is used both before sending a
     * code and inside validateForm.
     */
    private boolean validatePhone() {
        if (ViewUtils.isTextEmpty(phoneEdit)) {
            ToastUtils.showWarning("请输入手机号");
            return false;
        }
        if (!PhoneEmailUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtils.showWarning("请输入正确的手机号");
            return false;
        }

        return true;
    }

    /**
     * Only checks that the four fields are non-empty, and it gates the submit button. Format rules
     * and the agreement are checked only on submit, by validateForm.
     */
    private boolean isFormFilled() {
        if (ViewUtils.isTextEmpty(phoneEdit)) {
            return false;
        }
        if (ViewUtils.isTextEmpty(captchaEdit)) {
            return false;
        }
        if (ViewUtils.isTextEmpty(passwordEdit)) {
            return false;
        }
        if (ViewUtils.isTextEmpty(confirmEdit)) {
            return false;
        }
        return true;
    }

    /**
     * Reached from the submit button and from the done action on the confirmation field; both
     * paths go through validateForm before any request.
     */
    private void submitRegister() {
        KeyboardUtils.hideKeyboard(this);
        if (!validateForm()) {
            return;
        }
        showDefaultLoading();
        String phoneNumber = phoneEdit.getText().toString();
        String verifyCode = captchaEdit.getText().toString();
        // The confirmation value is sent as the password. validateForm has already made it equal
        // to the password field. It is final because the success callback stores it with the
        // session.
        final String rePassword = confirmEdit.getText().toString();
        XbzcApi.api.register(phoneNumber, verifyCode, rePassword).enqueueWithLifecycle(this, new DataCallback<RE_QJLogin>() {
            @Override
            public void onSuccess(RE_QJLogin re_commit) {
                // The login result and password are saved before free times are requested, so the
                // session exists even if that request fails.
                UserSession.saveLogin(re_commit, rePassword);

                // The loading dialog stays shown across this second request and is dismissed in
                // either of its outcomes.
                XbzcApi.api.getFreeTimes().enqueueWithLifecycle(UserRegisterActivity.this, new DataCallback<RE_FreeTimes>() {
                    @Override
                    public void onSuccess(RE_FreeTimes re_commit) {
                        dismissLoading();
                        RegisterSuccessActivity.start(UserRegisterActivity.this, re_commit.wrapper);
                        finish();
                    }

                    @Override
                    public void onError(String errMessage, String errCode) {
                        dismissLoading();
                        ToastUtils.showError(errMessage, errCode);
                        // On failure the error is shown, but the success screen still opens, with
                        // null in place of the free-times wrapper.
                        RegisterSuccessActivity.start(UserRegisterActivity.this, null);
                        finish();
                    }

                });
            }

            @Override
            public void onError(String errMessage, String errCode) {
                // A failed registration leaves the screen open with every field as typed, so the
                // user can retry.
                dismissLoading();
                ToastUtils.showError(errMessage, errCode);
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    /**
     * Recomputes the captcha state from the phone field and enables submit only when isFormFilled
     * is true. For example, three filled fields and an empty confirmation keep submit disabled.
     */
    private void updateSubmitState() {
        AppHelper.updateCaptchaState(captchaView, phoneEdit);
        submitButton.setEnabled(isFormFilled());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits. Returning true consumes it, while any other action returns
        // false and falls through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitRegister();
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        // applyTransition runs after super.finish on every finish path, including the back button
        // and both outcomes of the free-times request.
        super.finish();
        applyTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initData assigned the view; cancelling stops
        // any running countdown along with the activity.
        if (captchaView != null) {
            captchaView.cancelCountDown();
        }
    }
}
