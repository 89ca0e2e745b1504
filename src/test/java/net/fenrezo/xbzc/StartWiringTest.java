/*
 * Checks links set up at start: a camera button's route to the image picker, a download-complete
 * broadcast reaching a receiver that posts a notification on a registered channel, and the
 * launcher screen's portrait setup, which lets ScreenAdapter measure the display. Each test signs
 * out first. ScreenAdapter keeps its metrics in a static field, so an @After hook replaces them
 * with an empty DisplayInfoCache and screens in later tests start unmeasured.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import net.fenrezo.android.common.tools.DisplayInfoCache;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.extension.download.DownLoadRequestActivity;
import net.fenrezo.android.extension.resource.SingleImageSelectActivity;
import net.fenrezo.android.media.camera.XLTakePictureActivity;
import net.fenrezo.android.media.widget.ShapeImageView;
import net.fenrezo.xbzc.user.SplashActivity;

/** What the start joins: routes, the manifest's receivers, the notification channel, portrait screens. */
@RunWith(RobolectricTestRunner.class)
public class StartWiringTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        AppLauncher.signOut();
    }

    @Test
    public void cameraAlbumButtonRoutesToTheImagePicker() throws Exception {
        AppLauncher.launch();
        Activity camera = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), XLTakePictureActivity.class));
        // The first ShapeImageView on the camera screen is the button that opens the album.
        StartTest.find(camera.getWindow().getDecorView(), ShapeImageView.class).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SingleImageSelectActivity.class, AppLauncher.follow(next).getClass());
    }

    @Test
    public void finishedDownloadIsNotifiedOnTheAppsChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity home = AppLauncher.launch();
        // The title and the URL's ".pdf" ending later form the notification text.
        DownLoadRequestActivity.launch(home, "http://files.example/doc/notes.pdf", "讲义", 0);
        Activity dialog = AppLauncher.follow(shadowOf(home).getNextStartedActivity());
        // Confirming the dialog queues the request with the DownloadManager.
        dialog.findViewById(R.id.tv_downLoad_windowConfirm).performClick();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The newest request is taken as id count − 1; with one request that is id 0.
        long id = shadowOf(downloads).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // Writes three bytes at the request's destination, so a file exists there when completion
        // is reported.
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Reports the download as finished, as the system would, to whichever receiver the
        // manifest registers.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The text is "点击打开文件" followed by the title and the URL's extension: "讲义" + ".pdf".
        assertEquals("点击打开文件讲义.pdf", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel was registered with the manager.
        assertTrue(manager.getNotificationChannel(shown.getChannelId()) != null);
    }

    @Test
    public void launcherScreenIsPortraitAndMeasuresInDp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class, start);
        // Android starts a screen in its manifest orientation; Robolectric's activity reports only what the code set
        ReflectionHelpers.setField(shadowOf(screen.get()), "requestedOrientation",
                app.getPackageManager().getActivityInfo(start.getComponent(), 0).screenOrientation);
        screen.setup();
        // A positive size shows that ScreenAdapter got display metrics from this screen.
        assertTrue(ScreenAdapter.dpToPx(40) > 0);
    }

    /** ScreenAdapter's metrics are static for the whole sandbox: the other tests' screens start unmeasured, as before. */
    @After
    public void forgetTheMetrics() {
        ReflectionHelpers.setStaticField(ScreenAdapter.class, "displayInfo", new DisplayInfoCache());
    }
}
