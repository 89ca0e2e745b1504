/*
 * Classifies failed API or download calls as out-of-storage and supplies the matching message.
 * isStorageFull first looks for a cause carrying ENOSPC, and otherwise measures free space near
 * the download target or the cache directory against a 30 MiB limit. getErrorMessage uses that
 * check to choose between the fixed message and the caller's default.
 */
package net.fenrezo.android.common.tools;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.file.FileUtils;
import app.util.Log2;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.DownloadCall;
import net.fenrezo.android.core.http.RE_Result;

public class StorageErrorHelper {

    /**
     * 30 × 2^20 = 31,457,280 bytes.
     */
    private static final int MIN_FREE_SPACE_BYTES = 30 * (1 << 20);

    /**
     * True only for a non-null, successful result that is also an instance of kClass.
     */
    public static boolean isSuccessfulInstance(RE_Result result, Class<? extends RE_Result> kClass) {
        return result != null && result.isSuccess() && kClass.isInstance(result);
    }

    public static String getErrorMessage(ApiCall call, Throwable throwable, String defaultMessage) {
        if (isStorageFull(call, throwable)) {
            return DISK_FULL_MESSAGE;
        }
        return defaultMessage;
    }

    /**
     * Only IOException is treated as a possible storage failure; any other throwable gives false
     * immediately.
     */
    public static boolean isStorageFull(ApiCall call, Throwable throwable) {
        if (!(throwable instanceof IOException)) {
            return false;
        }
        // On API 21 and later, an ErrnoException cause with ENOSPC settles the question without
        // any disk query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && throwable.getCause() instanceof ErrnoException
                && ((ErrnoException) throwable.getCause()).errno == OsConstants.ENOSPC) {
            return true;
        }
        // The download's parent directory is measured when it exists; otherwise the parent of the
        // cache directory is used.
        String path = null;
        try {
            if (call instanceof DownloadCall) {
                String downloadPath = ((DownloadCall) call).getFilePath();
                if (!TextUtils.isEmpty(downloadPath)) {
                    File parent = new File(downloadPath).getParentFile();
                    if (parent.exists()) {
                        path = parent.getAbsolutePath();
                    }
                }
            }
            if (TextUtils.isEmpty(path)) {
                String cacheDir = FileCacheUtils.getDirPath(FileType.Cache);
                path = new File(cacheDir).getParentFile().getAbsolutePath();
            }

            long availableSpace = FileUtils.getAvailableSpace(path);
            return availableSpace < MIN_FREE_SPACE_BYTES;
        } catch (Throwable e) {
            Log2.info(e);
        }
        return false;
    }

    public static final String DISK_FULL_MESSAGE = "磁盘空间不足，请清理后再重试";
}
