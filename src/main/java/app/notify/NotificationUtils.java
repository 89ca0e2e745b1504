/*
 * Posts local notifications, including a download-complete notice that opens the file when tapped.
 * It also checks whether notifications and the "notifyAndChat" channel are enabled, and opens
 * system settings screens through a chain of fallbacks. That chain tries the channel page on
 * Android O and later, then the app notification page, then the app details page, then general
 * settings. It stops at the first launch that does not throw and shows a toast if all of them
 * fail. The class also keeps per-group mute flags in private storage, and prompts the user to turn
 * notifications on at intervals counted in AppPrefs.
 */
package app.notify;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.base.lib.common.config.AppDrawables;
import i.a.a.a.push.NotificationHelper;
import app.prefs.AppPrefs;
import i.a.a.b.storage.StorageHelper;

import java.io.File;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CommonUtil;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.RomUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileType;

public class NotificationUtils {

    /**
     * AppPrefs key for the counter that spaces out the enable-notifications prompt in
     * showNotificationTip.
     */
    private static final String TIP_COUNT_KEY = "NOTIFICATION_TIP_COUNT";

    /**
     * Static and starting at 0, so the first notification in a process gets id 1 and the count
     * restarts whenever the process does.
     */
    private static int sNOTIFICATION_ID;

    /**
     * 通用通知
     */
    public static void showNotification(final Context context,
                                        @DrawableRes int iconResId,
                                        String tag,
                                        String testTitle,
                                        String content,
                                        Intent intent) {

        //构建NotificationCompat.Builder对象
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder();
        //利用PendingIntent来包装我们的intent对象,使其延迟跳转
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Incremented before each post, so every notification in this process gets a new id and
        // does not replace an earlier one.
        sNOTIFICATION_ID++;
        builder.setContentTitle(testTitle)
                .setContentText(content)
                .setSmallIcon(iconResId)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The notification is keyed by tag plus id, and the tag is the package name with the
        // caller's tag appended, for example the package name followed by "download".
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        //发送通知
        manager.notify(context.getPackageName() + tag, sNOTIFICATION_ID, builder.build());
    }

    /**
     * Returns without posting when the path is empty or no file exists there. Otherwise the
     * notification names the file and carries the intent from FileOpener that opens it.
     */
    public static void notifyDownloadComplete(Context activity, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        final String TAG = "download";
        showNotification(activity
                , AppDrawables.DOWNLOAD_ICON
                , TAG
                , "下载完成"
                , String.format("点击打开文件%s", file.getName())
                , FileOpener.createOpenIntent(new File(filePath)));

    }

    /**
     * Puts the package under both the Settings extra and the plain "app_package" key, and the uid
     * under "app_uid", so settings screens that read either set of keys get the values.
     */
    private static Intent createAppNotificationIntent(Context context) {
        String packageName = context.getPackageName();
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
        intent.putExtra("app_package", packageName);
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        return intent;
    }

    /**
     * Uses the same channel id that createChannelSettingsIntent opens.
     */
    public static boolean isNotificationEnabled(Context context) {
        return isChannelEnabled(context, "notifyAndChat");
    }

    /**
     * Returns false when the app-level switch is off. Below Android O, or with an empty id, only
     * that switch counts. Otherwise a channel that has not been created yet counts as enabled, and
     * an existing channel is enabled unless its importance is NONE.
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }

        if (!TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                return true;
            }
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Fallback order: on Lollipop and later the app notification page, then the app details page,
     * then general settings. Each step runs only if the previous launch threw.
     */
    public static void openAppNotificationSettings(Activity activity, int requestCode) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            success = startSettingsActivity(activity, createAppNotificationIntent(activity), requestCode);
        }
        if (success) {
            return;
        }

        success = startSettingsActivity(activity, createAppDetailsIntent(activity), requestCode);
        if (success) {
            return;
        }

        success = startSettingsActivity(activity, createSettingsIntent(), requestCode);

        if (!success) {
            ToastUtils.show("打开应用设置失败，请手动前往");
        }
    }

    /**
     * On Android O and later it tries the channel page first. If that fails, or on older versions,
     * it falls back to the full chain in openAppNotificationSettings.
     */
    public static void openNotificationSettings(Activity activity, int requestCode) {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            success = startSettingsActivity(activity, createChannelSettingsIntent(activity), requestCode);
        }
        if (success) {
            return;
        }
        openAppNotificationSettings(activity, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Intent createChannelSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "notifyAndChat");
        return intent;
    }

    public static Intent createAppDetailsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    public static Intent createSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SETTINGS);
        return intent;
    }

    /**
     * Reports success as "startActivityForResult did not throw". Any exception, such as no
     * activity handling the intent, returns false so the caller moves on to its next fallback. The
     * result arrives in the activity's onActivityResult under requestCode.
     */
    private static boolean startSettingsActivity(Activity activity, Intent intent, int requestCode) {
        try {
            intent.setFlags(0);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when RomUtils reports any one of the five listed vendor systems, checked in order until
     * the first match.
     */
    public static boolean isVendorRom() {
        if (RomUtils.isEmui()) {
            return true;
        }
        if (RomUtils.isMiui()) {
            return true;
        }
        if (RomUtils.isFlyme()) {
            return true;
        }
        if (RomUtils.isOppo()) {
            return true;
        }
        if (RomUtils.isVivo()) {
            return true;
        }
        return false;
    }

    /**
     * One storage key per group, so a null id yields the key "groupMute_null".
     */
    private static String groupMuteKey(String groupId) {
        return "groupMute_" + groupId;
    }

    /**
     * A group counts as muted when any non-empty value is stored. setGroupMuted writes "1" to mute
     * and removes the key to unmute.
     */
    public static boolean isGroupMuted(String groupId) {
        String strValue = StorageHelper.getString(FileType.Private, groupMuteKey(groupId));
        return CommonUtil.isNotEmpty(strValue);
    }

    public static void setGroupMuted(String groupId, boolean isMuted) {
        String key = groupMuteKey(groupId);
        if (isMuted) {
            StorageHelper.putString(FileType.Private, key, "1");
        } else {
            StorageHelper.remove(FileType.Private, key);
        }
    }

    /**
     * When notifications are enabled, the counter resets to 0 and nothing is shown. While they are
     * disabled, each call stores the next count and shows the popup only when the value read was
     * 0.
     */
    public static void showNotificationTip(XLBaseActivity act) {
        boolean notificationEnabled = isNotificationEnabled(act);
        if (notificationEnabled) {
            AppPrefs.setIntValue(TIP_COUNT_KEY, 0);
            return;
        }

        int showTipCount = AppPrefs.getIntValue(TIP_COUNT_KEY, 0);
        int countPlusOne = showTipCount + 1;
        // The count wraps to 0 on reaching 15. The first disabled call reads 0, stores 1 and shows
        // the popup. Reads of 1 to 13 store 2 to 14 silently, and a read of 14 stores 0. The next
        // call then reads 0 and shows the popup again, so it appears once every 15 calls.
        int newCount = countPlusOne >= 15 ? 0 : countPlusOne;
        AppPrefs.setIntValue(TIP_COUNT_KEY, newCount);
        if (showTipCount != 0) {
            return;
        }
        new AlertPopup.AlertPopupBuilder(act, act.getRootView())
                .setTitle("消息通知")
                .setMessage("小云姐姐发现您关闭了通知，这样会错过各种通知和提醒，建议您打开！")
                .setNegativeText("知道了")
                .setPositiveText("去打开")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View popup, boolean isPositive) {
                        // Only the positive button acts, routing to the app's "user/systemSetting"
                        // page rather than a system screen.
                        if (isPositive) {
                            RouterUtils.request("user/systemSetting")
                                    .start(act);
                        }
                    }
                })
                .build().show();
    }
}
