package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import app.util.CommonUtils;

public class ActivityUtil {

    private static final String UPGRADE_ACTIVITY = "net.fenrezo.android.common.router.AppUpdateAskActivity";

    /** The activity behind a context, unwrapping context wrappers; null when there is none. */
    public static Activity getActivityFromContext(Context context) {
        return CommonUtils.findActivity(context);
    }

    public static Activity getActivityContext(Context context) {
        return CommonUtils.findActivity(context);
    }

    /** The fragment activity behind a context, which is also its lifecycle owner. */
    public static FragmentActivity getActivity(Context context) {
        Activity activity = CommonUtils.findActivity(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public static LifecycleOwner getLifecycleOwner(Context context) {
        if (context instanceof LifecycleOwner) {
            return (LifecycleOwner) context;
        }
        Activity activity = CommonUtils.findActivity(context);
        return activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
    }

    public static LifecycleOwner toLifecycleOwner(Context context) {
        return getLifecycleOwner(context);
    }

    public static LifecycleOwner toLifecycle(Context context) {
        return getLifecycleOwner(context);
    }

    /** Not null, not finishing and not destroyed. */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActive(Activity activity) {
        return isValid(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isValid(activity);
    }

    /** The context belongs to an activity that is neither finishing nor destroyed. */
    public static boolean isAlive(Context context) {
        return isValid(CommonUtils.findActivity(context));
    }

    public static void startActivityClearTask(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The app-update screen, or null when this build does not declare it. */
    public static ActivityInfo getUpgradeActivity(Context context) {
        Intent intent = new Intent().setClassName(context, UPGRADE_ACTIVITY);
        return intent.resolveActivityInfo(context.getPackageManager(), 0);
    }
}
