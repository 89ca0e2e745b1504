/*
 * Answers MediaStore image queries from a list of PNG files that a test writes with add. The first
 * add in each new Robolectric application clears the list and registers this provider under
 * MediaStore.AUTHORITY. After that, query turns each listed file into one cursor row, filling only
 * the requested columns. The other provider operations do nothing and return null or 0.
 */
package net.fenrezo.xbzc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's photo library as MediaStore answers it: the PNG images that a test puts there. */
public class MediaImages extends ContentProvider {

    /**
     * Static so that add and the provider instance Robolectric builds share one list.
     */
    private static final List<File> images = new ArrayList<>();
    /**
     * The application the list belongs to; a different one means a new test, so the list and the
     * registration start over.
     */
    private static Object app;

    /** Writes a 2x2 PNG of one colour into the cache folder and lists it (with the others added in this test). */
    public static File add(String name, int rgb) throws IOException {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            images.clear();
            Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        }
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            // i % 2 and i / 2 visit (0,0), (1,0), (0,1) and (1,1), covering all four pixels.
            image.setRGB(i % 2, i / 2, rgb);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        images.add(file);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any other uri gets an empty cursor that still has the requested columns.
        boolean isImages = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        for (int i = 0; isImages && i < images.size(); i++) {
            File file = images.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // IDs follow list order starting from 1, so the third file added gets 3.
                    case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                    case MediaStore.MediaColumns.DATA: row[c] = file.getPath(); break;
                    // Seconds, plus the index, so files written in the same second still sort by
                    // order added: 1000 s, 1001 s, 1002 s.
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = file.lastModified() / 1000 + i; break;
                    case MediaStore.MediaColumns.SIZE: row[c] = file.length(); break;
                    case MediaStore.MediaColumns.BUCKET_ID: row[c] = "1"; break;
                    case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                    // Columns not handled here stay null in the row.
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
