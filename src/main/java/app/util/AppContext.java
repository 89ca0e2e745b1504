package app.util;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * <b>功能：</b>
 *
 * 提供Application的Context
 */
public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Returns null until setApplication is called. A later call replaces the value.
     */
    public static Application getApplication() {
        return application;
    }

}
