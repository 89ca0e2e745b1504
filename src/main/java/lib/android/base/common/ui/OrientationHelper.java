package lib.android.base.common.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

import app.util.Log2;

/**
 * Android 8.0 throws when a translucent or floating activity has a fixed orientation; there the
 * orientation is cleared before onCreate and later requests are dropped.
 */
public final class OrientationHelper {

    private OrientationHelper() {
    }

    public static boolean isOrientationLocked(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return false;
        }
        // obtainStyledAttributes needs the ids in ascending order: windowIsFloating < windowIsTranslucent.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } finally {
            a.recycle();
        }
    }

    public static void applyOrientationLock(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            Log2.info(e);
        }
    }
}
