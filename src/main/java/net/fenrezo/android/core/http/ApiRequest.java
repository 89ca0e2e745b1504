/*
 * Turns one annotated interface method into request data in two stages: Builder.build reads the
 * annotations once, and setArgs then fills baseUrl, path and params from each call's arguments.
 * ApiCallV2 reads url() and params right after setArgs, so the two must run in that order for each
 * call. setArgs assigns a fresh params list every time, so a call already built keeps the list it
 * was given.
 */
package net.fenrezo.android.core.http;

import android.net.Uri;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.BaseUrl;
import net.fenrezo.android.core.http.annotation.Multipart;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.Retry;

/**
 * 由接口方法的注解解析出的请求：ApiClient 按方法缓存，每次调用由 setArgs 填入参数
 */
class ApiRequest {

    private final String apiPath;
    private final String fixedBaseUrl;
    /**
     * Per parameter: its @Param name, or null for a @Path segment.
     */
    private final String[] paramNames;
    final Type responseType;
    /**
     * True when the return type is SocketCall or a subtype of it.
     */
    final boolean webSocket;
    final boolean multipart;
    final int retry;

    String baseUrl;
    String path;
    List<RequestParam> params = new ArrayList<>();

    private ApiRequest(Builder builder) {
        apiPath = builder.apiPath;
        fixedBaseUrl = builder.baseUrl;
        paramNames = builder.paramNames;
        responseType = builder.responseType;
        webSocket = builder.webSocket;
        multipart = builder.multipart;
        retry = builder.retry;
    }

    /**
     * Values go in as text (objects as JSON), except files and byte arrays, which are sent as
     * binary parts.
     */
    void setArgs(Object[] args) {
        ApiClient client = ApiClient.getInstance();
        String base = fixedBaseUrl != null ? fixedBaseUrl : client.baseUrl;
        // A trailing slash is added when missing, so base "x" with apiPath "user" gives "x/user".
        baseUrl = base == null || base.endsWith("/") ? base : base + "/";
        StringBuilder pathBuilder = new StringBuilder(apiPath);
        List<RequestParam> list = new ArrayList<>();
        // Arguments are matched to paramNames by index; with no parameters, args is never read, so
        // a null array does no harm.
        for (int i = 0; i < paramNames.length; i++) {
            Object value = args[i];
            if (paramNames[i] == null) {
                // @Path arguments are encoded and appended in parameter order, so apiPath "user"
                // with arguments 42 and "a b" gives "user/42/a%20b".
                pathBuilder.append('/').append(Uri.encode(String.valueOf(value)));
            } else if (!RequestSigner.isSignable(value)) {
                // Values that RequestSigner will not sign are kept as they are and marked as not a
                // form field, which makes buildRequest send multipart.
                list.add(new RequestParam(paramNames[i], value, false));
            } else {
                // A null value stays null; any other value goes through the client's
                // paramConverter.
                list.add(new RequestParam(paramNames[i], value == null ? null : client.paramConverter.convert(value)));
            }
        }
        path = pathBuilder.toString();
        params = list;
    }

    String url() {
        return baseUrl + path;
    }

    static class Builder {
        private final Method method;
        private String apiPath;
        private String baseUrl;
        private String[] paramNames;
        private Type responseType;
        private boolean webSocket;
        private boolean multipart;
        private int retry;

        Builder(Method method) {
            this.method = method;
        }

        ApiRequest build() {
            ApiPath path = method.getAnnotation(ApiPath.class);
            if (path == null) {
                throw new IllegalArgumentException("@ApiPath missing on " + method);
            }
            apiPath = path.value().startsWith("/") ? path.value().substring(1) : path.value();
            BaseUrl base = method.getAnnotation(BaseUrl.class);
            baseUrl = base == null ? null : base.value();
            Retry retryCount = method.getAnnotation(Retry.class);
            retry = retryCount == null ? 0 : retryCount.value();
            multipart = method.isAnnotationPresent(Multipart.class);
            webSocket = SocketCall.class.isAssignableFrom(method.getReturnType());

            Type returnType = method.getGenericReturnType();
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("return type needs a type argument: " + method);
            }
            // The first type argument is the response type; a nested generic such as List<User>
            // keeps only List.
            responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            if (responseType instanceof ParameterizedType) {
                responseType = ((ParameterizedType) responseType).getRawType();
            }

            Annotation[][] annotations = method.getParameterAnnotations();
            paramNames = new String[annotations.length];
            // Every parameter needs @Param or @Path; a parameter that has both is sent as a param
            // under its @Param name.
            for (int i = 0; i < annotations.length; i++) {
                boolean found = false;
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Param) {
                        paramNames[i] = ((Param) annotation).value();
                        found = true;
                    } else if (annotation instanceof net.fenrezo.android.core.http.annotation.Path) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new IllegalArgumentException("parameter " + i + " needs @Param or @Path: " + method);
                }
            }
            return new ApiRequest(this);
        }
    }
}
