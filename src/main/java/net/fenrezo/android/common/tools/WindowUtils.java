package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.view.View;

public class WindowUtils {

    /** Hides the navigation bar until the user swipes it back. */
    public static void hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
