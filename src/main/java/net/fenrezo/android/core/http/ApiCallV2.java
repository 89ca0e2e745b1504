/*
 * Runs one call of an interface method. The constructor copies url, params and settings from an
 * ApiRequest; an enqueue method or setProgressListener stores the callback and calls start; and
 * send builds a signed POST and hands it to OkHttp. Replies pass through parse and then deliver,
 * and failures pass through fail; both post to client.execute, where begin unhooks the lifecycle
 * owner and drops the outcome once cancel has run. Network failures are retried by calling send
 * again while retriesLeft lasts, and execute does the same on the calling thread. DownloadCall
 * overrides okHttpClient, buildRequest and parse and reuses the rest.
 */
package net.fenrezo.android.core.http;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.android.core.http.callback.RequestCallback;
import net.fenrezo.android.core.http.callback.RequestProgressCallback;
import net.fenrezo.android.core.http.callback.ValueCallback;
import net.fenrezo.android.core.http.converter.StringToObjectConverter;
import net.fenrezo.android.core.http.exception.HttpException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 接口方法的一次调用：POST 签名后的参数，把返回的 JSON 解析成返回类型，在主线程交给回调。
 * DataCallback.onError 收到 (message, errorCode)：网络错误的 errorCode 为
 * MAX_INT_MINUS_ONE_STRING，空或无法解析的结果为 MAX_INT_STRING，HTTP 错误为状态码，
 * state 不为 "1" 的结果为其 errorCode。
 */
public class ApiCallV2<T> implements ApiCall<T> {

    /**
     * Content type for every File or byte[] part built in buildRequest.
     */
    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

    final ApiClient client;
    final String url;
    private final List<RequestParam> params;
    private final boolean multipart;
    private final Type responseType;
    /**
     * Counted down in send's failure path, once per new attempt; execute only reads it.
     */
    private int retriesLeft;

    /**
     * Set before start, by enqueueWithLifecycle or a subclass constructor; start registers this
     * call as its lifecycle observer so that ON_DESTROY cancels it.
     */
    LifecycleOwner owner;
    /**
     * Holds a DataCallback, ValueCallback or RequestCallback; deliver and fail test in that order,
     * so a callback of two of these kinds gets the first match.
     */
    private Object callback;
    /**
     * Read by buildRequest, so it must be set before start sends; DownloadCall also uses it for
     * download progress.
     */
    RequestProgressCallback<T> progressListener;
    /**
     * Replaced on each retry, so cancel reaches the latest attempt.
     */
    private volatile Call call;
    private volatile Request request;
    private volatile boolean executed;
    /**
     * Checked by onFailure to stop retries and by begin to drop results.
     */
    private volatile boolean canceled;
    private volatile boolean finished;

    ApiCallV2(ApiClient client, ApiRequest apiRequest) {
        this(client, apiRequest.url(), apiRequest.params, apiRequest.multipart, apiRequest.responseType, apiRequest.retry);
    }

    ApiCallV2(ApiClient client, String url, List<RequestParam> params, boolean multipart, Type responseType, int retry) {
        this.client = client;
        this.url = url;
        this.params = params;
        this.multipart = multipart;
        this.responseType = responseType;
        this.retriesLeft = retry;
    }

    @Override
    public Response<T> getCallback() {
        // A Response tied to this call but with no result yet.
        return new Response<>(this, null);
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * True once the answer (or the failure) has arrived.
     */
    @Override
    public boolean isStreaming() {
        return finished;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public ApiCall<T> enqueueWithLifecycle(LifecycleOwner owner, DataCallback<T> callback) {
        this.owner = owner;
        return start(callback);
    }

    @Override
    public ApiCall<T> enqueue(ValueCallback<T> callback) {
        if (callback instanceof ProgressCallback) {
            final ProgressCallback<T> progress = (ProgressCallback<T>) callback;
            // Adapts a ProgressCallback: only current and total are forwarded and done is dropped.
            // Results still reach the ValueCallback through deliver and fail, so onError and
            // onResponse stay empty.
            progressListener = new RequestProgressCallback<T>() {
                @Override
                public void onProgress(long current, long total, boolean done) {
                    progress.onProgress(current, total);
                }

                @Override
                public void onError(ApiCall<T> call, Throwable throwable) {
                }

                @Override
                public void onResponse(ApiCall<T> call, Response<T> response) {
                }
            };
        }
        return start(callback);
    }

    @Override
    public ApiCall<T> enqueue(DataCallback<T> callback) {
        return start(callback);
    }

    /**
     * Starts the call; the callback gets the Response, and upload or download progress when it is
     * a RequestProgressCallback.
     */
    @Override
    public void setProgressListener(RequestCallback<T> callback) {
        if (callback instanceof RequestProgressCallback) {
            progressListener = (RequestProgressCallback<T>) callback;
        }
        // Starts the call even when the callback takes no progress.
        start(callback);
    }

    @Override
    public void cancel() {
        // The flag is set first, so the failure caused by cancelling the OkHttp call sees it and
        // skips the retry.
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroyed() {
        cancel();
    }

    private ApiCall<T> start(Object callback) {
        this.callback = callback;
        executed = true;
        if (owner != null) {
            // Removed again in begin once an outcome reaches the callback thread.
            owner.getLifecycle().addObserver(this);
        }
        send();
        return this;
    }

    private void send() {
        // Every attempt builds and signs a fresh request, so a retry is signed again instead of
        // reusing the old request.
        request = buildRequest();
        HttpLogger.logDebug("REQUEST-----> " + request.url());
        call = okHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancelled call is neither retried nor marked finished; fail still runs, but
                // begin suppresses the callback.
                if (canceled) {
                    fail(DataCallback.MAX_INT_MINUS_ONE_STRING, e.getMessage(), e);
                    return;
                }
                // Example: @Retry(2) allows two resends, so there are three attempts in all before
                // the error reaches the callback.
                if (retriesLeft > 0) {
                    retriesLeft--;
                    send();
                    return;
                }
                finished = true;
                HttpLogger.logError(e);
                fail(DataCallback.MAX_INT_MINUS_ONE_STRING, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                try {
                    // On a non-2xx status, errorCode is the status as text, for example "404".
                    if (!response.isSuccessful()) {
                        finished = true;
                        fail(String.valueOf(response.code()), response.message(), new HttpException(response.code() + " " + response.message()));
                        return;
                    }
                    T result = parse(response);
                    finished = true;
                    deliver(result);
                } catch (IOException e) {
                    onFailure(c, e);
                } finally {
                    // Closed whatever the outcome; parse has already consumed the body.
                    response.close();
                }
            }
        });
    }

    /**
     * Runs the call on this thread; null on a network or HTTP error or an unreadable result.
     */
    T execute() {
        executed = true;
        request = buildRequest();
        try {
            // The request is built once and reused. attempt counts from zero, so retriesLeft 2
            // gives three tries before null is returned.
            for (int attempt = 0; ; attempt++) {
                try (okhttp3.Response response = okHttpClient().newCall(request).execute()) {
                    // A non-2xx reply returns null at once without retrying; only an IOException
                    // loops.
                    return response.isSuccessful() ? parse(response) : null;
                } catch (IOException e) {
                    if (attempt >= retriesLeft) {
                        HttpLogger.logError(e);
                        return null;
                    }
                }
            }
        } finally {
            finished = true;
        }
    }

    OkHttpClient okHttpClient() {
        return client.client;
    }

    Request buildRequest() {
        // Parameters are signed on every build with the client's paramProvider, and the signed
        // list, not params, is what gets sent.
        List<RequestParam> signed = RequestSigner.signParams(params, 0, client.paramProvider);
        RequestBody body;
        // Multipart is used when the method is @Multipart or when any signed param is not a form
        // field, such as the raw values that ApiRequest.setArgs adds with formField false.
        boolean binary = multipart;
        for (RequestParam param : signed) {
            binary |= !param.isFormField();
        }
        if (binary) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (RequestParam param : signed) {
                Object value = param.getValue();
                if (value instanceof File) {
                    // A File part takes the file's own name as its filename, while a byte-array
                    // part uses the param name.
                    builder.addFormDataPart(param.getName(), ((File) value).getName(), RequestBody.create(BINARY, (File) value));
                } else if (value instanceof byte[]) {
                    builder.addFormDataPart(param.getName(), param.getName(), RequestBody.create(BINARY, (byte[]) value));
                } else {
                    // Any other value is sent as text through String.valueOf.
                    builder.addFormDataPart(param.getName(), String.valueOf(value));
                }
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (RequestParam param : signed) {
                builder.add(param.getName(), String.valueOf(param.getValue()));
            }
            body = builder.build();
        }
        if (progressListener != null) {
            // Wrapped so that writing the body reports upload progress to the listener.
            body = new ProgressRequestBody(body, progressListener, client, this);
        }
        // Every request built here is a POST; DownloadCall overrides this method.
        return new Request.Builder().url(url).post(body).build();
    }

    T parse(okhttp3.Response response) throws IOException {
        // The whole body is read into memory as a string, and a missing body parses as empty text.
        String text = response.body() == null ? "" : response.body().string();
        HttpLogger.logDebug("RESPONSE-----> " + url + " " + text);
        // For calls built from an ApiRequest, responseType is already reduced to a raw type.
        return new StringToObjectConverter<T>(responseType).convert(text);
    }

    void deliver(final T result) {
        // A null parse result counts as a failure with MAX_INT_STRING and an empty message.
        if (result == null) {
            fail(DataCallback.MAX_INT_STRING, "", new HttpException("empty result"));
            return;
        }
        // An RE_Result that reports failure goes to fail with its own errorCode and message, even
        // though the HTTP exchange succeeded.
        if (result instanceof RE_Result && !((RE_Result) result).isSuccess()) {
            RE_Result failure = (RE_Result) result;
            fail(failure.getErrorCode(), failure.getMessage(), new HttpException(failure.getMessage()));
            return;
        }
        // begin runs first inside the posted task, so a cancel made before the task runs still
        // blocks the callback.
        client.execute(new Runnable() {
            @Override
            public void run() {
                if (!begin()) {
                    return;
                }
                if (callback instanceof DataCallback) {
                    ((DataCallback<T>) callback).onSuccess(result);
                } else if (callback instanceof ValueCallback) {
                    ((ValueCallback<T>) callback).onSuccess(result);
                } else if (callback instanceof RequestCallback) {
                    ((RequestCallback<T>) callback).onResponse(ApiCallV2.this, new Response<>(ApiCallV2.this, result));
                }
            }
        });
    }

    void fail(final String errorCode, final String message, final Throwable throwable) {
        // Uses the same dispatch as deliver, but each callback kind gets its own error shape:
        // DataCallback gets message and code, ValueCallback the message only, and RequestCallback
        // the throwable.
        client.execute(new Runnable() {
            @Override
            public void run() {
                if (!begin()) {
                    return;
                }
                if (callback instanceof DataCallback) {
                    ((DataCallback<T>) callback).onError(message, errorCode);
                } else if (callback instanceof ValueCallback) {
                    ((ValueCallback<T>) callback).onError(message);
                } else if (callback instanceof RequestCallback) {
                    ((RequestCallback<T>) callback).onError(ApiCallV2.this, throwable);
                }
            }
        });
    }

    /**
     * On the main thread, before a result is handed over: leaves the owner's lifecycle and tells
     * whether the call still wants it.
     */
    private boolean begin() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
        }
        return !canceled;
    }
}
