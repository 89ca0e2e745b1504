/*
 * Single entry point for upload tasks: tasks are registered, retried and cancelled by group and
 * id, fragment managers are bound and unbound, and lookups go through the TaskManager. Holder
 * creates an UploadTaskManager on the first getInstance call and returns that same object on every
 * later call. TaskListener carries the per-task events that a ResourceTask reports.
 */
package app.upload.task.api;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import app.upload.task.UploadTaskManager;

public interface UploadManager {


    void init(Application application);

    void registerTask(String group, ResourceTask task);

    void retryTask(String group, String taskId);

    void bind(FragmentManager manager);

    void unbind(FragmentManager manager);

    void cancelTask(String group, String taskId);

    void clear();

    TaskManager getTaskManager();

    class Holder {
        private static UploadManager instance;

        public static UploadManager getInstance() {
            if (instance == null) {
                instance = new UploadTaskManager();
            }
            return instance;
        }
    }

    interface TaskListener {
        void onSuccess(ResourceTask task);

        void onFail(ResourceTask task);

        void onPublishSuccess(ResourceTask task);

        void onPublishFail(ResourceTask task);

        void onUpdate(ResourceTask task);
    }

}
