package net.fenrezo.android.extension.download;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through the folders a download can be saved to: directories that are not hidden.
 */
public class FolderFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.isHidden() && !file.getName().startsWith(".");
    }
}
