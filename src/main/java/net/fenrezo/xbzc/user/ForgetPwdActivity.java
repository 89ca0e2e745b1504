/*
 * Resets a password from a phone number, a verification code and a new password entered twice. The
 * code button validates the phone and calls sendPasswordCode, starting the CaptchaView countdown
 * on success. The submit button, or the Done key on the confirm field, validates everything and
 * calls resetPassword. Each text change in the four fields refreshes the captcha state and enables
 * submit only when all four are non-empty. After a successful reset, the flag passed to start
 * decides whether the screen simply finishes or the session is logged out back to login.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.fenrezo.xbzc.util.UserSession;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends XLBaseActivity implements TextWatcher, TextView.OnEditorActionListener {
    /**
     * With FLAG_FINISH the screen only closes after a reset; any other value, such as
     * FLAG_RELOGIN, takes the logout-to-login path in submit.
     */
    public final static int FLAG_FINISH = 1;
    public final static int FLAG_RELOGIN = 2;

    private static final String PARAMS_REQUEST_FLAG = "PARAMS_REQUEST_FLAG";

    private int requestFlag;

    private ClearEditText phoneEdit;
    private ClearEditText passwordEdit;
    private ClearEditText confirmEdit;
    private ClearEditText codeEdit;
    private TextView submitButton;
    private CaptchaView captchaView;


    /**
     * Set by validateForm and read by the reset request in submit, so validateForm must run before
     * the request is built; phone is trimmed, while password and code are kept as typed.
     */
    private String phone;
    private String newPassword;
    private String verifyCode;


    private void submit() {
        KeyboardUtils.hideSoftInput(this);
        if (!validatePhone()) {
            return;
        }
        if (!validateForm()) {
            return;
        }
        // Reached only after both validations pass, so the three fields above hold this attempt's
        // values.
        showDefaultLoading();
        XbzcApi.api.resetPassword(phone, verifyCode, newPassword).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result result) {
                dismissLoading();
                ToastUtils.showSuccess("新密码设置成功");
                // A requestFlag of FLAG_RELOGIN skips finish and calls UserSession.logoutToLogin
                // instead.
                if (requestFlag == FLAG_FINISH) {
                    finish();
                } else {
                    UserSession.logoutToLogin(ForgetPwdActivity.this);
                }
            }

            @Override
            public void onError(String msg, String errorCode) {
                dismissLoading();
                ToastUtils.showError(msg, errorCode);
            }
        });

    }

    private void sendCode() {
        showDefaultLoading();
        // Disabled while the request is in flight so the code cannot be requested twice; only the
        // error path re-enables it here, and the success path hands over to the countdown.
        captchaView.setEnabled(false);
        XbzcApi.api.sendPasswordCode(phoneEdit.getText().toString())
                .enqueueWithLifecycle(ForgetPwdActivity.this, new DataCallback<RE_Result>() {
                    @Override
                    public void onSuccess(RE_Result result) {
                        dismissLoading();
                        captchaView.startCountDown();
                        ToastUtils.showSuccess("验证码已发送");
                    }

                    @Override
                    public void onError(String msg, String errorCode) {
                        dismissLoading();
                        ToastUtils.showError(msg, errorCode);
                        captchaView.setEnabled(true);
                    }
                });

    }

    /**
     * Checks emptiness only; formats and matching are left to validateForm.
     */
    private boolean hasAllInputs() {
        if (ViewUtils.isEmptyText(phoneEdit)) {
            return false;
        }
        if (ViewUtils.isEmptyText(codeEdit)) {
            return false;
        }
        if (ViewUtils.isEmptyText(passwordEdit)) {
            return false;
        }
        return !(ViewUtils.isEmptyText(confirmEdit));
    }

    private boolean validatePhone() {
        if (ViewUtils.isEmptyText(phoneEdit)) {
            ToastUtils.showError("请输入手机号");
            return false;
        }

        if (!PhoneEmailUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtils.showError("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * Empty fields are reported first, in the order code, password, confirmation. Only then come
     * the code format, the password rule applied to both entries, and their equality. If both
     * entries pass InputValidator.isValidPassword but differ by one character, the last check
     * shows the mismatch toast.
     */
    private boolean validateForm() {
        phone = phoneEdit.getText().toString().trim();
        newPassword = passwordEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();
        String confirmPwd = confirmEdit.getText().toString();

        if (ViewUtils.isEmptyText(codeEdit)) {
            ToastUtils.showError("请输入验证码");
            return false;
        }

        if (ViewUtils.isEmptyText(passwordEdit)) {
            ToastUtils.showError("请设置登录密码");
            return false;
        }

        if (ViewUtils.isEmptyText(confirmEdit)) {
            ToastUtils.showError("请重复输入密码");
            return false;
        }

        if (!InputValidator.isValidCode(codeEdit.getText().toString())) {
            ToastUtils.showError("验证码错误，请重新输入");
            return false;
        }

        if (!InputValidator.isValidPassword(newPassword) || !InputValidator.isValidPassword(confirmPwd)) {
            ToastUtils.showError("请输入6-20位含有数字和字母的密码");
            return false;
        }

        if (!TextUtils.equals(newPassword, confirmPwd)) {
            ToastUtils.showError("两次密码输入不一致，请重新输入");
            return false;
        }


        return true;
    }

    public static void start(Context context, int requestFlag) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra(PARAMS_REQUEST_FLAG, requestFlag);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {

        // A missing extra defaults to FLAG_FINISH, so a launch without start still just closes
        // after a reset.
        requestFlag = getIntent().getIntExtra(PARAMS_REQUEST_FLAG, FLAG_FINISH);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same watcher is attached to all four fields, so any edit re-evaluates the whole
        // form.
        refreshSubmitState();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_left_image) {
            finish();
        } else if (id == R.id.a1d) {
            submit();
        } else if (id == R.id.a1b) {
            KeyboardUtils.hideSoftInput(v);
            // The keyboard is already hidden; a blocked click or an invalid phone stops here
            // before any request.
            if (ClickUtils.isClickBlocked(v))
                return;
            if (!validatePhone()) {
                return;
            }
            sendCode();
        } else if (id == R.id.sp) {
            // Tapping R.id.sp only dismisses the keyboard.
            KeyboardUtils.hideSoftInput(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);
        StatusBarUtil.setTranslucent(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // captchaView is assigned in initData; the null check covers a destroy before that ran,
        // and any running countdown is cancelled with the screen.
        if (captchaView != null) {
            captchaView.cancelCountDown();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the confirm field submits and consumes the action; any other action returns
        // false for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {
        LinearLayout llBg = findView(R.id.ni);
        llBg.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE)
                .setCornerRadius(20.0F).build());

        findClickableView(R.id.title_left_image);
        submitButton = findClickableView(R.id.a1d);
        captchaView = findClickableView(R.id.a1b);
        phoneEdit = findView(R.id.g5);
        codeEdit = findView(R.id.g4);
        passwordEdit = findView(R.id.g7);
        confirmEdit = findView(R.id.g6);
        findClickableView(R.id.sp);

        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmEdit.addTextChangedListener(this);

        confirmEdit.setOnEditorActionListener(this);

        // AppHelper ties the captcha view to the phone field; refreshSubmitState later calls
        // updateCaptchaState with the same pair.
        AppHelper.bindCaptcha(captchaView, phoneEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void refreshSubmitState() {
        // The captcha state is refreshed on every edit in any of the four fields, not only edits
        // to the phone field.
        AppHelper.updateCaptchaState(captchaView, phoneEdit);
        submitButton.setEnabled(hasAllInputs());
    }


}
