/*
 * Turns a local File into a file-scheme Uri through Uri.fromFile.
 */
package net.fenrezo.android.core.file;

import android.net.Uri;

import java.io.File;

public class FileUriUtils {

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
