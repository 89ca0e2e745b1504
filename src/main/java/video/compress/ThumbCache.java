/*
 * Singleton that passes video paths to a ThumbLoader, which writes thumbnail files into a shared
 * temp thumbnail directory. Static helpers name, delete and clear those files.
 */
package video.compress;

import java.io.File;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class ThumbCache {
    private static ThumbCache INSTANCE = new ThumbCache();

    private ThumbLoader queue;

    private ThumbCache() {
        queue = new ThumbLoader();
    }

    public static void clearAll() {
        FileCacheUtils.deleteDir(getThumbDir());
    }

    public static ThumbCache getInstance() {
        return INSTANCE;
    }

    /**
     * Inserts _thumb before the last extension, so clip.mp4 becomes <dir>/clip_thumb.mp4. A name
     * with no dot, or whose only dot is first as in .hidden, just gets _thumb appended.
     */
    public static String getThumbPath(String videoPath) {
        String videoName = new File(videoPath).getName();
        int i = videoName.lastIndexOf('.');
        if (i > 0) {
            String name = videoName.substring(0, i);
            String postFix = videoName.substring(i);
            return String.format("%s/%s_thumb%s", getThumbDir(), name, postFix);
        }
        return String.format("%s/%s_thumb", getThumbDir(), videoName);
    }

    public void enqueue(String localPath) {
        queue.submit(localPath);
    }


    private static String getThumbDir() {
        return FileCacheUtils.getDirPath(FileType.Temp, "/thumbImages");
    }

    public static void deleteThumb(String localPath) {
        String thumbPath = getThumbPath(localPath);
        File file = new File(thumbPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Drops a path that has not started yet; a task that is already running is unaffected.
     */
    public void remove(String localPath) {
        queue.removePending(localPath);
    }
}
