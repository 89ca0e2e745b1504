/*
 * Reports either one result or an error message together with its error code.
 */
package net.fenrezo.android.core.http.callback;

/**
 * desc: 成功/失败回调
 */
public interface DataCallback<T> {
    /**
     * Holds "2147483647"; the constant below holds "2147483646".
     */
    String MAX_INT_STRING = String.valueOf(Integer.MAX_VALUE);

    String MAX_INT_MINUS_ONE_STRING = String.valueOf(Integer.MAX_VALUE - 1);

    void onSuccess(T t);

    void onError(String msg, String errCode);
}
