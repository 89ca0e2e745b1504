/*
 * Permission callback for copying a file: when storage access is granted it runs a FileCopyTask on
 * XLExecutor.DEFAULT_EXECUTOR; when it is denied nothing runs and the SaveCallback is never
 * invoked.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;

import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.core.concurrent.XLExecutor;

final class FileCopyListener implements PermissionRequester.PermissionCallback {
    final Context context;
    final String path;
    final MediaSaveUtils.SaveCallback callback;

    FileCopyListener(Context context, String path, MediaSaveUtils.SaveCallback callback) {
        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean isGranted) {
        if (isGranted) {
            XLExecutor.DEFAULT_EXECUTOR.execute(new FileCopyTask(this));
        }
    }
}
