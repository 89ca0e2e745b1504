/*
 * Uploads local files one at a time and reports each file's status to a single DownloadCallback,
 * keyed by the file's url string. enqueue appends to a first-in-first-out list and starts work
 * only when nothing is current. The uploader's onSuccess and onFail callbacks then call
 * uploadNext, which takes the next entry, so files go up in the order they were queued. The
 * current entry is shared between uploadNext and the callbacks, and onProgress drops repeat
 * reports by comparing them with the last url and percent it sent.
 */
package net.fenrezo.android.extension.aiclass;

import app.upload.ResourceUploader;
import app.upload.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * 上传管理
 */
public class ResourceDownloadQueue implements UploadCallback {
    /**
     * State codes sent as the state argument of onStatusChanged: queued on enqueue, uploading on
     * progress, finished on success and failed on failure.
     */
    private static final int STATE_QUEUED = 0;
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_FAILED = 3;

    private LinkedList<QueuedResource> pending;

    /**
     * The entry being uploaded; null means idle, and that is what lets enqueue start a new upload.
     */
    private QueuedResource current;
    private DownloadCallback callback;
    private ResourceUploader uploader;

    private String currentUrl;
    private int lastPercent;

    public ResourceDownloadQueue(DownloadCallback callback) {
        this.callback = callback;

        pending = new LinkedList<>();
        // The uploader reports back to this object through the UploadCallback methods below.
        uploader = new ResourceUploader(null, this);
    }

    public void enqueue(String url, String path) {
        pending.add(new QueuedResource(url, path));
        callback.onStatusChanged(url, STATE_QUEUED, 0, null, null, 0);

        // While an upload is running, the new entry waits; the success or failure callback picks
        // it up later.
        if (current != null) return;
        uploadNext();
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onFail() {
        // Reports failure for the entry that was current, then moves on, so one failed file does
        // not hold up the rest.
        callback.onStatusChanged(current.url, STATE_FAILED, 0, null, null, 0);
        uploadNext();
    }

    public void uploadNext() {
        // Cleared first so that an empty queue leaves the manager idle and the next enqueue
        // restarts it.
        current = null;
        if (pending.isEmpty()) return;

        current = pending.removeFirst();

        // Each upload carries a single resource built from the stored file path.
        M_Resource res = new M_Resource();
        res.setPath(new File(current.path));

        List<M_Resource> resources = new ArrayList<>(1);
        resources.add(res);

        uploader.setResources(resources);
        uploader.startUpload();
    }

    @Override
    public void onProgress(float progress, int from, int to, boolean needToast, long speed, long remainTime) {
        // Progress arrives as a fraction, so 0.456 becomes 45.
        int currentPercent = (int) (100 * progress);
        // Reports only when the url changes or the whole percent moves; 0.451 and then 0.458 both
        // give 45 and produce one report.
        if (!CollectionUtil2.isEqual(current.url, currentUrl)
                || currentPercent != lastPercent) {

            currentUrl = current.url;
            lastPercent = currentPercent;

            callback.onStatusChanged(currentUrl, STATE_UPLOADING, lastPercent, null, null, 0);
        }
    }

    @Override
    public void onSuccess(List<M_Resource> resources) {
        // Reads only the first returned resource, matching the single resource passed in
        // uploadNext.
        M_Resource result = resources.get(0);
        callback.onStatusChanged(current.url, STATE_FINISHED, 100,
                result.getFileKey(), result.getDecodedFileName(),
                FileSizes.toLong(result.getFileSize()));

        uploadNext();
    }

    @Override
    public void onAlert(String msg) {
        ToastUtils.show(msg);
    }

    public static class QueuedResource {
        String url;
        String path;

        public QueuedResource(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    public interface DownloadCallback {
        void onStatusChanged(String url, int state, int percent,
                             String fileKey, String fileTitle, long fileByteSize);
    }
}
