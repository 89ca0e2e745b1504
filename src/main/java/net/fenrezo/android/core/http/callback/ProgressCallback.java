/*
 * Adds progress reporting, as current and total counts, to ValueCallback's success and error
 * hooks.
 */
package net.fenrezo.android.core.http.callback;

/**
 * desc: 进度回调
 */
public interface ProgressCallback<T> extends ValueCallback<T> {
    void onProgress(long current, long total);
}
