/*
 * Edits a user name supplied by the caller and returns the saved value. start puts the current
 * name, a setting flag and a children id into the intent and opens the screen for a result.
 * bindViews reads these back, and initData fills the field from originalName, so bindViews must
 * run first. Saving copies the field into username, checks it with AppHelper.matchesPattern and
 * sends updateName with the flag and id. On success the name in AccountManager is updated and
 * returned to the caller with RESULT_OK.
 */
package net.fenrezo.xbzc.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.session.AccountManager;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.util.AppHelper;

public class ChangeNameActivity extends XLBaseActivity implements TextWatcher {
    private static final String KEY_USERNAME = "PARAMS_USERNAME";
    private static final String KEY_SETTING_FLAG = "PARAMS_SETTING_FLAG";
    private static final String KEY_CHILDREN_ID = "PARAMS_CHILDREN_ID";

    private TextView countText;
    private EditText nameEdit;
    /**
     * Text captured when save is tapped; it is what gets sent and returned, while originalName
     * keeps the value passed in.
     */
    private String username;
    private String originalName;
    private String settingFlag;
    private String childrenId;

    public static void start(Activity activity, String username, String setting, String childrenId, int respCode) {
        Intent intent = new Intent(activity, ChangeNameActivity.class);
        intent.putExtra(KEY_USERNAME, username);
        intent.putExtra(KEY_SETTING_FLAG, setting);
        intent.putExtra(KEY_CHILDREN_ID, childrenId);
        // respCode is the request code the calling activity receives with the result.
        activity.startActivityForResult(intent, respCode);
    }

    private void submitName() {
        showDefaultLoading();

        XbzcApi.api.updateName(username, settingFlag, childrenId).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result data) {
                dismissLoading();
                // The local account name changes only after the server accepts the update, so a
                // failed request leaves it as it was.
                AccountManager.getInstance().setUserName(username);
                Intent intent = new Intent();
                // The caller reads the saved name back under the SETTING_USERNAME key.
                intent.putExtra("SETTING_USERNAME", username);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String errorMessage, String errorCode) {
                dismissLoading();
                ToastUtils.showError(errorMessage, errorCode);
            }
        });
    }

    private boolean isValidName() {
        // The check itself is matchesPattern. On failure the toast asks for 2 to 10 Chinese or
        // English characters, and no request is sent.
        if (!AppHelper.matchesPattern(username)) {
            ToastUtils.showError("请输入2~10位中英文字符");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.title_left_image) {
            finish();
        } else if (viewId == R.id.title_right_text) {
            username = nameEdit.getText().toString();
            if (isValidName()) {
                submitName();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against the limit; for example, typing a fifth character shows
        // 5/ followed by MAX_INPUT_LENGTH.
        countText.setText(String.format("%d/%d", s.length(), AppHelper.MAX_INPUT_LENGTH));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void bindViews() {
        originalName = getIntent().getStringExtra(KEY_USERNAME);
        settingFlag = getIntent().getStringExtra(KEY_SETTING_FLAG);
        childrenId = getIntent().getStringExtra(KEY_CHILDREN_ID);
    }

    @Override
    protected void initData() {
        RelativeLayout layout = findView(R.id.sn);
        layout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(10.0F).build());

        nameEdit = findView(R.id.g0);
        // The watcher is attached before setText below, so filling in the original name already
        // updates the counter once.
        nameEdit.addTextChangedListener(this);

        countText = findView(R.id.a17);
        findClickableView(R.id.title_left_image);
        findClickableView(R.id.title_right_text);

        nameEdit.setText(originalName);
        nameEdit.setFilters(AppHelper.createInputFilters());
        if (!TextUtils.isEmpty(originalName)) {
            try {
                // Puts the cursor at the end of the prefilled name. Any exception from this is
                // swallowed so that the screen still opens.
                nameEdit.setSelection(originalName.length());
            } catch (Exception ignored) {
            }
        }
        // Recomputes the counter from the field's final text after the filters are set.
        countText.setText(String.format("%d/%d", nameEdit.getText().length(), AppHelper.MAX_INPUT_LENGTH));
    }
}
