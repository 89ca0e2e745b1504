/*
 * Runnable that drives one XLTask on the executor's thread, checking the task's cancel flag before
 * onStart, before doInBackground and before onSuccess. Callbacks run directly on that thread when
 * the task asks for caller callbacks, otherwise on the main thread. When built with a lifecycle
 * owner it observes it, cancels the task on ON_DESTROY, and detaches itself once run ends.
 */
package net.fenrezo.android.core.concurrent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

class XLTaskProxy<T> implements Runnable, LifecycleObserver {
    private XLTask<T> task;
    private LifecycleOwner lifecycleOwner;

    XLTaskProxy(XLTask<T> task) {
        this.task = task;
    }

    XLTaskProxy(@Nullable LifecycleOwner lifecycleOwner, XLTask<T> task) {
        this.lifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle()
                    .addObserver(this);
        }
        this.task = task;
    }

    private void dispatchStart() {
        if (task.isCallbackOnCaller()) {
            task.onStart();
        } else {
            XLExecutor.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            task.onStart();
                        }
                    }
            );

        }
    }

    private void dispatchSuccess(final T result) {
        if (task.isCallbackOnCaller()) {
            deliverSuccess(result);
        } else {
            XLExecutor.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            deliverSuccess(result);
                        }
                    }
            );
        }
    }

    private void dispatchCancel() {
        if (task.isCallbackOnCaller()) {
            performCancel();
        } else {
            XLExecutor.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            performCancel();
                        }
                    }
            );
        }
    }

    /**
     * An exception thrown by onSuccess is passed to onError on the same thread.
     */
    private void deliverSuccess(T result) {
        try {
            task.onSuccess(result);
        } catch (Throwable throwable) {
            task.onError(throwable);
        }
    }

    private void performCancel() {
        try {
            task.onCancel();
        } catch (Throwable throwable) {
            task.onError(throwable);
        }
    }

    private void dispatchError(final Throwable throwable) {
        if (task.isCallbackOnCaller()) {
            task.onError(throwable);
        } else {
            XLExecutor.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            task.onError(throwable);
                        }
                    }
            );

        }
    }

    private void checkCancelled() throws CancelException {
        if (task.isCancelled()) {
            throw new CancelException();
        }
    }

    @Override
    public void run() {
        try {
            checkCancelled();
            // In main-thread mode onStart is only posted, so doInBackground can begin before
            // onStart has run.
            dispatchStart();

            checkCancelled();
            // A cancel during doInBackground does not interrupt it; the check after it discards
            // the result and reports onCancel instead.
            T result = task.doInBackground();

            checkCancelled();
            dispatchSuccess(result);
        } catch (CancelException cancelException) {
            dispatchCancel();
        } catch (Throwable throwable) {
            dispatchError(throwable);
        } finally {
            // Runs on every outcome; the detach happens on the main thread, and nulling the owner
            // makes a repeated call do nothing.
            detachLifecycle();
        }

    }

    private void detachLifecycle() {
        XLExecutor.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (lifecycleOwner != null) {
                            lifecycleOwner.getLifecycle().removeObserver(XLTaskProxy.this);
                            lifecycleOwner = null;
                        }
                    }
                }
        );

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // A proxy still waiting in an XLExecutor queue is removed and never runs, so no onCancel
        // is delivered for it; a running proxy reports onCancel at its next check.
        task.cancel();
    }


    private static class CancelException extends RuntimeException {
        private static final long serialVersionUID = 2370179270934008018L;
    }

}
