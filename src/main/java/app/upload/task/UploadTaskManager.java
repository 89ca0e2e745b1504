/*
 * Front end of the upload system. It owns the TaskStore and LifecycleTracker and receives each
 * task's state callbacks as its listener. It forwards those callbacks to the tracker for delivery
 * to screens and, on upload success or failure, starts the next waiting task in the same URL
 * group. init must be called for activity hosts, and bind for each FragmentManager whose fragments
 * act as hosts.
 */
package app.upload.task;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import app.upload.task.api.ResourceTask;
import app.upload.task.api.TaskManager;
import app.upload.task.api.UploadManager;

public class UploadTaskManager implements UploadManager, UploadManager.TaskListener {
    public static int idCounter = 0;
    private TaskStore taskStore;
    private LifecycleTracker lifecycleTracker;

    public static String nextId() {
        // Pre-increment makes the first id "1".
        return String.valueOf(++idCounter);
    }

    public UploadTaskManager() {
        this.taskStore = new TaskStore();
        this.lifecycleTracker = new LifecycleTracker();
    }

    @Override
    public void registerTask(String baseUrl, ResourceTask task) {
        taskStore.addTask(baseUrl, task);
        // The listener and source path are set before startNextWaiting, which may start this task,
        // because completion callbacks are routed by the source path.
        task.setListener(this);
        task.setSourcePath(baseUrl);
        taskStore.startNextWaiting(baseUrl);
        lifecycleTracker.addHostTask(task);
    }

    @Override
    public TaskManager getTaskManager() {
        return taskStore;
    }

    @Override
    public void init(Application application) {
        lifecycleTracker.registerActivityCallbacks(application);
    }

    @Override
    public void onFail(ResourceTask task) {
        lifecycleTracker.failTask(task, taskStore);
        taskStore.startNextWaiting(task.getSourcePath());
    }

    @Override
    public void clear() {
        taskStore.stopAll();
    }

    @Override
    public void onUpdate(ResourceTask task) {
        lifecycleTracker.updateTask(task, taskStore);
    }

    @Override
    public void onPublishSuccess(ResourceTask task) {
        lifecycleTracker.publishTask(task);
    }

    @Override
    public void cancelTask(String baseUrl, String taskId) {
        // After removal resetHostTask finds no task, so a registered host is handed the id through
        // getEndpoint; the group's next waiting task then starts.
        ResourceTask task = taskStore.removeTask(baseUrl, taskId);
        if (task != null) {
            task.stop();
            lifecycleTracker.resetHostTask(baseUrl, taskId);
        }
        taskStore.startNextWaiting(baseUrl);
    }

    @Override
    public void retryTask(String baseUrl, String taskId) {
        ResourceTask task = taskStore.obtainTask(baseUrl, taskId);
        if (task == null) {
            return;
        }

        if (task.isRunning()) {
            return;
        }
        // Unknown or running tasks are ignored. Whether the reset task starts now depends on its
        // reset state and on any active task in the group.
        task.reset();
        taskStore.startNextWaiting(baseUrl);
    }

    @Override
    public void unbind(FragmentManager manager) {
        lifecycleTracker.unregisterFragmentCallbacks(manager);
    }

    @Override
    public void bind(FragmentManager manager) {
        lifecycleTracker.registerFragmentCallbacks(manager);
    }

    @Override
    public void onSuccess(ResourceTask task) {
        lifecycleTracker.succeedTask(task, taskStore);
        taskStore.startNextWaiting(task.getSourcePath());
    }

    @Override
    public void onPublishFail(ResourceTask task) {
        lifecycleTracker.completeTask(task);
    }
}
