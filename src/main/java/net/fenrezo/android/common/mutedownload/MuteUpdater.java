/*
 * Downloads an APK in the background over Wi-Fi only, records where it was saved, and later checks
 * or opens that file. Files and storage records share one key built by buildFileName from package
 * name and version. download cancels the calls it tracks, clears the old record, and starts a new
 * call that it keeps in downloadTasks. The response callback removes that task and stores the file
 * path. If an md5 was given, it then hashes the file on an executor and removes both the record
 * and the file on a mismatch. isApkValid and install find the file only after such a response has
 * stored the path.
 */
package net.fenrezo.android.common.mutedownload;

import android.content.Context;
import android.text.TextUtils;

import app.security.crypto.HexDigestUtils;
import i.a.a.b.storage.StorageHelper;
import app.util.AppContext;
import app.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.Response;
import net.fenrezo.android.core.http.callback.RequestCallback;

/**
 * desc: 安装包静默更新下载器
 */
public class MuteUpdater {

    /**
     * Folder named "muteupdate" under the cache directory; each APK is written here as
     * "<package>_<version>.apk".
     */
    private final String updateDir;
    /**
     * In-flight calls keyed by file name; entries are removed by onResponse and clearCache, while
     * cancelPendingTasks only cancels them.
     */
    private final HashMap<String, ApiCall> downloadTasks;

    public MuteUpdater() {
        downloadTasks = new HashMap<>(2);
        updateDir = FileCacheUtils.getDirPath(FileType.Cache) + File.separator + "muteupdate";
    }

    /**
     * The class holder creates the singleton on the first getInstance call, through class
     * initialisation.
     */
    private static class InstanceHolder {
        public static MuteUpdater INSTANCE = new MuteUpdater();
    }

    public static MuteUpdater getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the call so download can track it and later cancel it.
     */
    private ApiCall startDownload(String url, final String md5, String filePath, final String fileName) {
        return ApiClient.getInstance().downloadFile(url, filePath, true, new RequestCallback<File>() {
            @Override
            public void onResponse(ApiCall<File> call, Response<File> response) {
                File file = response.body();
                // Drops the finished call from tracking before the path is recorded.
                downloadTasks.remove(fileName);

                // 记录下载好的安装包路径
                StorageHelper.putString(FileType.Cache, fileName, file.getPath());

                // 校验下载的内容
                if (!TextUtils.isEmpty(md5)) {
                    // The hash check runs on the executor, so the path is already stored and a
                    // racing isApkValid may see the file before verification deletes it.
                    verifyFile(file, md5, fileName);
                }
            }
            // On failure nothing is stored; download already cleared the old record, so isApkValid
            // and install return false for this version.
            @Override
            public void onError(ApiCall<File> call, Throwable t) {
            }
        });
    }

    /**
     * 该安装包是否有效可安装
     * @param packageName   模块的包名
     * @param version       模块的版本号
     * @param md5           模块的md5用于校验
     * @return true 有效可安装 false 无效或没有找到
     */
    public static boolean isApkValid(String packageName, String version, String md5) {
        // For example, package "com.demo" and version "2.1" give the key "com.demo_2.1.apk".
        String fileName = buildFileName(packageName, version);

        String filePath = StorageHelper.getString(FileType.Cache, fileName);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        // A recorded path whose file is gone or empty counts as not installable.
        if (!file.exists() || file.length() == 0) {
            return false;
        }

        // Without an expected md5, any non-empty file is accepted.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }

        String calMd5= HexDigestUtils.fileDigest(file);
        boolean valid = CollectionUtil2.verifyHash(calMd5, md5);
        if (!valid) {
            // Only the file is deleted here; its storage record stays, and the exists check above
            // rejects it on later calls.
            file.delete();
        }

        return valid;
    }

    private static String buildFileName(String packageName, String version) {
        return String.format("%s_%s.apk", packageName, version);
    }

    private void clearCache(final String fileName) {
        // 清除持久化存储的安装包缓存记录
        StorageHelper.remove(FileType.Cache, fileName);
        // Also forgets any tracked call for this name, so the new call put by download replaces
        // it.
        downloadTasks.remove(fileName);
    }

    /**
     * 静默下载安装包（仅WiFi网络条件下触发下载，否则忽略）
     */
    public void download(String url, String md5, String packageName, String version) {
        // 非WiFi则直接返回
        if (!CommonUtils.isWifiConnected(AppContext.getApplication())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String fileName = buildFileName(packageName, version);
        final String filePath = String.format("%s/%s", updateDir, fileName);

        // 取消掉所有其他的下载任务
        cancelPendingTasks();
        // The target folder must exist before downloadFile writes into it.
        FileCacheUtils.ensureDir(updateDir);

        // 清除原有的安装包缓存
        clearCache(fileName);

        ApiCall apiCall = startDownload(url, md5, filePath, fileName);
        // Tracked after starting, so a later download or the Wi-Fi receiver can cancel it.
        downloadTasks.put(fileName, apiCall);
    }

    /**
     * Package-private so WifiConnectionChangedReceiver can stop downloads when Wi-Fi drops.
     */
    void cancelPendingTasks() {
        if (CollectionUtil2.isEmpty(downloadTasks)) {
            return;
        }

        Iterator<Map.Entry<String, ApiCall>> iterator = downloadTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ApiCall> item = iterator.next();
            ApiCall task = item.getValue();
            // Calls that are null or already canceled are skipped, so cancelling twice is
            // harmless.
            if (task != null && !task.isCanceled()) {
                task.cancel();
            }
        }
    }

    private void verifyFile(final File file, final String md5, final String fileName) {
        if (file != null && file.exists()) {
            XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The digest is computed off the callback thread.
                    String calMd5 = HexDigestUtils.fileDigest(file);
                    // 校验通过
                    if (CollectionUtil2.verifyHash(calMd5, md5)) {
                        return;
                    }
                    // 校验未通过，删除安装包和缓存
                    clearCache(fileName);
                    file.delete();
                }
            });
        }
    }

    /**
     * 根据模块名（包名+版本号）找到安装包并尝试安装
     * @param packageName 包名
     * @param version 版本号
     */
    public boolean install(Context context, String packageName, String version) {
        // Unlike isApkValid, this neither hashes nor checks that the file exists; a stored path is
        // enough to return true and hand the file to FileOpener.
        String fileName = buildFileName(packageName, version);

        String filePath = StorageHelper.getString(FileType.Cache, fileName);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        FileOpener.open(context, new File(filePath));
        return true;
    }
}
