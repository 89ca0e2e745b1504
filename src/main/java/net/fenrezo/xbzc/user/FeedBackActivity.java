/*
 * Collects written feedback with optional picture attachments and sends it through
 * XbzcApi.addFeedback. Text typed into R.id.fy enables the submit view, and a click checks the
 * trimmed length before the flow branches. With no attachments the feedback is sent at once.
 * Otherwise SimpleUploadActivity is started, and its result, under UPLOAD_REQUEST_CODE, replaces
 * the attachment list before the same send runs. Selected resources arrive through
 * onActivityResult into handleResult, which refills both the attachment list and the grid adapter;
 * the attachments list is shared by the send, the upload launch and the adapter's remove callback.
 */
package net.fenrezo.xbzc.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.adapt.PictureSelectAdapter;
import app.media.resource.MediaResourceUtils;

public class FeedBackActivity extends XLBaseActivity {

    /**
     * Compared with the trimmed text length on click: "abcd " trims to 4 and is refused, while
     * "abcde" passes. The submit view is enabled for any non-blank text, so 1 to 4 characters
     * reach the error toast.
     */
    private static final int MIN_CONTENT_LENGTH = 5;
    /**
     * Tags the upload screen started by submitOrUpload; onActivityResult matches it to take the
     * uploaded list and send.
     */
    private static final int UPLOAD_REQUEST_CODE = 1001;

    private RecyclerView imageRecycler;
    private TextView submitView;
    private EditText contentEdit;
    private PictureSelectAdapter imageAdapter;
    private List<M_Resource> imageList;
    /**
     * Resources sent with the feedback; handleResult and the upload result replace the whole list
     * rather than appending to it.
     */
    private List<M_Resource> attachments;

    /**
     * Leaves the screen, asking first only when the text box holds something. Both the back key
     * and R.id.title_left_image come here. The keyboard is hidden before the popup or finish.
     */
    private void confirmLeave() {
        KeyboardUtils.hideSoftInput(this);
        // isEmpty does not trim, so text made only of spaces still brings up the popup.
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            new AlertPopup.AlertPopupBuilder(FeedBackActivity.this, contentEdit)
                    .setMessage("放弃输入的内容？")
                    .setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isOkBtn) {
                            // Only the OK button finishes; a callback with isOkBtn false leaves
                            // the screen and its text as they are.
                            if (isOkBtn)
                                finish();
                        }
                    }).build().show();
        } else {
            finish();
        }
    }

    private void submitOrUpload() {
        // Non-empty attachments are uploaded first; the send then happens from onActivityResult
        // once the upload screen returns RESULT_OK, using the list it hands back.
        if (attachments.size() > 0) {
            SimpleUploadActivity
                    .builderFromActivity(this)
                    .setFirstAttachList(attachments)
                    .setRequestCode(UPLOAD_REQUEST_CODE)
                    .start();
        } else {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        showDefaultLoading();
        // Only the text is trimmed; attachments go as the list currently holds them.
        String contentBody = contentEdit.getText().toString().trim();
        XbzcApi.api.addFeedback(contentBody, attachments).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result result) {
                // Both callbacks dismiss the loading shown above, but only success closes the
                // screen, so an error leaves the input in place for another try.
                dismissLoading();
                ToastUtils.showSuccess("提交成功，非常感谢您的反馈！");
                finish();
            }

            @Override
            public void onError(String msg, String errorCode) {
                dismissLoading();
                ToastUtils.showError(msg, errorCode);
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or with a result code other than RESULT_OK, change
        // nothing.
        switch (requestCode) {
            case 18:
                if (resultCode == RESULT_OK) {
                    // Selections returned under code 18 are read as type "6", the one type for
                    // which handleResult also rebuilds the picture grid.
                    handleResult(data, "6");
                }
                break;
            case UPLOAD_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The upload screen's list replaces the attachments before sending, so the
                    // request carries what that screen returned rather than the local selection.
                    attachments = SimpleUploadActivity.getFirstAttachList(data);
                    submitFeedback();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_left_image) {
            confirmLeave();
        } else if (id == R.id.za) {
            if (contentEdit.getText().toString().trim().length() < MIN_CONTENT_LENGTH) {
                ToastUtils.showError("字数不得低于5个字！");
            } else {
                submitOrUpload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    protected void initData() {
        imageRecycler = findView(R.id.t5);
        submitView = findClickableView(R.id.za);
        contentEdit = findView(R.id.fy);

        // Starts disabled until the watcher below sees non-blank text.
        submitView.setEnabled(false);
        imageList = new ArrayList<>();
        attachments = new ArrayList<>();

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables on any non-blank text; the minimum length is checked separately on
                // click.
                submitView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final ScrollView scrollView = findView(R.id.vt);
        contentEdit.setOnTouchListener((v, event) -> {
            // 触摸输入框时禁止ScrollView拦截事件，手指抬起后恢复
            scrollView.requestDisallowInterceptTouchEvent(true);
            // Masking drops the pointer index bits so the action can compare equal to ACTION_UP.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
            return false;// 返回false，让EditText自身继续处理触摸事件
        });

        // Three columns of picture thumbnails.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new PictureSelectAdapter(this, imageList, true);
        imageAdapter.setListener(new PictureSelectAdapter.ItemRemoveListener() {
            @Override
            public void onItemRemoved(int position) {
                // Keeps attachments in step with the grid by removing the same position the
                // adapter reports.
                attachments.remove(position);
            }
        });
        imageRecycler.setAdapter(imageAdapter);
    }

    private void handleResult(Intent data, String type) {
        // A non-empty type filters the selection by that type; an empty or null type takes every
        // selected resource.
        List<M_Resource> resourceList = !TextUtils.isEmpty(type) ? MediaResourceUtils.getSelectedResourcesOfType(data, type) : MediaResourceUtils.getSelectedResources(data);
        // A null list leaves both the attachments and the grid untouched.
        if (resourceList != null) {
            attachments.clear();
            attachments.addAll(resourceList);
            // Only type "6" rebuilds the adapter's items; other types update attachments and just
            // notify the adapter.
            if ("6".equals(type)) {
                imageAdapter.clear();
                for (M_Resource resource : resourceList) {
                    imageAdapter.add(resource);
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
}
