/*
 * Process-wide entry point for the HTTP layer. getService turns an annotated service interface
 * into a dynamic proxy. Each proxied call is parsed once into an ApiRequest, which becomes either
 * a new ApiCallV2 or a message queued on a WebSocketCall shared per path. Two OkHttpClients share
 * one header store: baseClient carries the network check and header interceptors, and client is
 * derived from it with its own timeouts plus session and pass-through interceptors. Headers, extra
 * params, interceptors and the base URL set here are read by the calls this client creates, and
 * results are posted to the main thread through execute.
 */
package net.fenrezo.android.core.http;

import android.webkit.URLUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.callback.RequestCallback;
import net.fenrezo.android.core.http.converter.Converter;
import net.fenrezo.android.core.http.converter.ObjectToStringConverter;
import net.fenrezo.android.core.http.interceptor.HeaderInterceptor;
import net.fenrezo.android.core.http.interceptor.NetworkCheckInterceptor;
import net.fenrezo.android.core.http.interceptor.PassThroughInterceptor;
import net.fenrezo.android.core.http.interceptor.ResultStateInterceptor;

/****************************************************************************
 * |||                                                                      *
 * ||| 请求客户端                                                           *
 * |||                                                                      *
 ****************************************************************************/
public class ApiClient {

    /**
     * Holder idiom: the JVM initialises this class once, on the first getInstance call. Concurrent
     * first callers therefore all receive the same instance without explicit locking.
     */
    private static class SingletonHolder {
        private final static ApiClient instance = new ApiClient();
    }

    /**
     * 获取实例
     */
    public static ApiClient getInstance() {
        return ApiClient.SingletonHolder.instance;
    }

    /**
     * 返回监听
     */
    public ResultStateInterceptor.ResultStateListener getSession() {
        if (sessionHolder == null) {
            return null;
        }
        return sessionHolder.getListener();
    }

    /**
     * 默认构造函数
     */
    private ApiClient() {
    }

    /**
     * The list it returns is merged into every signed request (RequestSigner.signParams) and every
     * WebSocket message (WebSocketCall.encodeParams). It is read again for each request.
     */
    public interface ParamProvider {
        List<RequestParam> getParams();
    }

    /**
     * Holds one proxy per service interface, so repeated getService calls for the same Class
     * return the identical object.
     */
    private final Map<Class, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Holds one parsed ApiRequest per interface Method, so annotation parsing happens once per
     * method rather than once per invocation.
     */
    private final Map<Method, ApiRequest> methodCache = new ConcurrentHashMap<>();
    /**
     * Maps each request path to its open WebSocketCall. A call removes its own entry through
     * removeWebSocket when it is marked closed.
     */
    private final Map<String, WebSocketCall> webSocketCalls = new ConcurrentHashMap<>();
    /**
     * Added only to client, so requests sent through baseClient skip the session/result-state
     * check.
     */
    private final ResultStateInterceptor sessionHolder = new ResultStateInterceptor();
    /**
     * Added to baseClient. Because client is built from baseClient.newBuilder(), which copies its
     * interceptors, headers set here reach both clients.
     */
    private final HeaderInterceptor headerStore = new HeaderInterceptor();
    String baseUrl;
    OkHttpClient baseClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new NetworkCheckInterceptor())
            .addInterceptor(headerStore)
            .build();
    /**
     * Inherits baseClient's 15 s connect timeout and its network-check and header interceptors. It
     * overrides read to 30 s and write to 600 s, then appends the session and pass-through
     * interceptors. Interceptors run in this order: network check, headers, session, pass-through.
     */
    OkHttpClient client = baseClient.newBuilder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .addInterceptor(sessionHolder)
            .addInterceptor(new PassThroughInterceptor())
            .build();
    ParamProvider paramProvider;
    Converter<Object, String> paramConverter = new ObjectToStringConverter();

    /**
     * 获取Service
     *
     * @param service 服务接口
     * @param <T>     类型
     */
    public <T> T getService(final Class<T> service) {
        // Double-checked lookup: the unlocked read serves the common cached case. The recheck
        // under the lock ensures createService runs at most once per interface even when threads
        // race on the first call.
        T impl = (T) serviceCache.get(service);
        if (impl == null) {
            synchronized (serviceCache) {
                impl = (T) serviceCache.get(service);
                if (impl == null) {
                    impl = createService(service);
                    serviceCache.put(service, impl);
                }
            }
        }
        return impl;
    }

    /**
     * 创建ApiService
     *
     * @param service 服务接口
     * @param <T>     类型
     */
    private <T> T createService(final Class<T> service) {
        // Validation runs before the proxy is built. If it throws, nothing is put into
        // serviceCache and the next getService call validates again.
        HttpLogger.validateServiceInterface(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object... args)
                            throws Throwable {
                        ApiRequest apiRequest = parseMethod(method);
                        // The args are stored on the ApiRequest taken from methodCache, which is
                        // the same object for every call of this method.
                        apiRequest.setArgs(args);
                        // The webSocket flag is fixed when the method is parsed. Such methods
                        // return a SocketCall, and all others return a fresh ApiCallV2 each time.
                        if (apiRequest.webSocket) {
                            return openWebSocket(apiRequest);
                        }
                        return new ApiCallV2<>(ApiClient.this, apiRequest);
                    }
                });
    }

    private SocketCall openWebSocket(ApiRequest apiRequest) {
        WebSocketCall webSocketCall;
        // The lock makes two concurrent requests for the same path share one WebSocketCall. A
        // closed call is replaced, so a request for a path whose socket has ended gets a new
        // instance instead of the dead one.
        synchronized (webSocketCalls) {
            webSocketCall = webSocketCalls.get(apiRequest.path);
            if (webSocketCall == null || webSocketCall.isClosed()) {
                webSocketCall = new WebSocketCall<>(this, apiRequest);
                webSocketCalls.put(apiRequest.path, webSocketCall);
            }
        }
        // This only queues the encoded request. Nothing is sent until the caller invokes
        // enqueue(callback) on the returned SocketCall, which connects or flushes the queue.
        webSocketCall.enqueue(apiRequest);
        return webSocketCall;
    }

    /**
     * Called from WebSocketCall.markClosed, so the next openWebSocket for this path builds a new
     * call.
     */
    void removeWebSocket(String path) {
        if (webSocketCalls != null) {
            webSocketCalls.remove(path);
        }
    }

    private ApiRequest parseMethod(Method method) {
        ApiRequest apiRequest = methodCache.get(method);
        if (apiRequest != null) {
            return apiRequest;
        }
        // The same double-check as getService, so ApiRequest.Builder parses each Method only once.
        synchronized (methodCache) {
            apiRequest = methodCache.get(method);
            if (apiRequest == null) {
                apiRequest = new ApiRequest.Builder(method).build();
                methodCache.put(method, apiRequest);
            }
        }
        return apiRequest;
    }

    /**
     * 设置监听
     */
    public void setSession(ResultStateInterceptor.ResultStateListener listener) {
        if (sessionHolder != null) {
            sessionHolder.setListener(listener);
        }
    }

    /**
     * 设置全局消息头
     */
    public void setSessionId(String key) {
        if (headerStore != null) {
            headerStore.removeHeader(key);
        }
    }

    /**
     * 格式化base url
     */
    public ApiClient setBaseUrl(String baseUrl) {
        // An invalid URL throws IllegalArgumentException and leaves the previous baseUrl in place.
        if (URLUtil.isValidUrl(baseUrl)) {
            this.baseUrl = baseUrl;
            return this;
        } else throw new IllegalArgumentException("Illegal URL: " + baseUrl);
    }

    /**
     * 添加公用拦截器
     */
    public void addInterceptor(Interceptor interceptor) {
        if (client != null) {
            // OkHttpClient is immutable, so each added interceptor rebuilds client with it
            // appended after the existing ones. baseClient is not changed. Code that reads client
            // afterwards, such as WebSocketCall.connect, sees the new chain.
            client = client.newBuilder().addInterceptor(interceptor).build();
        }
    }

    /**
     * 添加消息头
     */
    public void setHeader(String key, String value) {
        // The header is stored in headerStore, which sits in both clients' chains, so it applies
        // to every later request.
        if (headerStore != null)
            headerStore.addHeader(key, value);
    }

    /**
     * 批量添加header
     */
    public void setHeaders(Map<String, String> headers) {
        if (headerStore != null)
            headerStore.addHeaders(headers);
    }

    /**
     * 获取消息头
     */
    public Map<String, String> getHeaders() {
        if (headerStore != null)
            return headerStore.getHeaders();
        return null;
    }

    /**
     * 下载文件
     *
     * @param sUrlPath      下载url
     * @param sStoragePath  保存路径
     * @param resumable     是否支持断点续传
     * @param callback      下载回调
     */
    public ApiCall<File> downloadFile(String sUrlPath, String sStoragePath, boolean resumable, RequestCallback<File> callback) {
        // Passes a null owner, so this download is not tied to any lifecycle.
        return downloadFile(null, sUrlPath, sStoragePath, resumable, callback);
    }

    /**
     * 下载文件
     *
     * @param sUrlPath      下载url
     * @param sStoragePath  保存路径
     * @param callback      下载回调
     */
    public ApiCall<File> downloadFile(androidx.lifecycle.LifecycleOwner owner, String sUrlPath, String sStoragePath, RequestCallback<File> callback) {
        // Resumable defaults to true in this overload.
        return downloadFile(owner, sUrlPath, sStoragePath, true, callback);
    }

    /**
     * 下载文件
     *
     * @param sUrlPath      下载url
     * @param sStoragePath  保存路径
     * @param callback      下载回调
     */
    public ApiCall<File> downloadFile(androidx.lifecycle.LifecycleOwner owner, String sUrlPath, String sStoragePath, boolean resumable, RequestCallback<File> callback) {
        // The parent directory of the target path is created before the DownloadCall is built.
        app.util.CommonUtils.ensureParentDir(sStoragePath);
        ApiCall<File> fileApiCall = new DownloadCall(this, sUrlPath, sStoragePath, resumable, owner);
        // The callback is registered as the call's progress listener before the call is handed
        // back.
        fileApiCall.setProgressListener(callback);
        return fileApiCall;
    }

    /**
     * 执行回调
     */
    public void execute(Runnable runnable) {
        // Every delivery that goes through here runs on the main thread. ProgressRequestBody and
        // WebSocketCall use it for their callbacks.
        XLExecutor.runOnMainThread(runnable);
    }

    /**
     * The provider is read at each signing or WebSocket encoding, so replacing it affects only
     * later requests.
     */
    public void setParamProvider(ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
    }
}
