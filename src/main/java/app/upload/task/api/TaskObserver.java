/*
 * Receives a publish result, messages, and update, failure and success events that each carry a
 * TaskManager, and exposes a task id.
 */
package app.upload.task.api;

import net.fenrezo.android.core.http.RE_Result;

public interface TaskObserver {

    void onResult(RE_Result result);

    void onMessage(String msg);

    void onUpdate(TaskManager taskManager);

    void onFail(TaskManager taskManager);

    void onSuccess(TaskManager taskManager);

    String getTaskId();
}
