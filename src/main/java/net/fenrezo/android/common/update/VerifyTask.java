/*
 * Checks a downloaded update file off the main thread; if it passes, the task opens the file and
 * closes the update screen. The expected checksum is the activity's fileMd5, and when that is
 * empty the file is accepted without a check. A mismatch, or an error in the task, goes to
 * DownloadCallback.onError, which puts the screen back into its retry state.
 */
package net.fenrezo.android.common.update;

import android.text.TextUtils;

import app.security.crypto.HexDigestUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.ApiCall;

import java.io.File;

class VerifyTask extends XLTask<Boolean> {
    final DownloadCallback callback;
    final File file;
    final ApiCall call;

    VerifyTask(DownloadCallback callback, File file, ApiCall call) {
        super();
        this.callback = callback;
        this.file = file;
        this.call = call;
    }

    @Override
    protected Boolean doInBackground() {
        if (TextUtils.isEmpty(callback.activity.fileMd5)) {
            return true;
        } else {
            return CollectionUtil2.isEqual(HexDigestUtils.fileDigest(file), callback.activity.fileMd5);
        }
    }

    @Override
    protected void onSuccess(Boolean result) {
        if (!result) {
            onError(null);
            return;
        }
        FileOpener.open(callback.activity, file);
        callback.activity.finishUpdate();
    }

    @Override
    protected void onError(Throwable e) {
        callback.onError(call, null);
    }
}
