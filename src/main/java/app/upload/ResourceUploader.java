/*
 * Uploads a list of resources one file at a time through UploadTaskManager and reports to an
 * UploadCallback. startUpload first fills source digests on a background task. It then either
 * resumes at currentIndex or asks ResourceUploadUtils.prepareResources for the files still to
 * send. uploadAt chains itself from each file's success callback until the pending list is
 * exhausted. Progress adds bytes of finished files to the current file's bytes, and the reported
 * position counts resources that preparation left out. state guards against re-entry, and cancel
 * or a failure stops the chain.
 */
package app.upload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import upload.chunk.FileUploadTask;
import upload.chunk.UploadTaskManager;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.concurrent.XLTask;

public class ResourceUploader {
    private long taskId;
    private UploadCallback listener;
    private List<M_Resource> resources = new ArrayList<>();
    private M_Resource currentResource;
    private int total;
    private int currentIndex;
    private List<M_Resource> pendingResources;
    /**
     * Starts at 0, which matches neither constant, so a new uploader is not uploading and
     * startUpload may run.
     */
    private int state;
    /**
     * Number of resources that prepareResources left out; it converts an index into
     * pendingResources into a position in the full list.
     */
    private int baseIndex;
    private long currentProgressBytes;
    private long currentFileSize;
    /**
     * Sum of finished files' sizes, each taken from that file's last onProgress total.
     */
    private long completedBytes;
    private long totalBytes;
    private boolean compressing;
    private boolean thumbPhase;

    public ResourceUploader(List<M_Resource> resources) {
        setResources(resources);
    }


    public ResourceUploader(List<M_Resource> resources, UploadCallback listener) {
        this(resources);
        setListener(listener);
    }


    private void finishSuccess() {
        state = STATE_FINISH;
        dispatch(UploadState.success);
    }

    private void finishFail() {
        state = STATE_FINISH;
        dispatch(UploadState.fail);
    }

    private void start() {
        state = STATE_UPLOADING;
        dispatch(UploadState.start);
    }

    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    private static final int STATE_UPLOADING = 1;
    private static final int STATE_FINISH = 3;

    /**
     *主方法
     --------------------------------------------------*/
    public void startUpload() {

        // Calls are ignored while a run is in progress; after a finish or cancel, a new call
        // restarts or resumes.
        if (state == STATE_UPLOADING) {
            return;
        }

        start();

        // An empty list reports start and then success without any background work.
        if (total == 0) {
            finishSuccess();
            return;
        }

        new XLTask<List<M_Resource>>() {

            @Override
            protected List<M_Resource> doInBackground() {
                ResourceUploadUtils.fillSourceMd5(resources);
                return resources;
            }

            @Override
            protected void onSuccess(List<M_Resource> list) {
                // cancel may have run during the background step, so each later callback checks
                // state and does nothing once finished.
                if (state != STATE_UPLOADING) {
                    return;
                }
                //断点续传
                if (currentIndex > 0) {
                    uploadAt(currentIndex);
                    return;
                }

                ResourceUploadUtils.prepareResources(resources, new ResourceUploadUtils.PreparedCallback() {

                    @Override
                    public void onPrepared(List<M_Resource> list) {
                        if (state != STATE_UPLOADING) {
                            return;
                        }

                        pendingResources = list;


                        if (CollectionUtil2.isEmpty(pendingResources)) {
                            finishSuccess();
                            return;
                        }

                        totalBytes = FileTypes.totalFileSize(pendingResources);
                        currentProgressBytes = 0;
                        completedBytes = 0;
                        // Example: total 5 with 3 pending gives baseIndex 2, so the first pending
                        // file is reported as 3 of 5.
                        baseIndex = total - pendingResources.size();
                        uploadAt(0);
                    }
                });
            }
        }.executeDefault();

    }

    public void cancel() {
        state = STATE_FINISH;
        // Dropping the listener silences any callback that still arrives from the removed task.
        listener = null;

        if (currentResource != null) {
            UploadTaskManager.getInstance().removeTask(taskId, currentResource.getPath());
        }
    }

    public void setResources(List<M_Resource> resources) {
        this.resources.clear();
        if (resources != null) {
            this.resources.addAll(resources);
            this.total = this.resources.size();
        } else {
            this.total = 0;
        }
        this.currentIndex = 0;
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }


    public int getState() {
        return state;
    }

    private void dispatchAlert(String msg) {
        dispatch(UploadState.alert, 0, msg);
    }

    private void dispatchProgress(float progress) {
        dispatch(UploadState.progress, progress, null);
    }

    private void dispatch(UploadState state) {
        dispatch(state, 0, null);
    }

    /**
     * 总进度 = 已经完成的字节 + 当前文件进度字节
     --------------------------------------------------*/
    private void dispatch(UploadState state, float progress, String alert) {
        //分发进度
        if (listener == null) {
            return;
        }
        long uploadingBytes = 0;
        if (state == UploadState.progress) {
            uploadingBytes = completedBytes + currentProgressBytes;

            // Capped at totalBytes, which onSizeChanged may recompute during an upload.
            if (uploadingBytes > totalBytes) {
                uploadingBytes = totalBytes;
            }

            // With thumbPhase set, progress p maps into the upper half, so 0.4 becomes 0.7; the
            // result is then clamped to [0, 1].
            if(thumbPhase){
                progress=0.5f+progress*0.5f;
            }

            if(progress>1){
                progress=1;
            }else if(progress<0){
                progress=0;
            }
        }

        switch (state) {

            case start:
                listener.onUploadStart();
                break;

            case progress:
                listener.onProgress(progress, currentIndex + baseIndex + 1, total, compressing, uploadingBytes, totalBytes);
                break;

            case success:
                listener.onSuccess(resources);
                break;

            case fail:
                listener.onFail();
                break;

            case alert:
                if (!TextUtils.isEmpty(alert)) {
                    listener.onAlert(alert);
                }
                break;
        }
    }

    private void uploadAt(int index) {
        //上传完毕？
        if (baseIndex + index >= total) {
            ResourceUploadUtils.copyFileKeys(resources, pendingResources);
            finishSuccess();
            return;
        }
        // Per-file flags are reset so each file starts outside the thumbnail phase and not
        // compressing.
        thumbPhase=false;
        compressing=false;
        currentIndex = index;
        currentResource = pendingResources.get(index);
        taskId = UploadTaskManager.getInstance().addTask(currentResource, new FileUploadTask.UploadListener() {

            @Override
            public void onProgress(float progress, long uploaded, long total, boolean compressing) {
                currentProgressBytes = uploaded;
                currentFileSize = total;
                ResourceUploader.this.compressing = compressing;
                dispatchProgress(progress);

            }

            @Override
            public void onFail() {
                // One failed file ends the whole run; currentIndex keeps the failed position, so
                // the next startUpload resumes there.
                finishFail();
            }

            @Override
            public void onSuccess(M_Resource resource) {
                // Adds the size from this file's last onProgress; if none arrived, the previous
                // file's size is added again.
                completedBytes += currentFileSize;

                currentResource.setFileKey(resource.getFileKey());
                uploadAt(++currentIndex);
            }

            @Override
            public void onAlert(String msg) {

                dispatchAlert(msg);
            }

            @Override
            public void onSizeChanged(long thumbFileSize) {

                currentResource.setLocalThumbFileSize(thumbFileSize);
                // The total is recomputed over all pending resources so the progress denominator
                // includes the new thumbnail size.
                totalBytes = FileTypes.totalFileSize(pendingResources);
            }
        });
    }



    private enum UploadState {
        start,
        progress,
        success,
        fail,
        alert
    }


}
