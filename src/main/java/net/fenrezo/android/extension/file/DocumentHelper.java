/*
 * Decides how a document reference is opened. findLocalFile returns either a non-empty file at the
 * given path or a non-empty cached copy named from the URL's digest and extension. openDocument
 * hands such a file to a PathCallback at once; otherwise it asks before using mobile data.
 * isSupportedType checks the file's type code against a fixed list, which the preview layout uses
 * to choose between in-app preview and openExternally.
 */
package net.fenrezo.android.extension.file;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.preview.PreviewBuilder;
import app.security.crypto.HexDigestUtils;
import app.file.FileTypeUtils;

import java.io.File;

import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class DocumentHelper {

    /**
     * 支持预览的文件类型
     */
    private static String[] supportedTypes = new String[]{"3",
            "2",
            "7",
            "3303",
            "3302"};

    public static void openDocument(Activity from, View button, String url, String path, PathCallback pathCallback,
                                    final ContinueCallback continueCallback) {
        // A local hit skips both the network check and continueCallback. The callback receives the
        // resolved path, which may be the cache path rather than the one passed in.
        String localPath = findLocalFile(url, path);
        if (!TextUtils.isEmpty(localPath)) {
            pathCallback.onPathReady(localPath, button);
            return;
        }

        // Without an Activity no prompt can be shown, so neither callback runs.
        if (from == null) {
            return;
        }

        //移动网络下先提示流量
        if (NetworkUtils.isMobileNetwork(from)) {
            new AlertPopup.AlertPopupBuilder(from, button)
                    .setTitle("流量提醒")
                    .setMessage("你当前处于非wifi环境下,继续将会产生手机流量,是否继续？")
                    .setPositiveText("继续")
                    .setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, boolean isPositive) {
                            // A negative choice or a null continueCallback ends the flow with no
                            // callback at all.
                            if (isPositive && continueCallback != null) {
                                continueCallback.onContinue();
                            }
                        }
                    }).build().show();
        } else {
            if (continueCallback != null) {
                continueCallback.onContinue();
            }
        }
    }

    public static boolean isSupportedType(String url, String path) {

        String fileTypeCode;
        // The URL decides whenever it is non-empty; path is only consulted when there is no URL.
        if (!TextUtils.isEmpty(url)) {
            fileTypeCode = FileTypeUtils.getFileTypeCode(url);
        } else {
            fileTypeCode = FileTypeUtils.getFileTypeCode(path);
        }

        for (String supportedType : supportedTypes) {
            if (CollectionUtil2.isSameValue(fileTypeCode, supportedType)) {
                return true;
            }
        }
        return false;
    }

    public static String findLocalFile(String remotePath, String localPath) {
        //已经有本地文档了
        if (!TextUtils.isEmpty(localPath)) {
            File localFile = new File(localPath);
            // A zero-length file counts as absent, so an empty leftover falls through to the cache
            // lookup.
            if (localFile.exists() && localFile.length() > 0) {
                return localPath;
            }
        }

        if (TextUtils.isEmpty(remotePath)) {
            return "";
        }

        String urlDigest = HexDigestUtils.stringDigest(remotePath);
        String urlFileExt = FileTypeUtils.getExtension(remotePath);

        // This name must stay in step with SingleDownloadTask.prepareTargetPaths, which saves
        // downloads under the same digest-plus-extension name; otherwise finished downloads would
        // never be found here.
        String urlCachePath = FileCacheUtils.getFilePath(FileType.Cache, urlDigest + "." + urlFileExt);
        File localFile = new File(urlCachePath);
        boolean urlCachePathExists = localFile.exists() && localFile.length() > 0;
        if (urlCachePathExists) {
            return urlCachePath;
        }
        return "";
    }

    public static void openExternally(Activity from, String url, String path, View button) {
        PreviewBuilder.openFileOrDownload(from, url, path);
    }

    public interface PathCallback {
        void onPathReady(String path, View button);
    }

    public interface ContinueCallback {
        void onContinue();
    }
}
