/*
 * Base class for a background job with callbacks: execute wraps the task in an XLTaskProxy,
 * records proxy and executor, and hands the proxy to the executor, which calls doInBackground and
 * then onSuccess, onError or onCancel. cancel sets a volatile flag that the proxy reads between
 * steps and, on an XLExecutor, also drops the proxy from its waiting queue.
 */
package net.fenrezo.android.core.concurrent;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public abstract class XLTask<T> {


    private boolean callbackOnCaller; //是否在caller线程中执行回调
    private volatile boolean cancelled;
    private Runnable proxy;
    private Executor executor;

    public XLTask() {

    }


    public XLTask(boolean callbackOnCaller) {
        this.callbackOnCaller = callbackOnCaller;
    }


    public final boolean isCancelled() {
        return cancelled;
    }

    final boolean isCallbackOnCaller() {
        return callbackOnCaller;
    }

    protected abstract void onSuccess(T result);

    protected void onError(Throwable e) {

    }

    /*
    不阻塞线程的 必须执行完
     */
    @WorkerThread
    protected abstract T doInBackground();

    protected void onStart() {

    }

    protected void onCancel() {

    }

    public final void cancel() {

        /*
        直接取消-》将task从队列中移除，如果已经开始执行 得结束

        进行中取消 -》 告知taskProxy，在任务没完成，在执行回调的 时候，取消。


         */
        if (cancelled) {
            return;
        }
        // Example: cancel before execute finds proxy and executor null, so only the flag is set;
        // the later proxy then sees it at its first check and dispatches onCancel.
        cancelled = true;
        if (executor instanceof XLExecutor) {
            XLExecutor smartExecutor = (XLExecutor) executor;
            smartExecutor.removeFromQueue(proxy);
        }
    }

    public final XLTask<T> executeOn(Executor executor) {
        return execute(null, executor);
    }

    @Deprecated
    public final XLTask<T> executeDefault() {
        return executeOn(XLExecutor.DEFAULT_EXECUTOR);
    }


    public final XLTask<T> executeWithLifecycle(@Nullable LifecycleOwner lifecycleOwner) {
        return execute(lifecycleOwner, XLExecutor.DEFAULT_EXECUTOR);
    }

    public final XLTask<T> execute(@Nullable LifecycleOwner lifecycleOwner, Executor executor) {


        XLTaskProxy<T> proxy = new XLTaskProxy<>(lifecycleOwner, this);
        this.proxy = proxy;
        this.executor = executor;

        executor.execute(proxy);
        return this;
    }
}
