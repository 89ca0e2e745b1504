/*
 * Receives ResourceUploader events; index is the 1-based position in the full list, and the byte
 * counts span all pending files.
 */
package app.upload;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;

public interface UploadCallback {
    void onUploadStart();

    void onProgress(float progress, int index, int total, boolean compressing, long uploadedBytes, long totalBytes);

    void onSuccess(List<M_Resource> list);

    void onFail();

    void onAlert(String msg);
}
