package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Dark or light status bar icons and text, where the system lets the app choose (Android 6+). */
public class StatusBarModeUtil {

    /** Dark icons, for a light status bar. */
    public static void setDarkMode(Activity activity) {
        setLightStatusBarFlag(activity, true);
    }

    /** Light icons, for a dark or coloured status bar. */
    public static void setLightMode(Activity activity) {
        setLightStatusBarFlag(activity, false);
    }

    private static void setLightStatusBarFlag(Activity activity, boolean on) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags = on ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }
}
