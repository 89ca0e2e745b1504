package net.fenrezo.android.core.http;

/**
 * 一次调用的结果：回调中的 body，或由 execute() 在当前线程取得
 */
public class Response<T> {

    private final ApiCallV2<T> call;
    private T body;

    Response(ApiCallV2<T> call, T body) {
        this.call = call;
        this.body = body;
    }

    public T body() {
        return body;
    }

    /**
     * Sends the request on this thread; null on failure.
     */
    public T execute() {
        body = call.execute();
        return body;
    }
}
