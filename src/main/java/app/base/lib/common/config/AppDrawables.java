package app.base.lib.common.config;

import android.text.TextUtils;

/**
 * Share-platform keys and the default icons of shares and download notifications.
 */
public final class AppDrawables {
    // No share-platform keys ship with the app, so sharing stays unconfigured.
    public static final String WEIXIN_APP_ID = "";
    public static final String WEIXIN_APP_SECRET = "";
    public static final String QQ_APP_ID = "";
    public static final String QQ_APP_KEY = "";
    public static final String SINA_APP_KEY = "";
    public static final String SINA_APP_SECRET = "";

    public static int DEFAULT_SHARE_ICON;
    public static int DOWNLOAD_ICON;

    private static String shareIconKey;
    private static String downloadIconKey;

    private AppDrawables() {
    }

    public static boolean isShareConfigured() {
        return !TextUtils.isEmpty(WEIXIN_APP_ID) && !TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(SINA_APP_KEY);
    }

    public static void setDefaultIconKeys(String shareKey, String downloadKey) {
        shareIconKey = shareKey;
        downloadIconKey = downloadKey;
    }

    public static void setDefaultIconRes(int shareIcon, int downloadIcon) {
        DEFAULT_SHARE_ICON = shareIcon;
        DOWNLOAD_ICON = downloadIcon;
    }
}
