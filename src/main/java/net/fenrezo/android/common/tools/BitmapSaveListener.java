/*
 * Permission callback for saving a bitmap: when storage access is granted it runs a BitmapSaveTask
 * on XLExecutor.DEFAULT_EXECUTOR, and when it is denied nothing happens, so the caller's
 * SaveCallback is never invoked. Its fields are package-visible so the task can read them.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;

import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.core.concurrent.XLExecutor;

final class BitmapSaveListener implements PermissionRequester.PermissionCallback {

    final Context context;
    final Bitmap bitmap;
    final boolean notify;
    final MediaSaveUtils.SaveCallback callback;

    BitmapSaveListener(Context context, Bitmap bitmap, boolean notify, MediaSaveUtils.SaveCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean isGranted) {
        if (isGranted) {
            XLExecutor.DEFAULT_EXECUTOR.execute(new BitmapSaveTask(this));
        }
    }
}
