/*
 * Supplies the upload base URL, per-type endpoints, an enabled flag and task observers.
 */
package app.upload.task.api;

import java.util.List;

public interface UploadConfig {

    String getBaseUrl();

    boolean isEnabled();

    String getEndpoint(String type);

    List<TaskObserver> getObservers(ResourceTask task);

    List<TaskObserver> getListeners();
}
