/*
 * Looks up registered upload tasks by tag and id, counts them, and lists the tasks that share a
 * tag.
 */
package app.upload.task.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface TaskManager {

    /**
     * 使用taskId获取task
     */
    @Nullable
    ResourceTask obtainTask(String tag, String id);


    int getTaskCount();

    List<ResourceTask> findTasks(String tag);
}
