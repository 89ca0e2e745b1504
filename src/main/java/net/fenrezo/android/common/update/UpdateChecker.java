/*
 * Asks the server whether a newer build exists and, when one does, opens the update screen with
 * its notes, download URL, checksum and force flag. The result is kept in two places. A static
 * checkFinished flag is set on each successful response and cleared by the update screen when a
 * forced update is refused. A has-new-version boolean is stored in the shared MemoryStore and read
 * back by hasNewVersion. Only a non-cancelable call from an XLBaseActivity shows a loading message
 * and result toasts; any other caller is checked silently.
 */
package net.fenrezo.android.common.update;

import android.app.Activity;

import app.api.CommonApi;
import app.prefs.AppPrefs;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.router.AppUpdateAskActivity;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;

public class UpdateChecker {
    private static final String APP_TYPE = "2";
    public static final String KEY_HAS_NEW_VERSION = "hasnew_version";

    private static boolean checkFinished;

    static void setHasNewVersion(boolean hasNewVersion) {
        saveHasNewVersion(hasNewVersion);
    }

    public static boolean isCheckFinished() {
        return checkFinished;
    }

    public static void setCheckFinished(boolean checkFinished) {
        UpdateChecker.checkFinished = checkFinished;
    }

    public static void checkUpdate(final Activity activity,
                                   String versionName, boolean cancelable) {
        // Only XLBaseActivity can show loading and results, others check silently
        if (!(activity instanceof XLBaseActivity)) {
            // Forcing cancelable here means the later casts to XLBaseActivity run only for
            // XLBaseActivity callers.
            cancelable = true;
        }
        if (!cancelable) {
            ((XLBaseActivity) activity).showLoadingMessage("检查更新中...");
        }
        ApiCall<RE_Update> call;
        // App type "15" uses the open-API version endpoint; both endpoints take the same fixed app
        // type, version name and package name.
        if ("15".equals(AppPrefs.getAppType())) {
            call = CommonApi.service.checkOpenApiVersion(APP_TYPE, versionName, activity.getPackageName());
        } else {
            call = CommonApi.service.checkVersion(APP_TYPE, versionName, activity.getPackageName());
        }
        // Copied to a final local so the anonymous callback can read it.
        final boolean finalCancelable = cancelable;
        call.enqueueWithLifecycle(ActivityUtil.getLifecycleOwner(activity), new DataCallback<RE_Update>() {
            @Override
            public void onSuccess(RE_Update re) {
                if (!finalCancelable) {
                    ((XLBaseActivity) activity).dismissLoading();
                }

                setCheckFinished(true);

                M_UpDetailDTO dto = re.upDatail;
                // upDatail takes priority; wrapper is used only when upDatail is null.
                if (dto == null) {
                    dto = re.wrapper;
                }

                // An AppUpdateAskActivity caller is closed on every outcome, both here and in
                // onError, before any update screen opens.
                if (activity instanceof AppUpdateAskActivity) {
                    activity.finish();
                }
                // A null DTO or a false upgrade flag means there is no update; the up-to-date
                // toast is shown only to visible checks.
                if (dto == null || CollectionUtil2.isFalse(dto.upgrade)) {
                    setHasNewVersion(false);
                    if (!finalCancelable) {
                        ToastUtils.show("已经是最新版");
                    }
                    return;
                }
                setHasNewVersion(true);
                boolean forceUpdate = CollectionUtil2.isTrue(dto.force);
                String upExplain = dto.upexplain;
                // A forced update adds a notice to the notes that the current version can no
                // longer be used.
                if (forceUpdate) {
                    upExplain += "\n\n亲爱的用户，由于您的版本太低，将不能继续使用，请您"
                            + "升级至最新版本后继续使用";
                }
                XLAppUpdateActivity.start(activity, "发现新版" + dto.ver, upExplain, dto.upgradeurl, dto.fileMd5, dto.ver, forceUpdate);
            }

            @Override
            public void onError(String message, String errorCode) {
                if (activity instanceof AppUpdateAskActivity) {
                    activity.finish();
                }

                if (!finalCancelable) {
                    ((XLBaseActivity) activity).dismissLoading();
                    ToastUtils.show("检查更新失败，请重试");
                }
                setHasNewVersion(false);
            }
        });
    }

    private static void saveHasNewVersion(boolean hasNewVersion) {
        MemoryStore.getInstance().put(KEY_HAS_NEW_VERSION, hasNewVersion);
    }

    /**
     * A missing entry, as before any check has stored one, reads as false.
     */
    public static boolean hasNewVersion() {
        Boolean hasNewVersion = MemoryStore.getInstance().get(KEY_HAS_NEW_VERSION);
        return hasNewVersion != null && hasNewVersion.booleanValue();
    }
}
