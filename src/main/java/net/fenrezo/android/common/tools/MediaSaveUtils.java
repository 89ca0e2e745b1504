/*
 * Saves bitmaps and copies files into shared storage and notifies the media scanner. The
 * permission-aware entry points create a BitmapSaveListener or FileCopyListener and pass it to
 * PermissionRequester.requestStorage; on grant, those run a task on a background executor that
 * calls saveBitmap or copyFileToPublicDirectory here and then hands the result to the
 * SaveCallback. The direct methods do blocking file I/O and can also be called on their own.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import app.util.Log2;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class MediaSaveUtils {

    public static void saveBitmapWithPermission(Context context, View targetView, Bitmap bitmap, boolean notify, SaveCallback callback) {
        BitmapSaveListener listener = new BitmapSaveListener(context, bitmap, notify, callback);
        PermissionRequester.requestStorage(targetView, listener);
    }

    /**
     * Full quality, 100, is the starting point; lower qualities are reached only through the
     * out-of-memory retry.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean notify) {
        return saveBitmapCompressed(context, bitmap, notify, 100);
    }

    private static String saveBitmapCompressed(Context context, Bitmap bitmap, boolean notify, int quality) {
        if (bitmap == null) {
            return null;
        }
        Date date = new Date();
        // The file is named after the current time in milliseconds, so two saves in the same
        // millisecond share a path.
        String name = date.getTime() + ".jpg";
        String path = FileCacheUtils.getFilePath(FileType.Public, name);
        File file = new File(path);
        try {
            // On any failure the partial file is deleted and an empty string returned, while a
            // null bitmap returns null, so callers see two different failure values.
            if (!BitmapUtils.saveBitmapWithQuality(file.getPath(), bitmap, quality)) {
                if (file.exists()) {
                    file.delete();
                }
                return "";
            }
        } catch (Exception e) {
            Log2.info(e);
            if (file.exists()) {
                file.delete();
            }
            return "";
        } catch (OutOfMemoryError e) {
            System.gc();
            if (file.exists()) {
                file.delete();
            }
            // After running out of memory, the save is retried at quality minus
            // BitmapUtils.QUALITY_STEP for as long as the current quality is above 50; once that
            // limit is passed it gives up with an empty string.
            if (quality > 50) {
                return saveBitmapCompressed(context, bitmap, notify, quality - BitmapUtils.QUALITY_STEP);
            }
            return "";
        }
        // The scan broadcast is sent only after a successful write.
        if (notify) {
            notifyMediaScanner(context, file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    public static void copyFileToMoviesWithPermission(Context context, String inputPath, View targetView, SaveCallback callback) {
        FileCopyListener listener = new FileCopyListener(context, inputPath, callback);
        PermissionRequester.requestStorage(targetView, listener);
    }

    /**
     * Copies in 1 KB chunks to a file with the same name in the public directory of the given
     * type, replacing any existing one, then asks MediaScannerConnection to index it; any
     * exception gives false.
     */
    public static boolean copyFileToPublicDirectory(Context context, String inputPath, String type) {
        File inputFile = new File(inputPath);
        File publicDir = Environment.getExternalStoragePublicDirectory(type);
        File outFile = new File(publicDir, inputFile.getName());
        publicDir.mkdirs();
        try (InputStream in = new FileInputStream(inputFile);
             OutputStream out = new FileOutputStream(outFile)) {

            byte[] bytesArray = new byte[1024];
            int length;
            while ((length = in.read(bytesArray)) != -1) {
                out.write(bytesArray, 0, length);
            }
            in.close();
            out.close();
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{outFile.toString()}, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the scanner to scan the whole external storage root through a file URI broadcast.
     */
    public static void notifyMediaScannerRoot(Context context) {
        java.io.File file = Environment.getExternalStorageDirectory();
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.parse("file://" + file));
        context.sendBroadcast(scanIntent);
    }

    public static void notifyMediaScanner(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.parse("file://" + path));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Receives the saved path, or an empty string or null when saving fails.
     */
    public interface SaveCallback {
        void onResult(String path);
    }
}
