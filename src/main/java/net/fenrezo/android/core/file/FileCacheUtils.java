/*
 * Maps each FileType to its own app directory, named after the lower-cased constant, and creates
 * that directory on every lookup so callers get a path that exists. getDirPath is the base of the
 * other path helpers, while prepareFile, ensureDir and the delete methods work on any path they
 * are given. clearAll removes the Cache and Temp directories themselves, and the next getDirPath
 * call makes them again. clearUserFiles instead empties the whole cache and external cache
 * directories.
 */
package net.fenrezo.android.core.file;

import android.content.Context;

import java.io.File;

import app.util.AppContext;

/**
 * 按 FileType 分区的应用目录：Cache、Temp 在缓存目录下，Private 在文件目录下，Public 在外部文件目录下
 */
public class FileCacheUtils {

    /**
     * The area's directory, created when missing.
     */
    public static String getDirPath(FileType type) {
        Context context = AppContext.getApplication();
        // getExternalFilesDir can return null when shared storage is unavailable, and Public then
        // falls back to the internal files directory. For example, Temp resolves to cacheDir/temp.
        File root = type == FileType.Public ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = type == FileType.Cache || type == FileType.Temp ? context.getCacheDir() : context.getFilesDir();
        }
        File dir = new File(root, type.name().toLowerCase());
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * subDir may hold several segments, and every missing level is created.
     */
    public static String getDirPath(FileType type, String subDir) {
        File dir = new File(getDirPath(type), subDir);
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getFilePath(FileType type, String fileName) {
        // Only the path is built; the file itself is not created.
        return new File(getDirPath(type), fileName).getPath();
    }

    public static String buildFilePath(FileType type, String subDir, String fileName) {
        return new File(getDirPath(type, subDir), fileName).getPath();
    }

    public static void ensureDir(String dirPath) {
        new File(dirPath).mkdirs();
    }

    /**
     * Makes the parent directory and removes an old file at the path.
     */
    public static void prepareFile(String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Only a regular file is removed; a directory at that path stays.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    public static void clearAll() {
        // The directories themselves are deleted and only come back on the next getDirPath call.
        deleteDir(getDirPath(FileType.Cache));
        deleteDir(getDirPath(FileType.Temp));
    }

    /**
     * Empties the cache folder and the external cache folder: what FileUtils.getCacheSize measures.
     */
    public static void clearUserFiles() {
        Context context = AppContext.getApplication();
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            // getExternalCacheDir may be null, and listFiles gives null for a missing directory;
            // the two folders themselves are kept.
            File[] children = dir != null ? dir.listFiles() : null;
            for (int i = 0; children != null && i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // A plain file lists as null and is simply deleted; children go first because File.delete
        // fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
