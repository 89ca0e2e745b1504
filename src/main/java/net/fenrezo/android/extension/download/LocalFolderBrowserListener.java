/*
 * Lets the history bar ask the browser to open or record a folder path.
 */
package net.fenrezo.android.extension.download;

public interface LocalFolderBrowserListener {
    void openFolder(String path);

    void addHistory(String path);
}
