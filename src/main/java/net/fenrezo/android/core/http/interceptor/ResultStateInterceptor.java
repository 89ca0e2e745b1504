/*
 * Inspects successful responses for a business-level result and reports it to an optional
 * listener. The body is parsed as RE_Result. When the result's state is "-1", the listener's
 * onError is posted through ApiClient's execute. For any parsed result, onUsableChanged is called
 * directly on the thread running the chain. The response itself goes back to the caller in every
 * case.
 */
package net.fenrezo.android.core.http.interceptor;

import android.text.TextUtils;

import app.util.JsonUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.HttpLogger;
import net.fenrezo.android.core.http.RE_Result;

public class ResultStateInterceptor implements Interceptor {
    //只处理 state 为 -1 的结果
    private static final String ERROR_STATE_CODE = "-1";
    private ResultStateListener listener;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Non-2xx responses skip parsing and reach the caller unchanged.
        if (!response.isSuccessful()) {
            return response;
        }
        RE_Result result = null;
        final String body = HttpLogger.readBody(response.body());
        if (!TextUtils.isEmpty(body)) {
            result = JsonUtils.fromJson(body, RE_Result.class);
        }
        //业务逻辑的错误，交给 listener 回调
        if (listener != null && result != null && ERROR_STATE_CODE.equals(result.getState())) {
            final String message = result.getMessage();
            ApiClient.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is read again when the task runs, so a listener cleared before
                    // then is not called.
                    ResultStateListener current = listener;
                    if (current != null) {
                        current.onError(message);
                    }
                }
            });
        }

        if (listener != null && result != null) {
            listener.onUsableChanged(result.getUsable());
        }

        return response;
    }

    public void setListener(ResultStateListener listener) {
        this.listener = listener;
    }

    public ResultStateListener getListener() {
        return listener;
    }

    public interface ResultStateListener {
        void onError(String msg);

        void onUsableChanged(String usable);
    }
}
