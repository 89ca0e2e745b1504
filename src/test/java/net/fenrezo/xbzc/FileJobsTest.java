package net.fenrezo.xbzc;

import static net.fenrezo.xbzc.MineJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import net.fenrezo.android.common.router.RouteRequest;
import net.fenrezo.android.common.router.RouterUtils;

/** The library's file screens: the download request and the document preview, against the API stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private static String notes;

    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
        notes = System.getProperty("xbzc.server") + "/downloads/notes.txt";
    }

    /** Opens a route's screen as the app's callers do, with the parameters given as name, value pairs. */
    private static Activity route(String path, String... params) throws ClassNotFoundException {
        RouteRequest request = RouterUtils.request(path);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        request.start(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The dialog queues the request under the name typed; an emptied name falls back to the file's own. */
    @Test
    public void downloadRequestQueuesTheFileByItsName() throws Exception {
        Activity named = route("ROUTE_DOWNLOAD_WITH_DIR_DIALOG", "PARAM_FILE_URL", notes, "PARAM_FILE_NAME", "复习要点.txt");
        assertEquals("复习要点", ((EditText) named.findViewById(R.id.et_downLoad_windowFileName)).getText().toString());
        named.findViewById(R.id.tv_downLoad_windowConfirm).performClick();
        assertTrue(named.isFinishing());

        Activity unnamed = route("ROUTE_DOWNLOAD_WITH_DIR_DIALOG", "PARAM_FILE_URL", notes, "PARAM_FILE_NAME", "");
        ((EditText) unnamed.findViewById(R.id.et_downLoad_windowFileName)).setText("");
        unnamed.findViewById(R.id.tv_downLoad_windowConfirm).performClick();

        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        assertEquals(2, downloads.getRequestCount());
        assertEquals(notes, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("复习要点.txt", shadowOf(downloads.getRequest(0)).getTitle());
        assertEquals("notes.txt", shadowOf(downloads.getRequest(1)).getTitle());
    }

    /** On Wi-Fi the preview downloads the document and, as the reader opens no type here, hands it on by its type. */
    @Test
    public void documentPreviewDownloadsTheFileAndHandsItOnByItsType() throws Exception {
        Application app = wifi();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain"); // as Android's own table
        // FileProvider keeps its roots for the life of the process; each test here has new data folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Activity preview = route("common/documentPreview", "PARAM_FILE_URL", notes, "PARAM_FILE_NAME", "复习要点.txt");
        assertTrue(AppLauncher.describe(preview), AppLauncher.describe(preview).contains("[复习要点.txt]"));
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme()); // through the app's FileProvider, readable by the other app
        assertTrue(new String(preview.getContentResolver().openInputStream(view.getData()).readAllBytes(), "UTF-8").startsWith("第一单元 复习要点"));
    }

    /** A local document that is gone: the preview says so and offers its button again. */
    @Test
    public void documentPreviewOfAMissingLocalFileFailsAndOffersItsButton() throws Exception {
        String gone = new File(wifi().getFilesDir(), "复习要点.txt").getPath();
        Activity preview = route("common/documentPreview", "PARAM_FILE_URL", gone, "PARAM_FILE_NAME", "复习要点.txt");
        assertEquals("下载失败请重试", AccountJobsTest.toast());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_docPreview_previewBtn).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.fr_docPreview_progressContainer).getVisibility());
    }

    private static Application wifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        return app;
    }
}
