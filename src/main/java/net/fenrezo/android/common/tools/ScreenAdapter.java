/*
 * Rescales Android display metrics so layouts match a fixed design width in portrait or a fixed
 * design height in landscape. applyDensity derives a density from the activity's pixel size,
 * writes it into both the activity's and the application's DisplayMetrics, and records the result
 * in a shared DisplayInfoCache. saveDisplayInfo persists that record, and applySavedMetrics writes
 * it back. The first adapt call registers one ComponentCallbacks; on each configuration change it
 * goes through the activities in ActivityStack that ActivityUtil.isActive accepts, reapplying the
 * design size in the matching orientation and restoring the recorded metrics otherwise. The dp, sp
 * and px conversions read density from the same cache, so they follow the adapted values.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util.AppContext;
import app.util.CommonUtils;

public class ScreenAdapter {
    /**
     * Shared by every method in the class; it holds the last metrics applied and loads the stored
     * ones when empty.
     */
    private static DisplayInfoCache displayInfo = new DisplayInfoCache();

    public static int pxToSp(float pxValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
        // example, 30 px at scaled density 2.88 is 10.42 + 0.5, which becomes 10.
        return (int) (pxValue / getScaledDensity() + 0.5f);
    }

    public static int spToPx(float spValue) {
        return (int) (spValue * getScaledDensity() + 0.5f);
    }

    public static int getDisplayHeight() {
        return displayInfo.getHeight();
    }

    public static int getDisplayWidth() {
        return displayInfo.getWidth();
    }

    public static void saveDisplayInfo() {
        displayInfo.save();
    }

    public static float getDensity() {
        return displayInfo.getDensity();
    }

    public static float getScaledDensity() {
        return displayInfo.getScaledDensity();
    }

    private static void adjustForLandscape(Configuration newConfig) {
        if (ActivityStack.getStack().empty()) {
            return;
        }

        // A null configuration counts as not landscape and takes the restore path.
        final boolean isLandscape = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        for (Activity activity : ActivityStack.getStack()) {

            if (!ActivityUtil.isActive(activity)) {
                continue;
            }

            // Landscape reapplies the design height. Any other orientation restores the recorded
            // metrics, but only when they are already in memory.
            if (isLandscape) {
                applyDensity(activity, getDesignHeight(), false);
            } else if (displayInfo.isSaved()) {
                DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
                DisplayMetrics appDisplayMetrics = AppContext.getApplication().getResources().getDisplayMetrics();
                DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

                appDisplayMetrics.widthPixels = activityDisplayMetrics.widthPixels =
                        displayInfo.getWidth();
                appDisplayMetrics.heightPixels = activityDisplayMetrics.heightPixels =
                        displayInfo.getHeight();
                appDisplayMetrics.density = activityDisplayMetrics.density =
                        displayInfo.getDensity();
                appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi =
                        displayInfo.getDensityDpi();
                // The font scale is the system's ratio of scaled density to density, so the user's
                // text-size setting carries over onto the restored density; for example, 3.3 over
                // 3.0 gives 1.1.
                float scale = systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density;
                appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity =
                        activityDisplayMetrics.density * scale;
            }
        }
    }


    private static float getDesignWidth() {
        // CommonUtils.isLargeScreen picks the wider of the two design widths.
        return CommonUtils.isLargeScreen() ? 540 : 375;
    }

    public static int dpToPx(float dpValue) {
        // For example, 10 dp at density 2.88 is 28.8 + 0.5, which is cast to 29 px.
        return (int) (dpValue * getDensity() + 0.5f);
    }
    public static int pxToDp(float pxValue) {
        return (int) (pxValue / getDensity() + 0.5f);
    }

    private static void adjustForPortrait(Configuration newConfig) {
        if (ActivityStack.getStack().empty()) {
            return;
        }

        final boolean isPortrait = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;


        for (Activity activity : ActivityStack.getStack()) {

            if (!ActivityUtil.isActive(activity)) {
                continue;
            }

            if (isPortrait) {
                // Mirrors adjustForLandscape with the roles swapped: portrait reapplies the design
                // width, and other orientations restore the recorded metrics.
                applyDensity(activity, getDesignWidth(), true);
            } else if (displayInfo.isSaved()) {
                DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
                DisplayMetrics appDisplayMetrics = AppContext.getApplication().getResources().getDisplayMetrics();
                DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

                appDisplayMetrics.widthPixels = activityDisplayMetrics.widthPixels =
                        displayInfo.getWidth();
                appDisplayMetrics.heightPixels = activityDisplayMetrics.heightPixels =
                        displayInfo.getHeight();
                appDisplayMetrics.density = activityDisplayMetrics.density =
                        displayInfo.getDensity();
                appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi =
                        displayInfo.getDensityDpi();
                float scale = systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density;
                appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity =
                        activityDisplayMetrics.density * scale;
            }

        }
    }

    private static float getDesignHeight() {
        return 920;
    }

    /**
     * Double overload with the same rounding as the float version.
     */
    public static int dpToPx(double dpValue) {
        return (int) (dpValue * getDensity() + 0.5);
    }

    /**
     * One callback serves the whole class. Whichever adapt method runs first registers it; later
     * calls to either method only reapply density and do not change which adjuster handles
     * configuration changes.
     */
    private static ComponentCallbacks callbacks;

    public static void adaptToDesignWidth(Activity activity) {
        if (callbacks == null) {
            callbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    adjustForPortrait(newConfig);
                }

                @Override
                public void onLowMemory() {
                }
            };

            activity.registerComponentCallbacks(callbacks);
        }

        applyDensity(activity, getDesignWidth(), true);
    }

    public static void adaptToDesignHeight(Activity activity) {
        if (callbacks == null) {
            callbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    adjustForLandscape(newConfig);
                }

                @Override
                public void onLowMemory() {
                }
            };

            activity.registerComponentCallbacks(callbacks);
        }

        applyDensity(activity, getDesignHeight(), false);
    }

    private static void applyDensity(Activity activity, float designSize, boolean isPortrait) {
        // Does nothing unless the requested orientation agrees with the mode: portrait mode needs
        // SCREEN_ORIENTATION_PORTRAIT, and landscape mode needs any other value.
        if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) != isPortrait) {
            return;
        }
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = AppContext.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        if (isPortrait) {
            // Portrait divides the shorter side by the design width, so 1080 × 2340 pixels with
            // 375 gives density 2.88. Landscape divides the longer side, so 2340 over 920 gives
            // about 2.54.
            activityDisplayMetrics.density = Math.min(activityDisplayMetrics.widthPixels, activityDisplayMetrics.heightPixels) / designSize;
        } else {
            activityDisplayMetrics.density = Math.max(activityDisplayMetrics.widthPixels, activityDisplayMetrics.heightPixels) / designSize;
        }

        float scale = systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density;

        activityDisplayMetrics.scaledDensity = activityDisplayMetrics.density * scale;

        // DENSITY_DEFAULT is 160, so density 2.88 gives 460.8, which is truncated to 460 dpi.
        activityDisplayMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * activityDisplayMetrics.density);


        // The application metrics get the same densities, so resources read through the
        // application context scale the same way; pixel sizes are left unchanged.
        appDisplayMetrics.density = activityDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity;
        appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi;

        // Records the result in memory only; saveDisplayInfo must be called to persist it.
        displayInfo.set(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels,
                appDisplayMetrics.scaledDensity, appDisplayMetrics.density,
                appDisplayMetrics.densityDpi);
    }

    public static void applySavedMetrics(Activity activity) {
        // Checks memory only, so nothing is applied until applyDensity has run, or a getter has
        // loaded the stored values, in this process.
        if (!displayInfo.isSaved()) {
            return;
        }

        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = AppContext.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        appDisplayMetrics.widthPixels = activityDisplayMetrics.widthPixels =
                displayInfo.getWidth();
        appDisplayMetrics.heightPixels = activityDisplayMetrics.heightPixels =
                displayInfo.getHeight();
        appDisplayMetrics.density = activityDisplayMetrics.density =
                displayInfo.getDensity();
        appDisplayMetrics.densityDpi = activityDisplayMetrics.densityDpi =
                displayInfo.getDensityDpi();
        float scale = systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = activityDisplayMetrics.scaledDensity =
                activityDisplayMetrics.density * scale;
    }
}
