/*
 * Collects a display name and a grade for the current user and submits both in one request. Grades
 * come from AppHelper.buildGradeList and appear in a three-column grid; tapping one marks it
 * selected and stores its value, which enables the submit button. On success the local profile is
 * updated, ActivityStack is cleared and the main screen is started. On failure a toast shows the
 * error, and for the default error code the message also appears under the input. Back presses are
 * ignored, so submitting is the way forward from here.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.adapt.PersonDataAddGradeAdapter;
import net.fenrezo.xbzc.user.model.GradeDTO;
import net.fenrezo.xbzc.util.AppHelper;
import net.fenrezo.xbzc.util.UserSession;

public class AddPersonDataActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private DataLoadHelper recyclerHelper;
    /**
     * The single grid cell currently drawn as selected, kept so the next tap can clear it. The
     * chosen value itself lives in grade.
     */
    private View lastSelectedView;
    /**
     * Chosen grade value; 0 means nothing picked yet, and the submit button stays disabled until a
     * tap sets it.
     */
    private int grade;

    private EditText editText;
    private TextView errorText;
    private TextView submitButton;


    private void updateSubmitButton() {
        // Only the grade gates the button, so an empty name can still be submitted.
        submitButton.setEnabled(grade != 0);
    }

    private void submit() {
        showLoadingMessage("正在设置");
        XbzcApi.api.updateUserInfo(editText.getEditableText().toString(), grade).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result data) {
                dismissLoading();
                // An empty field is replaced by the default name "新同学" for the local profile only.
                // The request above sent the raw field text, which may be empty.
                String name = TextUtils.isEmpty(editText.getEditableText()) ? "新同学" : editText.getEditableText().toString();
                // The grade is stored as a string through concatenation; for example, 3 becomes
                // "3".
                UserSession.updateUserProfile("" + grade, name);
                ToastUtils.show("设置成功");
                // Clearing the stack before starting MainActivity leaves the main screen as the
                // only one open. The finish call also ends this activity.
                ActivityStack.finishAll();
                MainActivity.start(AddPersonDataActivity.this);
                finish();
            }

            @Override
            public void onError(String errorMessage, String errorCode) {
                dismissLoading();
                // Only the default code writes the message under the field; any other code hides
                // that line. The toast below is shown in both cases.
                if (AppHelper.DEFAULT_CODE.equals(errorCode)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);
                } else {
                    errorText.setVisibility(View.INVISIBLE);
                }
                ToastUtils.showError(errorMessage, errorCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a0u) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setDarkMode(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Closes the keyboard that the name field may have opened before the selection changes.
        KeyboardUtils.hideKeyboard(this);
        if (lastSelectedView != null) {
            lastSelectedView.setSelected(false);
        }
        view.setSelected(true);
        lastSelectedView = view;
        // The grade is read from the tapped grid item, which must be a GradeDTO.
        final GradeDTO item = (GradeDTO) adapter.getItem(position);
        grade = item.grade;
        updateSubmitButton();
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {
        XLRecyclerView recyclerView = findView(R.id.tj);
        editText = findView(R.id.fz);
        errorText = findView(R.id.a0w);
        submitButton = findClickableView(R.id.a0u);
        editText.setBackground(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(20.0F).build());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the button on every edit, even though its state depends only on grade.
                updateSubmitButton();
            }
        });

        final PersonDataAddGradeAdapter adapter = new PersonDataAddGradeAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerHelper = new DataLoadHelper(recyclerView, adapter, this);
        // The loading state stays on until onViewsReady supplies the list through this same
        // helper.
        recyclerHelper.setRefreshing(true);
    }

    @Override
    public void onViewsReady() {
        // The grade list is built locally by AppHelper, with no request involved; recyclerHelper
        // must already exist from initData.
        recyclerHelper.setListData(AppHelper.buildGradeList());
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddPersonDataActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored: the profile has to be completed here.
    }
}
