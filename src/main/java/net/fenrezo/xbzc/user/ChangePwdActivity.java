/*
 * Changes the logged-in user's password. The current, new and confirm fields share one TextWatcher
 * that enables the submit button only while all three are non-empty. Submitting, by the button or
 * by the Done key on the confirm field, hides the keyboard, validates the fields in order and
 * sends updatePassword. On success UserSession.logoutToLogin takes over. A link opens
 * ForgetPwdActivity with FLAG_RELOGIN, and a tap on the container view hides the keyboard.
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
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.ClearEditText;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.util.InputValidator;
import net.fenrezo.xbzc.util.UserSession;

public class ChangePwdActivity extends XLBaseActivity implements TextWatcher, TextView.OnEditorActionListener {
    private ClearEditText currentPwdEdit;
    private ClearEditText newPwdEdit;
    private ClearEditText confirmPwdEdit;
    private TextView submitButton;

    private void submit() {
        KeyboardUtils.hideKeyboard(this);
        if (!validateInput()) {
            return;
        }

        // Values are read only after validation passes. The new password is passed first and the
        // old one second, matching updatePassword's parameter order.
        final String newPassword = newPwdEdit.getText().toString();
        final String oldPwd = currentPwdEdit.getText().toString();
        showDefaultLoading();
        XbzcApi.api.updatePassword(newPassword, oldPwd).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result data) {
                dismissLoading();
                ToastUtils.show("修改密码成功");
                // After a successful change, navigation passes to UserSession.logoutToLogin
                // instead of staying on this screen.
                UserSession.logoutToLogin(ChangePwdActivity.this);
            }

            @Override
            public void onError(String errorMessage, String errorCode) {
                dismissLoading();
                ToastUtils.showError(errorMessage, errorCode);
            }
        });
    }

    /**
     * A quiet check that only gates the button; unlike validateInput, it shows no toast.
     */
    private boolean isInputFilled() {
        if (ViewUtils.isEmptyText(currentPwdEdit)) {
            return false;
        }
        if (ViewUtils.isEmptyText(newPwdEdit)) {
            return false;
        }
        if (ViewUtils.isEmptyText(confirmPwdEdit)) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first failure in this order: each field being empty, then the format of all
     * three, then whether new and confirm match. For example, current abc12345, new abcd1234 and
     * confirm abcd1235 pass the format check but fail the match.
     */
    private boolean validateInput() {

        String old = currentPwdEdit.getText().toString();
        String newPassword = newPwdEdit.getText().toString();
        String confirm = confirmPwdEdit.getText().toString();

        if (ViewUtils.isEmptyText(currentPwdEdit)) {
            ToastUtils.showError("请输入当前密码");
            return false;
        }
        if (ViewUtils.isEmptyText(newPwdEdit)) {
            ToastUtils.showError("请输入新密码");
            return false;
        }
        if (ViewUtils.isEmptyText(confirmPwdEdit)) {
            ToastUtils.showError("请重复输入新密码");
            return false;
        }
        // The current password also has to pass InputValidator, so one outside the format is
        // rejected here before any request. The toast asks for 6 to 20 characters containing
        // digits and letters.
        if (!InputValidator.isValid(old) || !InputValidator.isValid(confirm) || !InputValidator.isValid(newPassword)) {
            ToastUtils.showError("请输入6-20位含有数字和字母的密码");
            return false;
        }
        // Compares the contents of the two strings; the current password takes no part in this
        // check.
        if (!TextUtils.equals(newPassword, confirm)) {
            ToastUtils.showError("两次新密码输入不一致，请重新输入");
            return false;
        }

        return true;
    }

    private void updateSubmitButton() {
        submitButton.setEnabled(isInputFilled());
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChangePwdActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in any of the three fields, since the same watcher is attached to
        // each.
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left_image) {
            finish();
        } else if (v.getId() == R.id.a18) {
            // Opens the forgotten-password flow in relogin mode; this screen stays open beneath
            // it.
            ForgetPwdActivity.start(this, ForgetPwdActivity.FLAG_RELOGIN);
        } else if (v.getId() == R.id.a1_) {
            submit();
        } else if (v.getId() == R.id.so) {
            // Tapping the container closes the keyboard using that view.
            KeyboardUtils.hideKeyboard(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits, and returning true consumes it. Any other action returns
        // false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected void initData() {

        LinearLayout linearLayout = findView(R.id.nh);
        linearLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(20.0F).build());

        findClickableView(R.id.title_left_image);
        findClickableView(R.id.so);
        findClickableView(R.id.a18);
        submitButton = findClickableView(R.id.a1_);

        currentPwdEdit = findView(R.id.g1);
        newPwdEdit = findView(R.id.g2);
        confirmPwdEdit = findView(R.id.g3);
        currentPwdEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);
        // Only the confirm field gets the editor listener, so Done submits from that field alone.
        confirmPwdEdit.setOnEditorActionListener(this);
    }
}
