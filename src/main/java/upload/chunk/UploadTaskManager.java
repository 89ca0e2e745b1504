/*
 * Keeps one FileUploadTask per file cache key, derived from the resource path, so several callers
 * watching the same file share one upload through separate listener ids. addTask attaches a
 * listener and starts or restarts the task; removeTask detaches one listener and cancels the task
 * once none remain; cancelTask removes and cancels the task regardless. Tasks call cancelTask on
 * themselves when they succeed or fail.
 */
package upload.chunk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.UrlUtils;

public class UploadTaskManager {

    private HashMap<String, FileUploadTask> tasksByPath;
    /**
     * Ids start at 1, so the -1 returned for a rejected resource never matches a real listener.
     */
    private AtomicLong idCounter;
    private static final UploadTaskManager instance = new UploadTaskManager();

    public static UploadTaskManager getInstance() {
        return instance;
    }

    private UploadTaskManager() {
        tasksByPath = new HashMap<>(2);
        idCounter = new AtomicLong(0);
    }

    /**
     * Looks a task up by the same cache key addTask uses; null for a missing resource or empty
     * path.
     */
    public FileUploadTask getTask(M_Resource resource) {
        if (resource == null || TextUtils.isEmpty(resource.getPath())) return null;

        String cacheKey = UrlUtils.getFileCacheKey(resource.getPath());
        return tasksByPath.get(cacheKey);
    }

    /**
     * A null resource or empty path fails the listener at once and returns -1. An existing task
     * gains the listener and is restarted if it has stopped; otherwise a new task is created and
     * started.
     */
    public synchronized long addTask(M_Resource resource, FileUploadTask.UploadListener listener) {
        if (resource == null || TextUtils.isEmpty(resource.getPath())) {
            listener.onFail();
            return -1;
        }

        String cacheKey = UrlUtils.getFileCacheKey(resource.getPath());
        long taskId = idCounter.incrementAndGet();
        FileUploadTask uploadTask;
        if (tasksByPath.containsKey(cacheKey)) {
            uploadTask = tasksByPath.get(cacheKey);
            uploadTask.addListener(taskId, listener);
            if (!uploadTask.isRunning()) {
                uploadTask.start();
            }

            // A newly added listener is told the compressed size when it differs from the declared
            // one, e.g. 30 MB against 80 MB, because earlier size events went only to the
            // listeners present then.
            long fileSize = uploadTask.getLocalThumbFileSize();
            if (fileSize > 0 && fileSize != FileSizes.parseSize(resource.getFileSize())) {
                // 如果原始文件大小与压缩的大小不一致, 则以压缩后的文件大小为准
                listener.onSizeChanged(fileSize);
            }
        } else {
            uploadTask = new FileUploadTask(resource);
            uploadTask.addListener(taskId, listener);
            uploadTask.start();
        }

        tasksByPath.put(cacheKey, uploadTask);
        return taskId;
    }

    public synchronized void cancelTask(String path) {
        String cacheKey = UrlUtils.getFileCacheKey(path);
        if (TextUtils.isEmpty(cacheKey)) return;

        FileUploadTask uploadTask = tasksByPath.remove(cacheKey);
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    /**
     * Ignores an empty path, a negative id such as the -1 from a rejected addTask, and unknown
     * keys; removing the last listener also removes and cancels the task.
     */
    public synchronized void removeTask(long taskId, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (taskId < 0) {
            return;
        }

        String cacheKey = UrlUtils.getFileCacheKey(path);
        if (!tasksByPath.containsKey(cacheKey)) {
            return;
        }

        FileUploadTask task = tasksByPath.get(cacheKey);
        task.removeListener(taskId);

        int listenerCount = task.getListenerCount();
        if (listenerCount <= 0) {
            tasksByPath.remove(cacheKey);
            task.cancel();
        }
    }

}
