/*
 * Static file helpers for copying, sizing, locating, naming, deleting and pruning files, plus
 * cache upkeep. buildCachePath maps a URL to a file in the FileCacheUtils cache directory, named
 * by a digest of the URL plus its extension. findExistingFile tries a path directly and then falls
 * back to that cache name. getCacheSize sums the internal and external cache directories,
 * formatSize renders a byte count without a unit, and clearCacheAsync wipes the file cache and all
 * stored CacheCleanTask rows on a background executor.
 */
package app.file;

import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import app.security.crypto.HexDigestUtils;
import app.core.storage.GreenDaoStorage;
import app.video.storage.entity.CacheCleanTask;
import app.util.AppContext;
import app.util.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.IoUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.file.FileUriUtils;

public class FileUtils {
    /**
     * copy一个文件到另一个地方
     *
     * @param fromFile 源文件地址
     * @param toFile   需要拷贝到的文件地址
     */
    public static boolean copyFile(String fromFile, String toFile) {
        File oldFile = new File(fromFile);
        if (!oldFile.exists()) {
            return false;
        }

        File newFile = new File(toFile);
        FileCacheUtils.prepareFile(newFile.getPath());

        File parentFile = newFile.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                return false;
            }
        }


        FileInputStream in = null;
        FileOutputStream out = null;

        // Returns true only when the whole stream copy finishes. Any Throwable is logged and
        // yields false, and both streams are closed either way.
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            IoUtils.copyStream(in, out);

            return true;
        } catch (Throwable ex) {
            Log2.info(ex.getMessage(), ex);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        return false;
    }

    public static long getFolderSize(File folder) {
        if (!folder.exists()) {
            return 0;
        }

        long size = 0;
        if (!folder.isDirectory()) {
            return folder.length();
        }

        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }

        return size;
    }

    public static String buildCachePath(String url) {
        return String.format("%s/%s.%s", FileCacheUtils.getDirPath(FileType.Cache), HexDigestUtils.stringDigest(url), FileTypeUtils.getExtension(url));
    }

    public static long getAvailableSpace(String dir) {
        StatFs stat = new StatFs(dir);
        return stat.getAvailableBytes();
    }

    public static File findExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        } else {
            file = new File(buildCachePath(filePath));
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    public static String getFileName(String fullFileName) {
        String fileName = null;
        if (fullFileName != null) {
            int start = fullFileName.lastIndexOf(File.separator);
            start = start == -1 ? 0 : start + 1;

            fileName = fullFileName.substring(start);
        }

        return fileName;
    }

    public static String getUrlFileName(String url) {
        String fileName = null;
        if (url != null) {
            int query = url.indexOf("?");
            int start = url.lastIndexOf("/", query == -1 ? url.length() : query);

            start = start == -1 ? 0 : start + 1;
            fileName = url.substring(start, query == -1 ? url.length() : query);
        }

        return fileName;
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * 获取缓存大小
     * 1B(Byte字节)=8b(bit)
     */
    public static long getCacheSize() {
        // getExternalCacheDir returns null when external storage is unavailable. The external
        // directory is also skipped when CollectionUtil2.isSame reports the same path as the
        // internal one, so one directory is not summed twice.
        File internalCacheDir = AppContext.getApplication().getCacheDir();
        File externalCacheDir = AppContext.getApplication().getExternalCacheDir();

        long cacheSize = getFolderSize(internalCacheDir);
        if (externalCacheDir != null && !CollectionUtil2.isSame(internalCacheDir.getPath(), externalCacheDir.getPath())) {
            cacheSize += getFolderSize(externalCacheDir);
        }

        return cacheSize;
    }

    /**
     * 格式化大小
     */
    public static String formatSize(long cacheSize) {
        // Zero gives an empty string. No unit is appended; the thresholds are bytes below 1024, KB
        // below 1024², MB below 1024³, else GB. Example: 1536 → 1.5 → "1.50"; 2048 → "2.00" →
        // ".00" stripped → "2".
        if (cacheSize == 0) {
            return "";
        }

        String newSize = "";
        DecimalFormat format = new DecimalFormat("#.00");

        if (cacheSize < 1024) {
            newSize = format.format(cacheSize) + "";
        } else if (cacheSize < 1024 * 1024) {
            newSize = format.format(cacheSize / 1024.0) + "";
        } else if (cacheSize < 1024 * 1024 * 1024) {
            newSize = format.format(cacheSize / 1024.0 / 1024.0) + "";
        } else {
            newSize = format.format(cacheSize / 1024.0 / 1024.0 / 1024.0) + "";
        }

        newSize = newSize.replace(".00", "");
        return newSize;
    }

    /**
     * Collects each ancestor of file, outermost first, stopping when the parent's path equals
     * stopDir or at the root; stopDir and file are both excluded. Example: stopDir "/a" and
     * /a/b/c/d.txt give [/a/b, /a/b/c].
     */
    public static List<File> listParentDirs(String stopDir, File file) {
        List<File> files = new ArrayList<>(8);
        while (file.getParentFile() != null && !TextUtils.equals(stopDir, file.getParentFile().getPath())) {
            file = file.getParentFile();
            files.add(0, file);
        }

        return files;
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Recreates dstFile as an empty file and returns FileUriUtils' Uri for it. A creation failure
     * is only printed, and the Uri is still returned.
     */
    public static Uri createFileUri(File dstFile) {
        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            dstFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return FileUriUtils.getUri(dstFile);
    }


    /**
     * 异步清理缓存
     */
    public static void clearCacheAsync() {
        // Runs off the calling thread with no completion signal, so a getCacheSize call right
        // afterwards may still count old files.
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FileCacheUtils.clearAll();

                GreenDaoStorage.getInstance().deleteAll(CacheCleanTask.class);
            }
        });
    }

    /**
     * 只保留几个最新的文件
     */
    public static void keepNewestFiles(String des, int recent) {
        // Keeps the recent newest entries of des by modification time and deletes the rest.
        // Nothing happens for an empty path, a missing or non-directory path, or at most recent
        // entries.
        if (TextUtils.isEmpty(des)) {
            return;
        }

        File desDir = new File(des);
        if (!desDir.exists() || !desDir.isDirectory()) {
            return;
        }

        File[] files = desDir.listFiles();
        if (files.length <= recent) {
            return;
        }

        // 按修改时间倒序排序，最新的在前
        Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

        // Example: 5 entries with recent 2 give offset 3, so files[2], files[3] and files[4] are
        // deleted.
        for (int index = 0, offset = files.length - recent; index < offset; index++) {
            files[recent + index].delete();
        }
    }
}
