/*
 * Describes a handle to one HTTP request whose result has type T. Callers can inspect its state
 * and the OkHttp Request, start it asynchronously with or without a LifecycleOwner, attach an
 * upload or download progress listener, and cancel it.
 */
package net.fenrezo.android.core.http;

import okhttp3.Request;

import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.core.http.callback.RequestCallback;
import net.fenrezo.android.core.http.callback.ValueCallback;

/****************************************************************************
 * |||                                                                      *
 * ||| 请求call                                                             *
 * |||                                                                      *
 ****************************************************************************/
public interface ApiCall<T> extends androidx.lifecycle.LifecycleObserver {

    Response<T> getCallback();

    boolean isExecuted();

    boolean isCanceled();

    boolean isStreaming();

    Request getRequest();

    /**
     * Because the interface extends LifecycleObserver, an implementation can register itself on
     * the given owner. This lets the request's delivery follow that owner's lifecycle, unlike the
     * two plain enqueue overloads below.
     */
    ApiCall<T> enqueueWithLifecycle(androidx.lifecycle.LifecycleOwner owner, DataCallback<T> callback);

    /**
     * 请求回调
     */
    @Deprecated
    ApiCall<T> enqueue(ValueCallback<T> callback);

    /**
     * 请求回调
     */
    @Deprecated
    ApiCall<T> enqueue(DataCallback<T> callback);

    /**
     * 上传、下载进度回调
     */
    void setProgressListener(RequestCallback<T> callback);

    /**
     * cancel
     */
    void cancel();
}
