/*
 * Queue subclass that creates thumbnails two at a time. Every branch of process calls
 * onTaskFinished once its work is done or skipped, so the slot count stays balanced. Thumbnails
 * already on disk are only passed to cacheFileMd5.
 */
package video.compress;

import android.text.TextUtils;

import java.io.File;

import app.upload.ResourceUploadUtils;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class ThumbLoader extends PendingQueue {

    public ThumbLoader() {
        super(2);
    }

    @Override
    public void process(final String path) {
        if (TextUtils.isEmpty(path)) {
            onTaskFinished();
            return;
        }

        final String thumbPath = ThumbCache.getThumbPath(path);
        File thumbFile = new File(thumbPath);
        if (thumbFile.exists()) {
            ResourceUploadUtils.getInstance().cacheFileMd5(thumbFile);
            onTaskFinished();
            return;
        }


        // Compression runs on the shared executor, so the slot is released from that thread after
        // the image is written.
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File thumbFile = BitmapUtils.compressImage(path, thumbPath);
                onTaskFinished();
                ResourceUploadUtils.getInstance().cacheFileMd5(thumbFile);
            }
        });
    }
}
