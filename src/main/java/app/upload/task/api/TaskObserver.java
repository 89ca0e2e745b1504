package app.upload.task.api;

import net.fenrezo.android.core.http.RE_Result;

public interface TaskObserver {

    void onResult(RE_Result result);

    void onMessage(String msg);

    void onAttached(TaskManager taskManager);

    void onDetached(TaskManager taskManager);

    void onRemoved(TaskManager taskManager);

    /**
     * Id of the task this observer is tied to.
     */
    String getTaskId();
}
