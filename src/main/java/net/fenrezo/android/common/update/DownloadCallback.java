/*
 * Shows the update download's progress and result on the update screen's views, which it reaches
 * through the activity's package-private fields. A downloaded file that is present and non-empty
 * goes to VerifyTask for checksum checking. A missing or empty body is treated as a failure and
 * takes the same error path, which puts the screen into a state where the user can retry.
 */
package net.fenrezo.android.common.update;

import android.view.View;

import app.file.FileUtils;
import net.fenrezo.android.common.tools.StorageErrorHelper;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.Response;
import net.fenrezo.android.core.http.callback.RequestProgressCallback;

import java.io.File;

class DownloadCallback implements RequestProgressCallback<File> {
    final XLAppUpdateActivity activity;

    DownloadCallback(XLAppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ApiCall<File> call, Response<File> response) {
        File file = response.body();
        // A zero-length file counts as a failure, so an empty response never reaches the checksum
        // step or the installer.
        if (file == null || file.length() == 0) {
            onError(call, null);
        } else {
            new VerifyTask(this, file, call).executeDefault();
        }
    }

    @Override
    public void onError(ApiCall<File> call, Throwable error) {
        // Clearing downloading makes the cancel button start a new download, which is what its
        // retry label relies on.
        activity.downloading = false;
        activity.closeView.setVisibility(View.VISIBLE);
        activity.cancelView.setText("重试");
        activity.fileSizeView.setText(StorageErrorHelper.getErrorMessage(call, error, "下载失败，是否重试？"));
        activity.progressView.setText("");
        activity.progressBar.setProgress(0);
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        // The percentage is computed in long arithmetic before the int cast, so 512 of 2048 bytes
        // gives 25. An unknown length of zero or less shows 0.
        int progress = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;

        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        activity.progressBar.setProgress(progress);
        activity.progressView.setText(String.format("%d%%", progress));

        activity.fileSizeView.setText(String.format("%s / %s",
                FileUtils.formatSize(bytesRead), FileUtils.formatSize(contentLength)));
    }
}
