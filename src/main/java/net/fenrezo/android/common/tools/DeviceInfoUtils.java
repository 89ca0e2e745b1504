/*
 * Gathers device, process and app facts from Android system services, the package manager and
 * build fields, and caches several of them in static fields after the first lookup. The device key
 * joins the cached Android ID, the telephony device ID and a build string, then hashes the result.
 * The install ID is read from private storage, or created once and written there. Process-name
 * lookups try the platform call or a reflective call first, and fall back to reading the process
 * command line. Other helpers check for installed apps by launch intent or label, read the
 * debuggable flag and foreground importance, and reset the accessibility manager's state by
 * reflection.
 */
package net.fenrezo.android.common.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import i.a.a.b.storage.StorageHelper;
import app.util.AppContext;
import app.util.Log2;
import app.security.crypto.HexDigestUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fenrezo.android.core.file.FileType;

public class DeviceInfoUtils {
    /**
     * Private storage key under which getInstallId keeps the generated UUID.
     */
    private static final String installIdKey = "INSTALL_ID_KEY";
    /**
     * Cache for getAppLabel. Null means no lookup has been made yet, and "" is stored before the
     * lookup, so after a failed or skipped lookup later calls return "" without retrying.
     */
    public static String appLabel; //app名称

    private static String androidId;      //设备Id
    private static String deviceId;
    private static String installId;       //安装生成标识

    /**
     * 判断应用是否已安装
     */

    public static boolean isAppInstalled(Context context, String packageName) {
        // Uses the launch intent rather than package info, so an installed package that has no
        // launcher entry counts as not installed.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    /**
     * 获取设备的androidID
     */
    private static String getCachedAndroidId(Context context) {
        // Null means not queried yet; a null result from Settings leaves the field null, so the
        // query runs again on the next call.
        if (androidId == null) {
            androidId = queryAndroidId(context);
        }
        return androidId;
    }

    public static String getProcessName() {
        String processName = getCurrentProcessName();

        // A null or empty name from getCurrentProcessName falls back to reading
        // /proc/self/cmdline.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        return readProcessCmdline();
    }

    public static String getDeviceKey() {
        // The three parts are joined as "androidId_deviceId_buildInfo", and a null part is
        // formatted as the text "null". The joined string is hashed by
        // HexDigestUtils.stringDigest, so the key changes whenever any part changes.
        return HexDigestUtils.stringDigest(String.format("%s_%s_%s",
                getCachedAndroidId(AppContext.getApplication()),
                getCachedDeviceId(AppContext.getApplication()),
                getDeviceBuildInfo()));

    }

    public static String getInstallId() {
        // Lookup order is memory, then private storage, then a new random UUID that is written
        // back, so the value stays the same across launches until that storage is cleared.
        if (installId == null) {
            installId = StorageHelper.getString(FileType.Private, installIdKey);
            if (TextUtils.isEmpty(installId)) {
                installId = UUID.randomUUID().toString();
                StorageHelper.putString(FileType.Private, installIdKey, installId);
            }
        }
        return installId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String readProcessCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] bytes = new byte[256];
            int len = 0;
            int b;
            // The command line holds NUL-separated arguments. The loop stops at the first zero
            // byte, at end of stream (-1) or after 256 bytes, so only the first argument, the
            // process name, is kept.
            while ((b = in.read()) > 0 && len < bytes.length) {
                bytes[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(bytes, 0, len, StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getCurrentProcessName() {
        // Application.getProcessName exists from API 28. Older releases call the static
        // ActivityThread.currentProcessName by reflection, hence invoke(null), and any failure
        // there yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            return (String) method.invoke(null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName();
        // An unknown process name returns false rather than guessing.
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        // The default process is named after the package; processes declared with a colon suffix
        // do not match.
        return processName.equals(context.getPackageName());
    }


    public static String getAppLabel() {//获取app名称
        if (appLabel != null) {
            return appLabel;
        } else {
            // Set before the application check, so a call made before AppContext has an
            // Application caches "" for good.
            appLabel = "";
        }
        if (AppContext.getApplication() == null) {
            return appLabel;
        }
        // labelRes is a string resource id. A label given as literal text has id 0, so getString
        // throws, the exception is caught and appLabel stays "".
        try {
            //获取app的label 的id
            int id = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).applicationInfo.labelRes;
            //通过app的label的id来获取app的label（名称）
            appLabel = AppContext.getApplication().getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }


    public static boolean isDebuggable(Context context) {
        try {
            // Tests the FLAG_DEBUGGABLE bit of the running app's own flags; any exception gives
            // false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getCachedDeviceId(Context context) {
        // getTelephonyDeviceId returns "" on any exception, and that "" is cached, so a refused
        // lookup is not retried; a null result is queried again.
        if (deviceId == null) {
            deviceId = getTelephonyDeviceId(context);
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceBuildInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND);
        sb.append('_');
        sb.append(Build.MODEL);
        sb.append('_');
        sb.append(Build.BOARD);
        try {
            // The separator goes in before getSerial, so when getSerial throws a SecurityException
            // the string ends with "_". Reordering these steps would change every device key built
            // from this string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sb.append('_');
                sb.append(Build.getSerial());
            }
        } catch (Exception ignored) {

        }
        return sb.toString();
    }

    private static String queryAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("MissingPermission")
    private static String getTelephonyDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a missing permission or a null service, returns "".
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 判断是否安装了名称为智慧课堂的应用
     */
    public static boolean isClassroomAppInstalled(Context context) {
        // Both fixed package names are checked for the same displayed label; an absent package
        // counts as no match.
        if (hasAppLabel(context, "com.booleanbites.tabsample", "智慧课堂")) {
            return true;
        }
        if (hasAppLabel(context, "com.gankao.launcher", "智慧课堂")) {
            return true;
        }
        return false;
    }

    private static boolean hasAppLabel(Context context, String packageName, String label) {
        try {
            ApplicationInfo info = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            // The loaded label must match the given text exactly.
            return TextUtils.equals(info.loadLabel(context.getPackageManager()).toString(), label);
        } catch (PackageManager.NameNotFoundException notFoundException) {
            return false;
        }
    }

    //通过反射将辅助功能状态重置为0
    public static void resetAccessibilityState(Context context) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing is done when accessibility is already off.
            if (!accessibilityManager.isEnabled()) {
                return;
            }

            // setState is looked up on the manager's runtime class and made accessible so that a
            // non-public method can be called. Any failure, such as the method being absent, is
            // logged through Log2 and ignored.
            Method method = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
            method.setAccessible(true);
            method.invoke(accessibilityManager, 0);
        } catch (Exception e) {
            Log2.info(e);
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        String currentPackageName = context.getPackageName();
        boolean currentIsTop = false;
        // Only the first process named exactly like the package is checked. The app counts as in
        // the foreground only when that process has IMPORTANCE_FOREGROUND, and the method returns
        // false when no such process is listed.
        for (final ActivityManager.RunningAppProcessInfo task : tasks) {
            if (task.processName.equals(currentPackageName)) {
                currentIsTop =  task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }
        return currentIsTop;
    }

}
