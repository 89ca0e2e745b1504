/*
 * In-memory registry of upload tasks grouped by base URL, with each group kept in insertion order.
 * startNextWaiting starts a task only when none in its group is START or RUNNING. Tasks are found
 * by id with TextUtils.equals, and findTasks hands out copies so callers cannot change a group.
 */
package app.upload.task;

import android.text.TextUtils;

import app.upload.task.api.ResourceTask;
import app.upload.task.api.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class TaskStore implements TaskManager {
    private HashMap<String, List<ResourceTask>> taskMap;

    public TaskStore() {
        taskMap = new HashMap<>();
    }

    private boolean hasActiveTask(String baseUrl) {
        if (taskMap.containsKey(baseUrl)) {
            List<ResourceTask> tasks = taskMap.get(baseUrl);
            for (ResourceTask progressTask : tasks) {
                if (progressTask.getState() == ResourceTask.TaskState.RUNNING || progressTask.getState() == ResourceTask.TaskState.START) {
                    return true;
                }
            }
        }
        return false;
    }

    void addTask(String baseUrl, ResourceTask resourceTask) {
        List<ResourceTask> resourceTasks;
        if (!taskMap.containsKey(baseUrl)) {
            resourceTasks = new ArrayList<>();
            taskMap.put(baseUrl, resourceTasks);
        } else {
            resourceTasks = taskMap.get(baseUrl);
        }

        // An existing task with the same id is dropped first, so re-adding replaces it and moves
        // it to the end of the group.
        removeTask(baseUrl, resourceTask.getTaskId());

        resourceTasks.add(resourceTask);
    }

    /**
     * Starts the first WAIT task in list order when no task in the group is START or RUNNING, and
     * returns whether it started one. Example: [A SUCCESS, B WAIT, C WAIT] starts B; a second call
     * while B is RUNNING returns false.
     */
    boolean startNextWaiting(String baseUrl) {
        if (hasActiveTask(baseUrl)) {
            return false;
        }
        List<ResourceTask> tasks = taskMap.get(baseUrl);
        if (!CollectionUtil2.isEmpty(tasks)) {
            for (ResourceTask task :
                    tasks) {
                if (task.getState() == ResourceTask.TaskState.WAIT) {
                    task.start(baseUrl);
                    return true;
                }
            }
        }
        return false;
    }

    private ResourceTask findTaskInGroup(String baseUrl, String taskId) {
        if (!taskMap.containsKey(baseUrl)) {
            return null;
        } else {
            List<ResourceTask> tasks = taskMap.get(baseUrl);
            return findById(tasks, taskId);
        }
    }

    @Override
    public ResourceTask obtainTask(String baseUrl, String taskId) {
        return findTaskInGroup(baseUrl, taskId);
    }

    /**
     * Returns the removed task, or null when the URL or id is unknown; the task itself is not
     * stopped here.
     */
    ResourceTask removeTask(String baseUrl, String taskId) {
        if (!taskMap.containsKey(baseUrl)) {
            return null;
        } else {
            List<ResourceTask> tasks = taskMap.get(baseUrl);
            ResourceTask task = findById(tasks, taskId);
            if (task != null) {
                tasks.remove(task);
            }
            return task;
        }
    }

    @Override
    public List<ResourceTask> findTasks(String baseUrl) {
        if (taskMap.containsKey(baseUrl)) {
            return new ArrayList<>(taskMap.get(baseUrl));
        } else {
            return null;
        }
    }

    @Override
    public int getTaskCount() {
        // Counts groups, not tasks: the break stops after the first running task, so groups with
        // two and one running tasks give 2.
        int size = 0;
        for (List<ResourceTask> tasks : taskMap.values()) {
            for (ResourceTask task : tasks) {
                if (task.isRunning()) {
                    size++;
                    break;
                }
            }
        }

        return size;
    }

    public void stopAll() {
        for (List<ResourceTask> tasks : taskMap.values()) {
            for (ResourceTask task : tasks) {
                task.stop();
            }
        }
        // Every task is stopped before the map is emptied, so no group survives.
        taskMap.clear();
    }

    private ResourceTask findById(List<ResourceTask> tasks, String taskId) {
        for (ResourceTask task :
                tasks) {
            if (TextUtils.equals(taskId, task.getTaskId())) {
                return task;
            }
        }
        return null;
    }
}
