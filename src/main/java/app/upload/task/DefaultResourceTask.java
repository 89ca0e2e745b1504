/*
 * Tracks one upload job: its resources are handed to a ResourceUploader, whose callbacks
 * (onUploadStart, onProgress, onSuccess, onFail) update the state, counters and byte figures read
 * by the getters and passed on to the TaskListener. setResources must run before the first start,
 * because the uploader is built once from the merged pending list. After an upload succeeds, the
 * file keys the uploader returns are copied onto the pending resources. When a PublishCallFactory
 * is set, a publish request is then enqueued, and its outcome sets the final state and the stored
 * result.
 */
package app.upload.task;

import android.text.TextUtils;

import app.upload.ResourceUploader;
import app.upload.UploadCallback;
import app.upload.task.api.PublishCallFactory;
import app.upload.task.api.ResourceTask;
import app.upload.task.api.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.ValueCallback;

public class DefaultResourceTask implements ResourceTask, UploadCallback {

    protected String taskId;
    protected ResourceUploader worker;
    protected String sourcePath;
    /**
     * Starts at WAIT and is moved forward by the uploader callbacks and the publish callback; only
     * reset moves it back to WAIT.
     */
    TaskState state = TaskState.WAIT;
    protected List<M_Resource> resources;
    protected List<M_Resource> extraResources;
    protected Object tag;
    protected boolean compress;//是否正在压缩
    protected int progress;//上传完成/资源总数
    /**
     * Items reported done by the last progress callback; total is first taken from the merged
     * resource list, then overwritten by each progress report.
     */
    protected int uploaded;
    protected int total;
    protected long bytesSent;
    protected long totalBytes;
    protected boolean published;
    protected UploadManager.TaskListener listener;
    private PublishCallFactory publishFactory;
    HashMap<String, Object> extraParams;
    List<M_Resource> pendingResources;
    /**
     * True only after the publish request succeeds; isPublished returns this field, not published.
     */
    private boolean publishOk;
    private RE_Result publishResult;
    private String successMessage;
    /**
     * Starts as the builder's message and is replaced by a non-empty error text from the publish
     * call.
     */
    private String failMessage;

    public DefaultResourceTask(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void onUploadStart() {
        state = TaskState.START;
        if (listener != null) {
            listener.onUpdate(this);
        }
    }

    /**
     * Ignored while an upload is in progress. The uploader is created only when none exists, so a
     * resource list set after the first start is not picked up until reset discards the old
     * uploader.
     */
    @Override
    public void start(String path) {
        if (worker != null && worker.isUploading()) {
            //已经在上传了
            return;
        }
        sourcePath = path;
        if (worker == null) {
            worker = new ResourceUploader(pendingResources, this);
        }
        published = false;
        state = TaskState.START;
        worker.startUpload();
        if (listener != null) {
            listener.onUpdate(this);
        }
    }

    @Override
    public void onFail() {
        state = TaskState.FAIL;
        if (listener != null) {
            listener.onFail(this);
        }
    }

    @Override
    public void complete() {
        state = TaskState.COMPLETE;
    }


    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    /**
     * Counts the merged list, so extra resources are included; returns 0 when none were set.
     */
    @Override
    public int getSize() {
        if (CollectionUtil2.isEmpty(pendingResources)) {
            return 0;
        }
        return pendingResources.size();
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public RE_Result getResult() {
        return publishResult;
    }

    @Override
    public TaskState getState() {
        return state;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public TaskType getType() {
        return compress ? TaskType.COMPRESS : TaskType.UPLOAD;
    }

    @Override
    public List<M_Resource> getExtraResources() {
        return extraResources;
    }


    @Override
    public boolean isRunning() {
        return worker != null && worker.isUploading();
    }

    @Override
    public boolean isPublished() {
        return publishOk;
    }

    @Override
    public int getUploaded() {
        return uploaded;
    }

    public List<M_Resource> getPendingResources() {
        return pendingResources;
    }

    /**
     * Shows the error toast only after complete() has set COMPLETE and a fail message exists; in
     * any other state, PUBLISH_FAIL included, it does nothing.
     */
    public void showFailMessage() {
        if (state != TaskState.COMPLETE) {
            return;
        }
        if (TextUtils.isEmpty(failMessage)) {
            return;
        }
        ToastUtils.showError(failMessage);
    }

    public void showSuccessMessage() {
        if (state != TaskState.COMPLETE) {
            return;
        }
        if (TextUtils.isEmpty(successMessage)) {
            return;
        }
        ToastUtils.showSuccess(successMessage);
    }

    /**
     * Cancels and discards the uploader, so the next start builds a fresh one from the current
     * pending list; counters, messages and publish results stay as they are.
     */
    @Override
    public void reset() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
        state = TaskState.WAIT;
    }

    /**
     * Cancels only a running upload and keeps the uploader object, unlike reset; the state is not
     * changed here.
     */
    @Override
    public void stop() {
        if (worker == null) {
            return;
        }
        if (!worker.isUploading()) {
            return;
        }
        worker.cancel();
    }


    @Override
    public void onAlert(String msg) {
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public long getBytesSent() {
        return bytesSent;
    }

    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    public void setPublishFactory(PublishCallFactory publishFactory) {
        this.publishFactory = publishFactory;
    }

    @Override
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public String getFailMessage() {
        return failMessage;
    }

    public void setExtraParams(HashMap<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Builds pendingResources as a new list holding the resources and then the extras, sharing the
     * same item objects. For example, two resources and one extra give a list of three and total =
     * 3. When both inputs are null or empty, pendingResources and total keep their previous
     * values.
     */
    @Override
    public void setResources(List<M_Resource> resources, List<M_Resource> extra) {
        this.resources = resources;
        this.extraResources = extra;
        boolean hasResource = !CollectionUtil2.isEmpty(resources);
        boolean hasExtra = !CollectionUtil2.isEmpty(extraResources);
        if (hasResource || hasExtra) {
            List<M_Resource> pendingList = hasResource ? new ArrayList<>(this.resources) : null;
            if (hasExtra) {
                if (pendingList == null) {
                    pendingList = new ArrayList<>(this.extraResources);
                } else {
                    pendingList.addAll(this.extraResources);
                }
            }
            pendingResources = pendingList;
            total = pendingList.size();
        }
    }

    @Override
    public List<M_Resource> getResources() {
        return resources;
    }

    @Override
    public void setListener(UploadManager.TaskListener listener) {
        this.listener = listener;
    }

    /**
     * The formula treats current as counting from 1 and progress as the fraction of the current
     * item. For example, current 2, progress 0.5 and total 4 give (2 + 0.5 - 1) / 4 * 100 = 37.5,
     * truncated to 37. While compressing, the byte figures switch to a scale of 100 with bytesSent
     * = progress * 200, so 0.3 gives 60.
     */
    @Override
    public void onProgress(float progress, int current, int total, boolean compressing, long bytesSent, long totalBytes) {
        state = TaskState.RUNNING;
        this.uploaded = current;
        this.total = total;
        this.compress = compressing;
        if (compressing) {
            this.totalBytes = 100;
            this.bytesSent = (int) (progress * 100 * 2);
        } else {
            this.totalBytes = totalBytes;
            this.bytesSent = bytesSent;
        }
        this.progress = (int) ((current + progress - 1) / this.total * 100);
        if (listener != null) {
            listener.onUpdate(this);
        }
    }


    /**
     * pendingResources holds the same objects as resources and extraResources, so copying each
     * returned file key onto the pending item with the same non-empty path also updates the lists
     * later passed to the publish factory. The listener receives onSuccess before publishing
     * begins; without a factory, the task stays at SUCCESS.
     */
    @Override
    public void onSuccess(List<M_Resource> results) {
        state = TaskState.SUCCESS;
        published = true;
        //更新结果信息
        if (!CollectionUtil2.isEmpty(pendingResources) && !CollectionUtil2.isEmpty(results)) {
            for (M_Resource result : pendingResources) {
                for (M_Resource resource : results) {
                    if (!TextUtils.isEmpty(result.getPath())) {
                        if (TextUtils.equals(result.getPath(), resource.getPath())) {
                            result.setFileKey(resource.getFileKey());
                            break;
                        }
                    }
                }
            }
        }
        if (this.listener != null) {
            this.listener.onSuccess(this);
        }
        if (publishFactory != null) {
            publish(publishFactory.createPublishCall(extraParams, resources, extraResources));
        }
    }

    /**
     * Moves to PUBLISHING and notifies the listener before enqueueing. The callback then sets
     * PUBLISH_SUCCESS and stores the result, or sets PUBLISH_FAIL and keeps the builder's fail
     * message unless the error text is non-empty.
     */
    private <E extends RE_Result> void publish(ApiCall<E> call) {
        state = TaskState.PUBLISHING;
        if (listener != null) {
            listener.onUpdate(this);
        }
        call.enqueue(new ValueCallback<E>() {
            @Override
            public void onSuccess(E result) {
                publishOk = true;
                state = TaskState.PUBLISH_SUCCESS;
                publishResult = result;
                if (listener != null) {
                    listener.onPublishSuccess(DefaultResourceTask.this);
                }
                showSuccessMessage();
            }

            @Override
            public void onError(String msg) {
                publishOk = false;
                state = TaskState.PUBLISH_FAIL;
                if (!TextUtils.isEmpty(msg)) {
                    failMessage = msg;
                }
                if (listener != null) {
                    listener.onPublishFail(DefaultResourceTask.this);
                }
                showFailMessage();
            }
        });
    }

}
