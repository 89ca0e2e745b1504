/*
 * Exercises the update flow: before each test the server publishes version 1.1.0 and after it
 * 1.0.0 again, so only these tests see a newer version. Tests clear UpdateChecker's finished flag
 * when they need the start-up check to run again. An install shows up as a started activity with
 * the package MIME type, and the md5 of the installed content is compared with the offer's
 * PARAM_FILE_MD5 extra. The crash test waits until the app has installed CrashHandler as the
 * default handler, then reads the single file in its crash directory.
 */
package net.fenrezo.xbzc;

import static net.fenrezo.xbzc.MineJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.security.crypto.HexDigestUtils;
import app.ui.privacy.CrashHandler;
import net.fenrezo.android.common.mutedownload.MuteUpdater;
import net.fenrezo.android.common.router.AppUpdateAskActivity;
import net.fenrezo.android.common.update.UpdateChecker;
import net.fenrezo.android.common.update.XLAppUpdateActivity;
import server.ApiServer;
import server.Downloads;

/** The app's upkeep: the update check from the start and the update screens against the API stand-in, and the crash file. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /**
     * The MIME type of an Android package, carried by the install intent.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Before
    public void publishNewerVersion() {
        AppLauncher.signOut();
        Downloads.publish(server, "1.1.0");
    }

    @After
    public void withdrawIt() {
        Downloads.publish(server, "1.0.0");
    }

    @Test
    public void startsUpdateCheckOffersTheNewerVersion() throws Exception {
        // With the flag cleared the start-up check runs again on launch.
        UpdateChecker.setCheckFinished(false);
        Activity screen = AppLauncher.launch();
        // A newer version makes launch land on the update screen instead of the main screen.
        assertEquals(XLAppUpdateActivity.class, screen.getClass());
        assertTrue(AppLauncher.describe(screen), AppLauncher.describe(screen).contains("[发现新版1.1.0]"));
    }

    /** The ask screen's 更新 checks, the update screen downloads the package and installs it only if its md5 holds. */
    @Test
    public void updateDownloadsThePackageChecksItsMd5AndInstalls() throws Exception {
        Activity ask = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AppUpdateAskActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // Kept as the offer and reused below with a changed md5.
        Intent offer = shadowOf(ask).getNextStartedActivity();
        Activity update = AppLauncher.follow(offer);
        update.findViewById(R.id.tv_do_update).performClick();
        // Peeks without consuming, so getNextStartedActivity can still read the intent.
        await(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(APK, install.getType());
        assertEquals(offer.getStringExtra("PARAM_FILE_MD5"), HexDigestUtils.bufferDigest(java.nio.ByteBuffer.wrap(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData()).readAllBytes())));
        assertTrue(update.isFinishing());

        // A digest the downloaded package will not match; the screen must then offer a retry and
        // start no install.
        offer.putExtra("PARAM_FILE_MD5", "0123456789abcdef0123456789abcdef");
        Activity wrong = AppLauncher.follow(offer);
        wrong.findViewById(R.id.tv_do_update).performClick();
        TextView status = wrong.findViewById(R.id.tv_file_size_update);
        await(() -> "下载失败，是否重试？".contentEquals(status.getText()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void closingOnWifiDownloadsSilentlyAndReopeningOffersInstall() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        UpdateChecker.setCheckFinished(false);
        // Launch returns the update screen, and its intent is the offer.
        Intent offer = AppLauncher.launch().getIntent();
        Activity first = AppLauncher.follow(offer);
        // Closing on Wi-Fi finishes the screen while the package keeps downloading silently.
        first.findViewById(R.id.iv_close_update).performClick();
        assertTrue(first.isFinishing());
        // Waits until MuteUpdater holds a package for 1.1.0 with the offered md5.
        await(() -> MuteUpdater.isApkValid(first.getPackageName(), "1.1.0", offer.getStringExtra("PARAM_FILE_MD5")));
        Activity again = AppLauncher.follow(offer);
        // With the package already present the button reads "安装" and installs at once.
        assertEquals("安装", ((TextView) again.findViewById(R.id.tv_do_update)).getText().toString());
        again.findViewById(R.id.tv_do_update).performClick();
        assertEquals(APK, shadowOf(again).getNextStartedActivity().getType());
    }

    @Test
    public void crashHandlerWritesTheCrashFileWithItsStack() throws Exception {
        // The app installs the handler during start-up, so the test waits for it.
        await(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ((CrashHandler) Thread.getDefaultUncaughtExceptionHandler())
                .saveCrashLog(new IllegalStateException("page gone", new IOException("disk gone")));
        File[] files = new File(CrashHandler.getCrashDir()).listFiles();
        // Exactly one crash file: the directory is expected to hold only the one written here.
        assertEquals(1, files.length);
        String text = Files.readString(files[0].toPath());
        // The file holds the exception, its stack from this test method, and the cause line.
        assertTrue(text, text.contains("java.lang.IllegalStateException: page gone")
                && text.contains("at net.fenrezo.xbzc.UpdateJobsTest.crashHandlerWritesTheCrashFileWithItsStack")
                && text.contains("Caused by: java.io.IOException: disk gone"));
    }
}
