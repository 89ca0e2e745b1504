package app.util;

/**
 * Logging is switched off: nothing is written and every method returns -10.
 */
public class Log2 {

    private static final boolean enabled = false;
    private static final String defaultTag = "TAG";

    /**
     * Forwards under the default tag, so it also returns -10.
     */
    public static int info(String msg) {
        return info(defaultTag, msg);
    }

    /**
     * Every overload returns -10 whatever its arguments, so callers must not branch on the result.
     */
    public static int info(String tag, String msg) {
        return -10;
    }

    public static int info(Throwable e) {
        return -10;
    }

    public static int info(String msg, Throwable e) {
        return info(defaultTag, msg, e);
    }

    public static int info(String tag, String msg, Throwable e) {
        return -10;
    }

    public static int error(String msg) {
        return error(defaultTag, msg);
    }

    public static int error(String tag, String msg) {
        return -10;
    }

    public static int error(String tag, Throwable e) {
        return -10;
    }

    public static int error(String tag, String msg, Throwable e) {
        return -10;
    }

    /**
     * Returns an empty string for any throwable.
     */
    public static String stackTraceOf(Throwable e) {
        return "";
    }

    public static int warn(String tag, String msg) {
        return -10;
    }

    public static int warn(String tag, String msg, Throwable e) {
        return -10;
    }

    public static int warn(String tag, Throwable e) {
        return -10;
    }

    public static int debug(String tag, String msg) {
        return -10;
    }

    public static int debug(String tag, String msg, Throwable e) {
        return -10;
    }

    public static int verbose(String tag, String msg) {
        return -10;
    }

    public static int verbose(String tag, String msg, Throwable e) {
        return -10;
    }

    private final static int defaultResult = -10;

    private Log2() {}

}
