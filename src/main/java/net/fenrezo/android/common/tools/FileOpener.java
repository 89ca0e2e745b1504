/*
 * Builds intents that view a file, take a photo, pick a file, open settings pages or launch other
 * apps, and starts them so that a missing target gives a toast, a fallback screen or nothing, not
 * an exception. Files reach other apps as FileProvider content Uris from uriForFile, with the
 * grant flags the receiver needs. Most starts go through startSafely, which reports failure as
 * false. The camera methods ask for the permission first and return the photo path at once, before
 * the user answers.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.file.FileTypeUtils;
import app.util.AppContext;
import net.fenrezo.android.common.permission.PermissionRequester;

/** Hands files, settings and other apps' screens to the system. */
public class FileOpener {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /** The authority ShareHelper names for the app's FileProvider. */
    private static String authority(Context context) {
        return context.getPackageName() + ".xlcore.fileprovider";
    }

    private static Uri uriForFile(Context context, File file) {
        try {
            // Throws IllegalArgumentException when the file lies outside the directories the
            // provider declares, and that case falls back to a plain file Uri.
            return FileProvider.getUriForFile(context, authority(context), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    private static String mimeType(File file) {
        String extension = FileTypeUtils.getExtension(file.getName());
        // Checked before the type map, so an .apk always gets the installer type and opens in the
        // package installer.
        if ("apk".equalsIgnoreCase(extension)) {
            return APK_MIME;
        }
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mime == null ? "*/*" : mime;
    }

    /** A view intent for the file, readable by the app that takes it. */
    public static Intent createOpenIntent(File file) {
        // The application context supplies the provider authority, and the new-task flag below
        // lets the intent be started from any context.
        Context context = AppContext.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriForFile(context, file), mimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the file in the app that views its type; an .apk goes to the package installer. */
    public static void open(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        if (!startSafely(context, createOpenIntent(file))) {
            ToastUtils.show("没有可以打开此文件的应用");
        }
    }

    /** This app's detail page in the system settings, where its permissions are granted. */
    public static void open(Context context) {
        // The data Uri has the form package:<package name>, which tells the details screen which
        // app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        startSafely(context, intent);
    }

    public static void openStorageManager(Activity activity) {
        if (!startSafely(activity, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))) {
            startSafely(activity, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void openNotificationSettings(Activity activity) {
        // The per-app notification page exists from Android 8. Earlier systems, or a start that
        // fails, end on the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            if (startSafely(activity, intent)) {
                return;
            }
        }
        open(activity);
    }

    /** Lets the user pick any file; the result comes back to the activity under requestCode. */
    public static void openLocalFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Limits the choice to items that can be opened as a stream, so the returned Uri can be
        // read.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以选择文件的应用");
        }
    }

    /** Asks for the camera permission, then the system camera; returns the path the photo goes to. */
    public static String openCamera(final Activity activity, View anchor, final int requestCode) {
        // The file is named before the permission is asked, so its path can be returned at once.
        // The caller keeps it, since the camera writes the photo to this path.
        final File file = newPhotoFile(activity);
        PermissionRequester.requestCamera(anchor, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    try {
                        activity.startActivityForResult(captureIntent(activity, file), requestCode);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show("没有可用的相机");
                    }
                }
            }
        });
        return file.getPath();
    }

    public static String takePhoto(final Fragment fragment, View anchor, final int requestCode) {
        final File file = newPhotoFile(fragment.requireContext());
        PermissionRequester.requestCamera(anchor, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // The permission answer can come after the fragment has been detached, when
                // requireContext would throw, so such answers are dropped.
                if (isSuccess && fragment.isAdded()) {
                    try {
                        fragment.startActivityForResult(captureIntent(fragment.requireContext(), file), requestCode);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show("没有可用的相机");
                    }
                }
            }
        });
        return file.getPath();
    }

    private static File newPhotoFile(Context context) {
        // This is null when shared storage is not available, and the app's internal files
        // directory stands in then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // Only the name is made here, and the camera app creates the file. Two calls in the same
        // millisecond get the same name.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private static Intent captureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size image to this Uri, and the write grant
        // lets it do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(context, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The launcher screen of the first installed package of those given, or null. */
    public static ActivityInfo findInstalledActivity(Context context, String... packages) {
        for (String packageName : packages) {
            // This is null when the package is not installed or has no launcher screen, and then
            // the next name is tried. The order of the names is the order of preference.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                ActivityInfo info = launch.resolveActivityInfo(context.getPackageManager(), 0);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    public static void launchActivity(Activity activity, ActivityInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(info.packageName, info.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(activity, intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static boolean startSafely(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws. The flag is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
