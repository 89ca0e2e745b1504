/*
 * Wraps runtime permission requests for microphone, storage, Wi-Fi with location, location,
 * camera, and camera with microphone behind one shared flow. Each feature method first asks
 * hasUngrantedPermission whether any relevant permission is still missing. If one is, it shows a
 * PermissionNotifyDialog explaining why, and calls requestPermissions only after the user
 * confirms; if the user declines, it reports false to the callback. When nothing is missing, or
 * the view has no context, it goes straight to requestPermissions. That method subscribes to
 * PermissionManager, hands the outcome to the callback and, on denial, shows a snackbar or toast.
 */
package net.fenrezo.android.common.permission;

import android.Manifest;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import app.api.AppResources.PermissionNames;

import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ErrorReporter;

/**
 * 权限请求工具类
 */

public class PermissionRequester {

    /**
     * Each boolean that PermissionManager emits for the requested set goes to the callback, when
     * one is given, before any denial message appears. A false result always leads to
     * showPermissionSnackbar, which falls back to a toast when anchor is null. A SecurityException
     * is treated as a denial, but then the message is shown only for a non-null anchor. Any other
     * error goes to ErrorReporter, and the callback receives no result.
     */
    public static void requestPermissions(final View anchor, @androidx.annotation.StringRes final int snack,
                                          final PermissionCallback callback, String... permissions) {
        PermissionManager.getInstance()
                .request(permissions)
                .subscribe(grantSuccess -> {
                    if (callback != null) {
                        callback.onResult(grantSuccess);
                    }
                    if (!grantSuccess)
                        showPermissionSnackbar(anchor, snack);
                }, throwable -> {
                    if (throwable instanceof SecurityException) {
                        if (callback != null)
                            callback.onResult(false);
                        if (anchor != null)
                            showPermissionSnackbar(anchor, snack);
                    } else {
                        ErrorReporter.getInstance().report(throwable);
                    }
                });
    }

    /**
     * A single-method result hook. This class also uses it to carry the PermissionNotifyDialog
     * choice: true for confirm, false for cancel.
     */
    public interface PermissionCallback {
        void onResult(boolean isSuccess);
    }


    public static void requestRecordAudio(View view, PermissionCallback callback) {
        // Only the microphone permission decides whether the explanation dialog appears. The
        // storage permissions requested alongside it are not checked here, so they never trigger
        // the dialog on their own.
        if (hasUngrantedPermission(view, Manifest.permission.RECORD_AUDIO)) {
            showPermissionNotifyDialog(view.getContext(), "请允许我们使用您的麦克风，录制您的声音", isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_audio, callback,
                                       Manifest.permission.RECORD_AUDIO,
                                       Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_audio, callback,
                               Manifest.permission.RECORD_AUDIO,
                               Manifest.permission.READ_EXTERNAL_STORAGE,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    public static void requestStorage(@NonNull View view, PermissionCallback callback) {
        String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Either storage permission being missing is enough to show the dialog. Declining the
        // dialog reports false without ever asking the system.
        if (hasUngrantedPermission(view, permissions)) {
            showPermissionNotifyDialog(view.getContext(), "请允许我们使用您的存储权限，缓存图片和视频，选择您所需要的文件", isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_storage, callback, permissions);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_storage, callback, permissions);
        }
    }

    public static void requestWifiAndLocation(View view, PermissionCallback callback) {
        String[] permissions = { Manifest.permission.ACCESS_WIFI_STATE,
                                 Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                 Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS };
        StringBuilder sb = new StringBuilder();
        // The dialog text is built only from the groups that are missing. Example: with Wi-Fi
        // granted and location missing, the buffer is still empty after this line, so no newline
        // is added and the text holds only the location sentence. With both missing, the text is
        // the Wi-Fi line, a newline, then the location line.
        sb.append(hasUngrantedPermission(view, Manifest.permission.ACCESS_WIFI_STATE) ? "请允许我们获取您的网络信息，方便上班考勤" : "");
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(
                hasUngrantedPermission(view, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                       Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
                        ? "请允许我们获取您精准的位置信息，方便上班考勤" : "");
        // An empty buffer means every listed permission is already granted, so the request runs
        // without a dialog.
        if (sb.length() > 0) {
            showPermissionNotifyDialog(view.getContext(), sb.toString(), isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_wifi, callback, permissions);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_wifi, callback, permissions);
        }
    }

    /**
     * The dialog reports the user's choice through the same callback type, with true meaning the
     * user agreed.
     */
    private static void showPermissionNotifyDialog(Context context, String content, PermissionCallback callback) {
        new PermissionNotifyDialog(context, content, callback).show();
    }


    public static void requestCamera(View view, PermissionCallback callback) {
        // As with the microphone, only CAMERA decides whether the dialog appears, even though both
        // storage permissions are requested with it.
        if (hasUngrantedPermission(view, Manifest.permission.CAMERA)) {
            showPermissionNotifyDialog(view.getContext(), "请允许我们使用您的相机，拍照/摄像/扫描二维码", isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_camera, callback, Manifest.permission.CAMERA,
                                       Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_camera, callback,
                               Manifest.permission.CAMERA,
                               Manifest.permission.READ_EXTERNAL_STORAGE,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void requestLocation(View view, PermissionCallback callback) {
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                 Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS };
        if (hasUngrantedPermission(view, permissions)) {
            showPermissionNotifyDialog(view.getContext(), "请允许我们获取您更精准的位置，方便上班考勤", isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_location, callback, permissions);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_location, callback, permissions);
        }
    }


    /**
     * Returns true as soon as one permission is found not granted. A null view or null context
     * yields false, which makes callers skip the explanation dialog and request directly. An empty
     * permission list also yields false.
     */
    private static boolean hasUngrantedPermission(View view, String... permissions) {
        if (view == null || view.getContext() == null) return false;
        for (String perm : permissions) {
            if (!PermissionManager.getInstance()
                    .isGranted(perm))
                return true;
        }
        return false;
    }

    public static void requestCameraAndRecordAudio(View view, PermissionCallback callback) {
        StringBuilder sb = new StringBuilder();
        // Text is assembled the same way as in requestWifiAndLocation: the camera line, the
        // microphone line, or both joined by a newline. Storage is requested too but never adds
        // text.
        sb.append(hasUngrantedPermission(view, Manifest.permission.CAMERA) ? "请允许我们使用您的相机，拍照/摄像/扫描二维码" : "");
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(hasUngrantedPermission(view, Manifest.permission.RECORD_AUDIO) ? "请允许我们使用您的麦克风，录制您的声音" : "");
        if (sb.length() > 0) {
            showPermissionNotifyDialog(view.getContext(), sb.toString(), isCommit -> {
                if (isCommit) {
                    requestPermissions(view, PermissionNames.permission_cameraRecordAudio, callback,
                                       Manifest.permission.CAMERA,
                                       Manifest.permission.RECORD_AUDIO,
                                       Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            requestPermissions(view, PermissionNames.permission_cameraRecordAudio, callback,
                               Manifest.permission.CAMERA,
                               Manifest.permission.RECORD_AUDIO,
                               Manifest.permission.READ_EXTERNAL_STORAGE,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows a long snackbar with the given message and an action labelled from
     * PermissionNames.permission_button. The action passes the clicked view's context to
     * FileOpener.open.
     */
    public static void showPermissionSnackbar(View anchor, @StringRes int snack) {
        // Without an anchor there is nothing to attach a snackbar to, so the message is shown as a
        // toast instead.
        if (anchor == null) {
            ToastUtils.show(snack);
            return;
        }
        try {
            String btnName = anchor.getContext()
                    .getString(PermissionNames.permission_button);
            Snackbar snackbar = Snackbar.make(anchor, anchor.getContext()
                    .getString(snack), Snackbar.LENGTH_LONG);
            snackbar.setAction(btnName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileOpener.open(v.getContext());
                }
            });
            snackbar.show();
        } catch (Exception ex) {
            // Any exception while building or showing the snackbar falls back to the same toast,
            // so the user still sees the message.
            ToastUtils.show(snack);
        }
    }

}
