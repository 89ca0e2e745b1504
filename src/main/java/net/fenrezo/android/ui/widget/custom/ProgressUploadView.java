/*
 * Shows the live state of one upload task, found by a delegate tag and task id, as a progress bar,
 * a status line, a size line and retry, folder and close buttons. The view reads the task from the
 * shared UploadManager's TaskManager and redraws it in refreshState, which runs whenever a
 * TaskObserver callback fires or the user retries. The tag has to be set before the task id,
 * because setTaskId looks the task up at once. Confirming the close dialog, receiving a result, or
 * succeeding while a success callback is set each dismiss any open task popup and cancel the task
 * through UploadManager.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppResources;
import app.file.FileUtils;
import app.upload.task.api.ResourceTask;
import app.upload.task.api.TaskManager;
import app.upload.task.api.TaskObserver;
import app.upload.task.api.UploadManager;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.AnchorPopup;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.http.RE_Result;

public class ProgressUploadView extends RelativeLayout implements TaskObserver, View.OnClickListener {

    private ProgressBar progressBar;
    private TextView statusText;
    private TextView sizeText;
    private ImageView retryButton;
    private ImageView folderButton;
    private ImageView closeButton;

    private TaskManager taskManager;
    private String delegateTag;
    private String taskId;
    /**
     * Assigned only when the task-count popup is built, so it stays null until the folder button
     * has opened a popup; dismissPopup checks for this.
     */
    private PopupWindow popupWindow;
    /**
     * Cached lookup of the observed task; it can be null when the lookup found nothing, in which
     * case refreshState tries again.
     */
    private ResourceTask task;

    private UploadCallback uploadCallback;
    private UploadSuccessCallback successCallback;

    public ProgressUploadView(Context context) {
        this(context, null);
    }

    public ProgressUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Sets the tag before the id because setTaskId triggers refreshState, which needs both values
     * to find the task; the height is fixed at 44dp.
     */
    public static @NonNull ProgressUploadView create(Context context, String tag, String taskId) {
        ProgressUploadView upLoadView = new ProgressUploadView(context);
        upLoadView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenAdapter.dpToPx(44.0F)));
        upLoadView.setDelegateTag(tag);
        upLoadView.setTaskId(taskId);
        return upLoadView;
    }

    private void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(AppResources.LayoutIds.view_progress_upload, this, true);

        progressBar = findViewById(AppResources.IdRes.pb_progress_upload);
        statusText = findViewById(AppResources.IdRes.tv_status_progress_upload);
        sizeText = findViewById(AppResources.IdRes.tv_size_progress_upload);
        retryButton = findViewById(AppResources.IdRes.iv_retry_progress_upload);
        folderButton = findViewById(AppResources.IdRes.iv_folder_progress_upload);
        closeButton = findViewById(AppResources.IdRes.iv_close_progress_upload);

        folderButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // This lookup runs inside the constructor, before setDelegateTag and setTaskId can run, so
        // it uses the fields' initial null values; refreshState repeats the lookup while task is
        // still null.
        taskManager = UploadManager.Holder.getInstance().getTaskManager();
        task = taskManager.obtainTask(delegateTag, taskId);
    }

    public void setDelegateTag(String delegateTag) {
        this.delegateTag = delegateTag;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        // Redraws straight away so the view shows the task's current state instead of the inflated
        // layout's defaults.
        this.refreshState();
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void setIUploadSuccessCall(UploadSuccessCallback callback) {
        this.successCallback = callback;
    }

    /**
     * Maps the task's state to the status text, the retry and size visibility and the progress
     * value; it does nothing if the task still cannot be found.
     */
    private void refreshState() {
        if (task == null) {
            task = taskManager.obtainTask(delegateTag, taskId);
        }
        if (task == null) {
            return;
        }
        updateFolderIcon();
        switch (task.getState()) {
            case WAIT:
                statusText.setText("正在等待上传");
                retryButton.setVisibility(GONE);
                sizeText.setVisibility(GONE);
                progressBar.setProgress(0);
                break;
            case START:
                statusText.setText("正在准备上传中...");
                retryButton.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                progressBar.setProgress(0);
                break;
            case RUNNING:
                // A running task is either uploading or in another phase, which is shown as
                // compression.
                if (task.getType() == ResourceTask.TaskType.UPLOAD) {
                    showUploading();
                } else {
                    showCompressing();
                }
                break;
            case FAIL:
                statusText.setText("上传失败");
                retryButton.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.GONE);
                progressBar.setProgress(0);
                break;
            // Only the text and the bar change here, so the retry and size views keep whatever
            // visibility the previous state left.
            case SUCCESS:
                statusText.setText("上传成功");
                progressBar.setProgress(100);
                break;
            case PUBLISHING:
                statusText.setText("正在发布中...");
                retryButton.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                progressBar.setProgress(100);
                break;
            case PUBLISH_FAIL:
                String msg = task.getFailMessage();
                // A failure message supplied by the task takes priority over the generic
                // publish-failed text.
                statusText.setText(TextUtils.isEmpty(msg) ? "发布失败" : msg);
                retryButton.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.GONE);
                progressBar.setProgress(0);
                break;
            case PUBLISH_SUCCESS:
                statusText.setText("发布成功");
                retryButton.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                progressBar.setProgress(100);
                break;
            // A published completed task leaves the display as it was; only an unpublished one is
            // shown as a failure with retry.
            case COMPLETE:
                if (!task.isPublished()) {
                    if (TextUtils.isEmpty(task.getFailMessage())) {
                        statusText.setText("上传失败");
                    } else {
                        statusText.setText(task.getFailMessage());
                    }
                    retryButton.setVisibility(View.VISIBLE);
                    sizeText.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                break;
        }
    }

    private void updateFolderIcon() {
        // With more than one task in the manager, the folder icon switches to the multiple-task
        // drawable, which matches the popup being available only then.
        if (taskManager.getTaskCount() > 1) {
            folderButton.setImageResource(AppResources.AppDrawables.ic_upload_mult);
        } else {
            folderButton.setImageResource(AppResources.AppDrawables.ic_upload_single);
        }
    }

    private void showUploading() {
        retryButton.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);
        // The counter uses getUploaded and getSize, e.g. 2 and 5 give (2/5), while the size line
        // shows the sent and total bytes through FileUtils.formatSize.
        statusText.setText(String.format("正在上传文件（%d/%d）...", task.getUploaded(), task.getSize()));
        sizeText.setText(
                String.format("%s/%s",
                        FileUtils.formatSize(task.getBytesSent()),
                        FileUtils.formatSize(task.getTotalBytes()))
        );
        progressBar.setProgress(task.getProgress());
    }

    private void showCompressing() {
        if (task == null) {
            return;
        }
        retryButton.setVisibility(View.GONE);
        statusText.setText("压缩文件中...");
        sizeText.setVisibility(View.VISIBLE);
        // In this phase getBytesSent is shown followed by a literal percent sign ("%%" in the
        // format), so 42 is shown as 42%.
        sizeText.setText(String.format("%s%%", task.getBytesSent()));
        progressBar.setProgress(task.getProgress());
    }

    private void showTaskPopup() {
        // With one task or none there is nothing to list, so tapping the folder button does
        // nothing.
        if (taskManager.getTaskCount() <= 1) {
            return;
        }
        new AnchorPopup.AnchorPopupBuilder(getContext(), folderButton)
                .setContentLayout(AppResources.LayoutIds.pop_window_upload_layout)
                .setWidth(ScreenAdapter.dpToPx(120.0F))
                .setViewCustomizer(new AnchorPopup.ViewCustomizer() {
                    @Override
                    public void customize(View view, PopupWindow window) {
                        // Keeps the window so that clearTask can dismiss the popup later.
                        popupWindow = window;
                        TextView text = view.findViewById(AppResources.IdRes.tv_arrow_text);
                        text.setText(String.format("%d个任务正在进行中", taskManager.getTaskCount()));
                    }
                })
                .build()
                .showAsDropDown();
    }

    private void showCancelDialog() {
        new AlertPopup.AlertPopupBuilder(getContext(), this)
                .setTitle("提示")
                .setMessage("确定要终止上传吗？")
                .setNegativeText("取消")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, boolean isPositive) {
                        // Only the positive button cancels; the negative button simply closes the
                        // dialog.
                        if (isPositive) {
                            clearTask();
                        }
                    }
                })
                .build()
                .show();
    }

    private void clearTask() {
        // The popup is dismissed before cancelling so it does not keep showing a task count that
        // no longer includes this task.
        dismissPopup();
        UploadManager.Holder.getInstance()
                .cancelTask(delegateTag, taskId);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void retryTask() {
        UploadManager.Holder.getInstance()
                .retryTask(delegateTag, taskId);
        // Redraws at once rather than waiting for an observer callback, so the retry button can
        // hide right away.
        refreshState();
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view can match at most one button, so each click runs
        // at most one action.
        if (v == retryButton) {
            retryTask();
        }
        if (v == closeButton) {
            showCancelDialog();
        }
        if (v == folderButton) {
            showTaskPopup();
        }
    }

    @Override
    public void onResult(RE_Result result) {
        this.refreshState();
        if (uploadCallback != null) {
            uploadCallback.onSuccess(result);
        }
        clearTask();
    }

    @Override
    public void onMessage(String msg) {
        this.refreshState();
        if (uploadCallback != null) {
            uploadCallback.onError(msg);
        }
    }

    @Override
    public void onSuccess(TaskManager taskManager) {
        // Looks the task up in the manager passed in and keeps it in a local variable that shadows
        // the field, so the cached field is not replaced here.
        ResourceTask task = taskManager.obtainTask(delegateTag, taskId);
        if (task == null) {
            return;
        }
        // The display is redrawn only for the SUCCESS state; the success callback below still
        // fires for any state.
        if (task.getState() == ResourceTask.TaskState.SUCCESS) {
            refreshState();
        }
        // Clearing the task is tied to having a success callback; without one the task stays
        // registered after success.
        if (successCallback != null) {
            successCallback.onSuccess(task.getResources());
            clearTask();
        }
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public void onFail(TaskManager taskManager) {
        refreshState();
    }

    @Override
    public void onUpdate(TaskManager taskManager) {
        refreshState();
    }

    /**
     * Receives the outcome of onResult and the messages from onMessage.
     */
    public interface UploadCallback {
        void onSuccess(RE_Result result);

        void onError(String msg);
    }

    /**
     * Receives the task's resources once onSuccess finds the task.
     */
    public interface UploadSuccessCallback {
        void onSuccess(List<M_Resource> resources);
    }
}
