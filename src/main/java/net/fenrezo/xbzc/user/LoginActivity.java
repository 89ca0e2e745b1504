/*
 * Signs a user in with phone and password once the privacy consent toggle is selected. Text in
 * both fields enables the login button. A click, or the Done key on the password field, runs
 * doLogin, which validates, shows loading and calls XbzcApi.login; onLoginSuccess then saves the
 * session and either opens AddPersonDataActivity or just closes. The consent toggle's selected
 * state is read from AppPrefs on each resume. Leaving by back or the title image first starts
 * MainActivity when ActivityStack holds at most one screen.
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

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.PhoneEmailUtils;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.ClearEditText;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.util.InputValidator;
import net.fenrezo.xbzc.util.ProtocolManager;
import net.fenrezo.xbzc.util.UserSession;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import app.prefs.AppPrefs;
import app.ui.privacy.PrivacyTextHelper;

public class LoginActivity extends XLBaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    private TextView loginButton;
    private ClearEditText phoneEdit;
    private ClearEditText passwordEdit;

    private TextView privacyCheck;

    /**
     * Checks emptiness only; format checks wait for validateInput at click time.
     */
    private boolean isInputFilled() {
        if (ViewUtils.isEmptyText(phoneEdit)) {
            return false;
        }
        if (ViewUtils.isEmptyText(passwordEdit)) {
            return false;
        }

        return true;
    }

    /**
     * Consent is checked before anything else, so with consent off and both fields empty only the
     * consent toast appears.
     */
    private boolean validateInput() {
        if (!privacyCheck.isSelected()) {
            ToastUtils.showError("请先同意服务协议和隐私协议");
            return false;
        }

        if (ViewUtils.isEmptyText(phoneEdit)) {
            ToastUtils.showError("请输入手机号");
            return false;
        }
        if (ViewUtils.isEmptyText(passwordEdit)) {
            ToastUtils.showError("请输入密码");
            return false;
        }

        if (!PhoneEmailUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtils.showError("请输入正确的手机号");
            return false;
        }

        if (!InputValidator.isValidPassword(passwordEdit.getText().toString())) {
            ToastUtils.showError("请输入6-20位含有数字和字母的密码");
            return false;
        }

        return true;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private void returnToMainIfSingle() {
        // With one entry or fewer on ActivityStack, MainActivity is started before this screen
        // closes.
        if (ActivityStack.getStack().size() <= 1) {
            MainActivity.start(LoginActivity.this);
        }
    }

    private void refreshLoginState() {
        loginButton.setEnabled(isInputFilled());
    }


    @Override
    public void afterTextChanged(Editable s) {
        refreshLoginState();
    }

    /**
     * Every finish path, including those after a login, runs applyTransition after the base finish.
     */
    @Override
    public void finish() {
        super.finish();
        applyTransition();
    }

    @Override
    public void onBackPressed() {
        returnToMainIfSingle();
        // MainActivity is started before the default back handling finishes this screen.
        super.onBackPressed();
    }

    @Override
    protected void bindViews() {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.title_left_image) {
            returnToMainIfSingle();
            finish();
        } else if (id == R.id.title_right_text) {
            UserRegisterActivity.start(this);
        } else if (id == R.id.a1f) {
            // FLAG_FINISH makes the reset screen just close after success, returning here.
            ForgetPwdActivity.start(LoginActivity.this, ForgetPwdActivity.FLAG_FINISH);
        } else if (id == R.id.a1g) {
            //登录
            doLogin();
        } else if (id == R.id.sq) {
            KeyboardUtils.hideSoftInput(v);
        }
    }


    private void doLogin() {
        KeyboardUtils.hideSoftInput(this);
        if (!validateInput()) {
            return;
        }

        showLoadingMessage("登录中");
        // Captured as finals for the callback; pwd is handed to onLoginSuccess so
        // UserSession.saveLogin receives it.
        final String phone = phoneEdit.getText().toString();
        final String pwd = passwordEdit.getText().toString();

        XbzcApi.api
                .login(phone, pwd, 2)
                .enqueueWithLifecycle(LoginActivity.this, new DataCallback<RE_QJLogin>() {
                    @Override
                    public void onSuccess(RE_QJLogin result) {
                        onLoginSuccess(result, pwd);
                    }

                    @Override
                    public void onError(String msg, String errorCode) {
                        dismissLoading();
                        // TextUtils.equals tolerates a null errorCode, which falls through to the
                        // toast; code "3" shows the server message in a popup anchored to the
                        // phone field.
                        if (TextUtils.equals(errorCode, "3")) {
                            new AlertPopup.AlertPopupBuilder(LoginActivity.this, phoneEdit)
                                    .setMessage(msg)
                                    .build().show();
                        } else {
                            ToastUtils.showError(msg, errorCode);
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, defaulting to false when never stored, so a value saved while
        // another screen was in front shows on return.
        privacyCheck.setSelected(AppPrefs.getBooleanValue("SET_IS_READ_PRIVACY", false));
    }

    @Override
    protected void initData() {
        LinearLayout llBg = findView(R.id.nk);
        llBg.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE)
                .setCornerRadius(20.0F).build());

        findClickableView(R.id.a1f);
        findClickableView(R.id.title_left_image);
        loginButton = findClickableView(R.id.a1g);

        phoneEdit = findView(R.id.g8);
        passwordEdit = findView(R.id.g9);
        findClickableView(R.id.sq);

        //用户协议
        TextView agreementText = findView(R.id.a1h);
        agreementText.setText(InputValidator.buildAgreementText(LoginActivity.this, getString(R.string.df), InputValidator.LINK_AGREEMENT));
        // Needed so the link spans in the agreement text respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        //隐私协议
        LinearLayout protocolContainer = findView(R.id.nj);
        LayoutInflater.from(this).inflate(R.layout.g3, protocolContainer);
        // Looked up only after R.layout.g3 has been inflated into R.id.nj.
        privacyCheck = findView(R.id.a1q);
        PrivacyTextHelper.setupAgreement(privacyCheck
                , ProtocolManager.getInstance().getServiceProtocolUrl()
                , ProtocolManager.getInstance().getPrivacyProtocolUrl(),
                null);

        // Both fields share this watcher, so an edit in either refreshes the button; only the
        // password field gets the Done handler.
        phoneEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnEditorActionListener(this);
    }


    private void onLoginSuccess(RE_QJLogin result, String pwd) {
        M_User user = result.wrapper.user;
        // A null user or an empty user id counts as a failure: no session is saved, and the
        // loading is dismissed with an error toast.
        if (user != null && !TextUtils.isEmpty(user.getUserid())) {

            UserSession.saveLogin(result, pwd);
            // Status "2" opens AddPersonDataActivity first; both branches then call finish, which
            // runs applyTransition.
            if ("2".equals(user.getStatus())) {
                AddPersonDataActivity.start(this);
                finish();
            } else {
                finish();
            }
        } else {
            dismissLoading();
            ToastUtils.showError("用户异常，请联系客服");
        }
    }

}
