package net.fenrezo.android.core.http.callback;

/**
 * Adds byte-count progress to RequestCallback; done marks the final report.
 */
public interface RequestProgressCallback<T> extends RequestCallback<T> {

    void onProgress(long currentBytesCount, long totalBytesCount, boolean done);

}
