/*
 * Reacts to DownloadManager broadcasts: when a download finishes or its notification is tapped, it
 * looks the download up by id and, if the status is successful, posts an app notification carrying
 * the downloaded file's local path.
 */
package net.fenrezo.android.extension.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.notify.NotificationUtils;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // 0 is used when the broadcast carries no download id.
        long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            handleDownloadComplete(context, downloadId);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {// 用户在下载管理器里点击了通知
            // One notification tap can cover several downloads; each listed id is checked, and the
            // single id extra is used only when the list is missing or empty.
            long[] clickedIds = extras.getLongArray(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            if (clickedIds != null && clickedIds.length > 0) {
                for (long clickedId : clickedIds) {
                    handleDownloadComplete(context, clickedId);
                }
            } else {
                handleDownloadComplete(context, downloadId);
            }
        }
    }

    /**
     * Downloads that are still running, have failed or are no longer listed produce no
     * notification; the cursor is closed in every case.
     */
    private void handleDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                // 判断是否下载成功
                int status = c.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String filePath = getLocalPath(c);
                    NotificationUtils.notifyDownloadComplete(context, filePath);
                }
            }
            c.close();
        }
    }

    private String getLocalPath(Cursor c) {
        String filePath;
        // From Android N the local URI column is read and reduced to its path, giving null when
        // the column is null; older versions read the local filename column directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            filePath = fileUri != null ? Uri.parse(fileUri).getPath() : null;
        } else {//Android 6.0-
            int fileNameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            filePath = c.getString(fileNameIndex);
        }
        return filePath;
    }
}
