/*
 * Wraps the Umeng social share SDK. preInit and init set the SDK up, and init does so once per
 * process. configPlatforms registers the WeChat, QQ/Qzone and Sina Weibo keys and builds the one
 * shared listener, and share() builds a ShareAction for a single platform. Each listener callback
 * except onStart ends in onShareFinished, which closes an open XLShareActivity without animation.
 * onActivityResult forwards activity results to UMShareAPI so the SDK can fire those callbacks.
 * share() depends on init having run, because shareListener is only built by configPlatforms.
 */
package net.fenrezo.android.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.DrawableRes;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.base.lib.common.config.AppDrawables;
import app.util.AppContext;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ErrorReporter;

public class ShareHelper {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Integer platform codes used by the text-copy sheet. ShareTextFactory writes them into share
     * text, e.g. QQ becomes "3".
     */
    public static final int PLATFORM_WEIXIN_CIRCLE = 1;
    public static final int PLATFORM_WEIXIN = 2;
    public static final int PLATFORM_QQ = 3;
    public static final int PLATFORM_QZONE = 4;
    public static final int PLATFORM_WEIBO = 5;

    /**
     * Stays null until configPlatforms runs past its config check. Until then, share() passes a
     * null callback.
     */
    private static UMShareListener shareListener;

    /**
     * Set before the SDK calls, so a second init() returns at once even if the first one failed
     * partway.
     */
    private static boolean initialized;

    /**
     * Package-level hook that runs after every finished, failed or cancelled share.
     */
    static void onShareFinished() {
        finishShareActivity();
    }

    private static void finishShareActivity() {
        // The lookup returns null when no share activity is open, and then nothing is closed.
        XLShareActivity activity = (XLShareActivity) ActivityStack.findActivity(XLShareActivity.class);
        if (activity != null) {
            activity.finishWithoutAnimation();
        }
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        UMConfigure.init(AppContext.getApplication(), UMConfigure.DEVICE_TYPE_PHONE, null);
        configPlatforms();
    }

    public static void configPlatforms() {
        // When the app has no share keys, no platform is registered and no listener is built.
        if (!AppDrawables.isShareConfigured()) {
            return;
        }
        // WeChat and QQ get the same file-provider authority: the app package name plus a fixed
        // suffix, used when local files are shared.
        String fileProviderStr = AppContext.getApplication().getPackageName() + ".xlcore.fileprovider";
        PlatformConfig.setWeixin(AppDrawables.WEIXIN_APP_ID, AppDrawables.WEIXIN_APP_SECRET);
        PlatformConfig.setWXFileProvider(fileProviderStr);


        PlatformConfig.setQQZone(AppDrawables.QQ_APP_ID, AppDrawables.QQ_APP_KEY);
        PlatformConfig.setQQFileProvider(fileProviderStr);


        PlatformConfig.setSinaWeibo(AppDrawables.SINA_APP_KEY, AppDrawables.SINA_APP_SECRET, "http://sns.whalecloud.com");

        // The success and error callbacks show a toast (the error one appends the throwable's
        // message), and then close the share activity. A cancel only closes it.
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtils.showSuccess("分享成功");
                onShareFinished();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastUtils.showFailure("分享失败，" + t.getMessage());
                onShareFinished();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                onShareFinished();
            }
        };
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void preInit() {
        // Passes a null app key and the channel name "stable".
        UMConfigure.preInit(AppContext.getApplication(), null, "stable");
    }

    /**
     * The image comes from imageUrl, else localBitmap, else defaultIconResId, in that order.
     * webUrl decides between a text share and a link card.
     */
    public static void share(Activity activity, SharePlatform platform, String title, String description, String webUrl, String imageUrl, Bitmap localBitmap, @DrawableRes int defaultIconResId) {
        ShareAction shareAction = new ShareAction(activity)
                .setCallback(shareListener)
                .setPlatform(platform.shareMedia);
        // The image is built before the branch because both branches use it, as the media or as
        // the card thumbnail.
        UMImage image = buildImage(AppContext.getApplication(), imageUrl, localBitmap, defaultIconResId);
        // Weibo, or a share with no link, sends the image plus the text "title + space + webUrl",
        // or just the title when there is no link.
        // Every other platform gets a link card with title, description and thumbnail.
        if (platform == SharePlatform.Weibo || TextUtils.isEmpty(webUrl)) {
            shareAction.withMedia(image);
            shareAction.withText(TextUtils.isEmpty(webUrl) ? title : title + " " + webUrl);
        } else {
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(description);
            shareAction.withMedia(web);
        }


        shareAction.share();
    }

    /**
     * If UMShareAPI.get throws, the error is reported and swallowed, so the host activity's result
     * handling carries on. The forward then simply doesn't happen.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI api = null;
        try {
            api = UMShareAPI.get(AppContext.getApplication());
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }
        if (api != null) {
            api.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Picks the first usable image source: a valid URL, then the given bitmap, then the drawable
     * resource, and lastly a fixed remote picture.
     */
    private static UMImage buildImage(Context context, String imageUrl, Bitmap localBitmap, @DrawableRes Integer defaultIconResId) {
        UMImage umImage;
        // URLUtil.isValidUrl returns false for null or empty strings, so a missing imageUrl falls
        // through to the bitmap.
        if (URLUtil.isValidUrl(imageUrl)) {
            umImage = new UMImage(context, imageUrl);
        } else if (localBitmap != null) {
            umImage = new UMImage(context, localBitmap);
        } else if (defaultIconResId != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultIconResId);
            umImage = new UMImage(context, bitmap);
        } else {
            umImage = new UMImage(context, "https://avatar.cdn.example/images/96x96_99999999999999999999999999999999.jpg");
        }
        return umImage;
    }

    /**
     * Both package names are handed to the installed-app lookup as varargs, so either app counts
     * as installed.
     */
    public static final String[] QQ_PACKAGES = {QQ_PACKAGE, "com.qzone"};

    /**
     * Maps the helper's platform choices to Umeng SHARE_MEDIA values. share() reads shareMedia to
     * pick the target.
     */
    public enum SharePlatform {
        WeiXin(SHARE_MEDIA.WEIXIN),
        WeiXin_Circle(SHARE_MEDIA.WEIXIN_CIRCLE),
        QQ(SHARE_MEDIA.QQ),
        Qzone(SHARE_MEDIA.QZONE),
        Weibo(SHARE_MEDIA.SINA);

        private final SHARE_MEDIA shareMedia;

        SharePlatform(SHARE_MEDIA shareMedia) {
            this.shareMedia = shareMedia;
        }
    }
}
