/*
 * Callback for a single value: onSuccess receives the result and onError receives only a message.
 */
package net.fenrezo.android.core.http.callback;

/**
 * desc: 只一个值时返回，成功/失败回调
 */
public interface ValueCallback<T> {
    void onSuccess(T t);

    void onError(String msg);
}
