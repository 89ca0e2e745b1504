/*
 * Delays an ApiCall by delayMillis. If schedule() is called again before the call fires, the
 * earlier call is dropped, so only the last one is enqueued, bound to the lifecycle owner. With
 * 500 ms, schedule(A) at 0 and schedule(B) at 300 enqueue only B, at 800.
 */
package app.ui.base;

import androidx.lifecycle.LifecycleOwner;

import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;

public class DelayedRequest {
    public static final int DEFAULT_DELAY_MS = 500;
    public static final int LONG_DELAY_MS = 1000;
    private int delayMillis;
    private LifecycleOwner lifecycleOwner;
    private ApiCall call;
    private DataCallback callback;

    public DelayedRequest(LifecycleOwner lifecycleOwner) {
        this(lifecycleOwner, DEFAULT_DELAY_MS);
    }

    public DelayedRequest(LifecycleOwner lifecycleOwner, int delayMillis) {
        this.lifecycleOwner = lifecycleOwner;
        this.delayMillis = delayMillis;
    }

    /**
     * A single shared Runnable instance lets removeCallbacks() find and cancel the pending post.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The task reads call and callback when it runs, so the values assigned after
            // postDelayed are the ones used.
            if (call == null) {
                return;
            }
            call.enqueueWithLifecycle(lifecycleOwner, callback);
        }
    };

    public void schedule(ApiCall call, DataCallback callback) {
        // 清理队列中之前的任务
        XLExecutor.removeCallbacks(task);
        XLExecutor.postDelayed(task, delayMillis);

        // 更新请求
        this.call = call;
        this.callback = callback;
    }
}
