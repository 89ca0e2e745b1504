package net.fenrezo.android.core.http;

import net.fenrezo.android.core.http.callback.ValueCallback;

/**
 * 返回类型为 SocketCall 的接口方法经 web socket 发送
 */
public interface SocketCall<T> {

    SocketCall<T> enqueue(ValueCallback<T> callback);

    void close();

    boolean isClosed();
}
