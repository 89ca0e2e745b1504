/*
 * Copies the listener's file into the public Movies directory and reports to the callback the
 * original input path on success or an empty string on failure, not the destination path.
 */
package net.fenrezo.android.common.tools;

import android.os.Environment;

class FileCopyTask implements Runnable {

    final FileCopyListener listener;

    FileCopyTask(FileCopyListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FileCopyListener l = listener;
        boolean result = MediaSaveUtils.copyFileToPublicDirectory(l.context, l.path, Environment.DIRECTORY_MOVIES);
        MediaSaveUtils.SaveCallback callback = l.callback;
        if (callback != null) {
            callback.onResult(result ? l.path : "");
        }
    }
}
