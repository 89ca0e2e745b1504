/*
 * Keeps one WebSocket per request path for ApiClient. Each request becomes a JSON string queued
 * until the socket opens. The connection is made lazily on enqueue(callback), and onOpen drains
 * the queue. Incoming text frames are converted to T and delivered to a weakly held callback on
 * the main thread. Any close or failure moves the call permanently to CLOSE and drops it from
 * ApiClient's registry, so the next request for that path creates a fresh call.
 */
package net.fenrezo.android.core.http;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.core.http.callback.ValueCallback;
import net.fenrezo.android.core.http.converter.StringToObjectConverter;

/****************************************************************************
 * |||                                                                      *
 * ||| websocket实现                                                         *
 * |||                                                                      *
 ****************************************************************************/
public class WebSocketCall<T> implements SocketCall<T> {

    /**
     * State only moves IDLE to OPEN to CLOSE, and connect refuses anything but IDLE, so a call
     * never reconnects.
     */
    private enum State {
        IDLE, OPEN, CLOSE
    }

    private WebSocket webSocket;
    private final ApiClient client;
    /**
     * Only a weak reference is kept, so this call does not keep the callback alive. Once it is
     * collected, messages and errors are dropped. Each enqueue(callback) replaces the previous
     * one.
     */
    private WeakReference<ValueCallback<T>> callback;
    private String path;
    private Type responseType;
    private String baseUrl;
    /**
     * Volatile because OkHttp's listener threads write it while caller threads read it in enqueue
     * and connect.
     */
    private volatile State state = State.IDLE;
    private LinkedList<String> pendingMessages = new LinkedList<>();

    WebSocketCall(ApiClient client, ApiRequest request) {
        this.client = client;
        path = request.path;
        responseType = request.responseType;
        baseUrl = request.baseUrl;
    }

    @Override
    public void close() {
        if (webSocket != null) {
            // Code 1000 is the normal-closure status. The call is marked closed right away rather
            // than waiting for onClosed.
            webSocket.close(1000, null);
        }
        markClosed();
    }

    @Override
    public boolean isClosed() {
        return state == State.CLOSE;
    }

    private Request buildRequest() {
        // Plain concatenation, so exactly one of baseUrl and path must supply the joining slash.
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        return builder.build();
    }

    private void connect() {
        if (state != State.IDLE) {
            throw new RuntimeException("this webSocket closed");
        }
        // Guards against a second socket when enqueue is called again before onOpen sets OPEN.
        if (webSocket == null) {
            // Uses ApiClient.client, so its header, session and added interceptors apply to the
            // handshake.
            webSocket = client.client.newWebSocket(buildRequest(), listener);
        }
    }

    private WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Must be set before flushPending, whose loop runs only while the state is OPEN.
            state = State.OPEN;
            Log.e("WebSocketCall", "onOpen ");
            flushPending();
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.e("WebSocketCall", "onClosing ");
            // Marks closed as soon as the peer starts closing, so new requests for this path get a
            // new call.
            markClosed();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Log.e("WebSocketCall", "receive " + text);
            // Conversion runs on OkHttp's thread, and only the callback dispatch moves to the main
            // thread.
            final T message = new StringToObjectConverter<T>(responseType).convert(text);
            client.execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback.get() != null) {
                        // A frame that does not convert to T is reported as onError("").
                        if (message == null) {
                            callback.get().onError("");
                            return;
                        }
                        if (message instanceof RE_Result) {
                            RE_Result result = (RE_Result) message;
                            // An RE_Result whose state is "0" is treated as an error. Any other
                            // state, or an empty one, goes to onSuccess.
                            if (!TextUtils.isEmpty(result.getState()) && result.getState().equals("0")) {
                                callback.get().onError("");
                                return;
                            }
                        }
                        callback.get().onSuccess(message);
                    }
                }
            });

        }

        @Override
        public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
            // Binary frames are ignored.
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.e("WebSocketCall", "onClosed ");
            markClosed();
            client.execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback.get() != null) {
                        callback.get().onError("");
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e("WebSocketCall", "onFailure ");
            // close() marks the call closed and removes it from ApiClient before the error is
            // delivered.
            close();
            t.printStackTrace();
            client.execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback.get() != null) {
                        callback.get().onError("");
                    }
                }
            });
        }
    };

    /**
     * Synchronized with enqueue(ApiRequest) so the queue is not changed while it drains. Empty
     * strings are dropped without being sent.
     */
    private synchronized void flushPending() {
        while (state == State.OPEN && pendingMessages.size() > 0) {
            String message = pendingMessages.removeFirst();
            if (!TextUtils.isEmpty(message)) {
                Log.e("WebSocketCall", "send " + message);
                webSocket.send(message);
            }
        }
    }

    /**
     * Unlike RequestSigner, every param is included without filtering or signing. Provider params
     * come after the request's, so on a duplicate name the provider value wins: request uid=2 with
     * provider uid=1 sends uid=1.
     */
    private String encodeParams(ApiRequest request) {
        List<RequestParam> params = request.params;
        ApiClient.ParamProvider paramProvider = client.paramProvider;
        List<RequestParam> customParams = null;
        if (paramProvider != null) {
            customParams = paramProvider.getParams();
        }
        if (customParams == null) {
            customParams = new ArrayList<>();
        }
        params.addAll(customParams);

        Map<String, Object> normalParams = new HashMap<>();
        for (RequestParam curParam : params) {
            normalParams.put(curParam.getName(), curParam.getValue());
        }
        return app.util.JsonUtils.toJson(normalParams);
    }

    @Override
    public SocketCall<T> enqueue(ValueCallback<T> callback) {
        this.callback = new WeakReference<ValueCallback<T>>(callback);
        // When not yet open this connects, which throws once closed, and onOpen flushes the queue
        // later. When already open the queue is flushed immediately.
        if (state != State.OPEN) {
            connect();
        } else {
            flushPending();
        }
        return this;
    }

    /**
     * Only queues the encoded JSON. Sending happens in flushPending once the socket is open.
     */
    synchronized void enqueue(ApiRequest request) {
        pendingMessages.addLast(encodeParams(request));
    }

    private void markClosed() {
        state = State.CLOSE;
        // Removes this path from ApiClient, so the next openWebSocket for it builds a new call.
        client.removeWebSocket(path);
    }
}
