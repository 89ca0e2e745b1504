/*
 * Delivers either the response or the thrown error for an ApiCall, each paired with the call that
 * produced it.
 */
package net.fenrezo.android.core.http.callback;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.Response;

public interface RequestCallback<T> {

    void onError(ApiCall<T> call, Throwable throwable);

    void onResponse(ApiCall<T> call, Response<T> response);
}
