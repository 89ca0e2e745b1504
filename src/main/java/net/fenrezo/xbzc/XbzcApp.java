/*
 * Sets up the process at start. The main process initializes storage, app identity, the HTTP
 * client, routes, notifications, permissions, uploads, error reporting and sharing. It then hands
 * crash handling, player setup and receiver registration to a background executor. Any other
 * process only records the application context and adjusts the WebView data directory. Errors
 * given to ErrorReporter come back through onError and go to the analytics SDK.
 */
package net.fenrezo.xbzc;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.umeng.analytics.MobclickAgent;

import app.ui.privacy.CrashHandler;
import app.prefs.AppPrefs;
import i.a.a.a.push.NotificationHelper;
import i.a.a.a.receiver.AppReceiverRegistrar;
import app.upload.task.api.UploadManager;
import i.a.a.b.storage.MmkvHelper;
import app.util.AppContext;
import app.util.CommonUtils;

import net.fenrezo.android.common.base.CommonHttpParams;
import net.fenrezo.android.common.permission.PermissionManager;
import net.fenrezo.android.common.router.Router;
import net.fenrezo.android.common.router.RoutePaths;
import net.fenrezo.android.common.share.ShareHelper;
import net.fenrezo.android.common.tools.DeviceInfoUtils;
import net.fenrezo.android.common.tools.WebViewUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.ErrorReporter;
import net.fenrezo.android.media.play2.util.PlayerUtils;
import net.fenrezo.xbzc.util.AuthConfig;
import net.fenrezo.xbzc.util.UserSession;

import okhttp3.HttpUrl;

public class XbzcApp extends MultiDexApplication implements ErrorReporter.ErrorListener {

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before the process check so that non-main processes also have the
        // application context.
        AppContext.setApplication(this);

        // Returning here skips every later step, so code running in another process cannot rely on
        // storage, the API client or routes being set up.
        if (!DeviceInfoUtils.isMainProcess(this)) {
            WebViewUtils.applyDataDirectorySuffix(this);
            return;
        }

        MmkvHelper.initialize(this);

        AppPrefs.setAppVersion("1.0.0");
        // appType must be stored before initNetwork runs, because initNetwork copies it into the
        // appType header.
        AppPrefs.setAppType("166");

        UserSession.initDefaultIcons();
        CommonUtils.initDisplayMetrics();

        initNetwork();

        Router.getInstance().registerRoutes(RoutePaths.APP_MODULE_NAMES);
        NotificationHelper.createNotificationChannel();

        //动态权限处理
        PermissionManager.init(this);

        //初始化上传客户端
        UploadManager.Holder.getInstance().init(this);

        ErrorReporter.getInstance().setListener(this);

        ShareHelper.preInit();

        //其它初始化
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // These steps run on XLExecutor's default executor. They may finish after onCreate
                // returns, in no fixed order relative to later main-thread work.
                CrashHandler.install();
                PlayerUtils.initExoPlayer();
                //动态注册receiver方法
                AppReceiverRegistrar.registerDynamicReceivers(XbzcApp.this);
            }
        });

    }

    private void initNetwork() {
        ApiClient.getInstance().setBaseUrl(CommonUtils.scheme + "://api.example/");

        ApiClient.getInstance().setSession(new AuthConfig());
        ApiClient.getInstance().setParamProvider(new CommonHttpParams());
        ApiClient.getInstance().setHeader("appType", AppPrefs.getAppType());
        ApiClient.getInstance().setHeader("deviceId", DeviceInfoUtils.getInstallId());

        // The setting xbzc.server (README) sends the requests for every host the app names to the API stand-in.
        String server = System.getProperty("xbzc.server");
        // Only the scheme, host and port come from the setting, and the path, query and body are
        // kept, so a login call still goes to testevaluation/user/login on the new host.
        // HttpUrl.get throws IllegalArgumentException for a malformed value, and in onCreate that
        // stops the app from starting.
        if (server != null) {
            HttpUrl to = HttpUrl.get(server);
            ApiClient.getInstance().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build())
                    .build()));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        MobclickAgent.reportError(this, e);
    }
}
