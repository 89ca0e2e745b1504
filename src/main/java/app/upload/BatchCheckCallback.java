/*
 * Relays the server's batch-existence answer for an Md5Task's hashes to
 * ResourceUploadUtils.filterExistingResources, passing along the task's resources and callback.
 */
package app.upload;

import android.util.SparseArray;

import net.fenrezo.android.common.upload.model.RE_BatchCheckExist;
import net.fenrezo.android.core.http.callback.ValueCallback;

class BatchCheckCallback implements ValueCallback<RE_BatchCheckExist> {
    final Md5Task task;
    final SparseArray md5Array;

    BatchCheckCallback(Md5Task task, SparseArray md5Array) {
        this.task = task;
        this.md5Array = md5Array;
    }

    @Override
    public void onSuccess(RE_BatchCheckExist result) {
        ResourceUploadUtils.filterExistingResources(task.resources, md5Array, result, task.callback);
    }

    @Override
    public void onError(String error) {
        // A failed check passes null, so every hashed resource is returned as still needing
        // upload.
        ResourceUploadUtils.filterExistingResources(task.resources, md5Array, null, task.callback);
    }
}
