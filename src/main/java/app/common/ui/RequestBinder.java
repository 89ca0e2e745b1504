/*
 * Tracks at most one request per binder and ties it to a LifecycleOwner. Each new call is enqueued
 * through enqueueWithLifecycle, and by default the call tracked before it is cancelled first. A
 * wrapper callback clears the tracked field and then forwards to the caller's callback, which may
 * be null.
 */
package app.common.ui;

import androidx.annotation.NonNull;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;

public class RequestBinder<T> {

    private final androidx.lifecycle.LifecycleOwner lifecycleOwner;
    /**
     * The call bound most recently; it is null once that call has completed.
     */
    private ApiCall<T> request;

    public RequestBinder(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void bindRequest(@NonNull ApiCall<T> call, DataCallback<T> callback) {
        // The default path always cancels the call tracked before.
        bindRequestWithCancel(call, true, callback);
    }

    public void bindRequestWithCancel(@NonNull ApiCall<T> call, boolean cancelPrevious, DataCallback<T> callback) {
        // With cancelPrevious false, the earlier call keeps running but is replaced here, so this
        // binder can no longer cancel it.
        if (cancelPrevious && this.request != null) {
            this.request.cancel();
        }
        this.request = call;
        // Each callback clears the field only while it still holds this call, so a later cancel
        // never targets a call that has already finished, and a newer call stays tracked.
        this.request.enqueueWithLifecycle(lifecycleOwner, new DataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                if (request == call) {
                    request = null;
                }
                // With a null caller callback, the result is dropped after the field is cleared.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String errorMessage, String errorCode) {
                if (request == call) {
                    request = null;
                }
                if (callback != null) {
                    callback.onError(errorMessage, errorCode);
                }
            }
        });
    }
}
