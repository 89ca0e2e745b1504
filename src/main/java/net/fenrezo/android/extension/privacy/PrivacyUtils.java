/*
 * Shows the privacy dialog until the user agrees and tells the activity once agreement exists.
 * Each show method passes an app name and URLs to showAgreement. showAgreement sends AGREE_ACTION
 * at once when FileChecker.isTrue accepts the stored SHOWED_KEY value. Otherwise it shows a
 * non-cancelable PrivacyDialog and sends AGREE_ACTION on dismiss only if the key has been written
 * by then. resetAgreement removes the key, so the dialog is shown again.
 */
package net.fenrezo.android.extension.privacy;

import i.a.a.b.storage.StorageHelper;
import app.cache2.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.FileChecker;
import net.fenrezo.android.common.tools.IoUtils;
import net.fenrezo.android.common.tools.UrlConfig;
import net.fenrezo.android.core.file.FileType;

public class PrivacyUtils {

    public static final String AGREE_ACTION = "ACTION_PRIVACY_AGREE";
    public static final String AGREE_REQUIRED_MSG = "请先同意服务协议和隐私协议";

    public static void showXiaobuAgreement(XLBaseActivity activity) {
        // Uses fixed URLs and no child privacy link.
        showAgreement(activity, "知行课堂", "https://www.learning-app.example/help/user-agreement.html", "https://www.learning-app.example/help/service-agreement.html", null);
    }

    public static void showBaseAgreement(XLBaseActivity activity) {
        showAgreement(activity, "", "http://help.learning-cloud.example/protocol/privacy_base_protocol.html", "http://help.learning-cloud.example/protocol/service_base_protocol.html", null);
    }

    /**
     * 协议地址从配置中获取
     */
    public static void showConfiguredAgreement(XLBaseActivity activity) {
        // Reads all three URLs from UrlConfig at call time; the child link appears only if the
        // configured child URL is non-empty.
        showAgreement(activity, "明德在线", UrlConfig.getInstance().getPrivacyProtocolUrl(), UrlConfig.getInstance().getServiceProtocolUrl(), UrlConfig.getInstance().getChildPrivacyProtocolUrl());
    }

    private static String hasAgreed() {
        // Returns the raw stored string; callers judge it only through FileChecker.isTrue.
        return StorageHelper.getString(FileType.Private, PrivacyDialog.SHOWED_KEY);
    }

    public static void resetAgreement() {
        StorageHelper.remove(FileType.Private, PrivacyDialog.SHOWED_KEY);
    }

    public static void showAgreement(XLBaseActivity activity, String appName, String privacyUrl, String serviceUrl, String childPrivacyUrl) {
        // Already agreed: the activity gets AGREE_ACTION and no dialog is built.
        if (FileChecker.isTrue(hasAgreed())) {
            activity.handleEvent(AGREE_ACTION, null);
            return;
        }
        final PrivacyDialog dialog = new PrivacyDialog(activity);
        // Both calls block ways to dismiss without choosing; back presses are handled by
        // PrivacyDialog's own override.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dialog1 -> {
            // Re-reads storage instead of tracking which button closed the dialog, so AGREE_ACTION
            // goes out only when the key reads true at dismiss time.
            if (FileChecker.isTrue(hasAgreed())) {
                activity.handleEvent(AGREE_ACTION, null);
            }
        });

        dialog.showDialog(appName, privacyUrl, serviceUrl, childPrivacyUrl);
    }

    /**
     * Reads one serialized CacheEntry from the file and returns its data. A missing file gives
     * null, and so does any read or cast failure, whose exception is printed and not thrown.
     */
    static byte[] readBytesFromFile(String path) {
        if (!new File(path).exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        CacheEntry cacheEntry = null;

        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            cacheEntry = (CacheEntry) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(ois);
        }

        return cacheEntry != null ? cacheEntry.data : null;
    }


}
