/*
 * Holds one process-wide listener and logs every reported throwable before passing it on.
 */
package net.fenrezo.android.core.http;

/**
 * 异常上报：交给应用设置的监听
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorListener listener;

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public void report(Throwable e) {
        HttpLogger.logError(e);
        // Read once, so the null check and the call see the same listener; a null throwable is
        // logged but not forwarded.
        ErrorListener current = listener;
        if (current != null && e != null) {
            current.onError(e);
        }
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }
}
