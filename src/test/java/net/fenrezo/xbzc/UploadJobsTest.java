/*
 * Runs the app's uploads under Robolectric and checks what the server holds under each file key
 * they return. The two page tests call a WebView's JS bridge, answer the picker it opens through
 * pick, then read the file key out of the javascript: URL the page last loaded. The block test
 * feeds a large file straight to ResourceUploader and polls until its callback reports success.
 * The one server is started once in startServer, shared by every test and read back through
 * server.upload(key). The last two tests check UploadCache's saved blocks and how many times
 * UploadManager asks a shown fragment for its listeners after bind and after unbind.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import app.jsbridge.WebJsBridge;
import app.upload.ResourceUploader;
import app.upload.UploadCache;
import app.upload.UploadCallback;
import app.upload.task.api.ResourceTask;
import app.upload.task.api.TaskObserver;
import app.upload.task.api.UploadConfig;
import app.upload.task.api.UploadManager;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.common.webview.CommonWebViewActivity;
import net.fenrezo.android.extension.aiclass.AIClassWebViewActivity;
import server.ApiServer;

/** The library's uploads (a web page's picked images, the AI class page's image, a file sent in blocks) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UploadJobsTest {

    /**
     * Set once per class; tests read stored uploads back with server.upload(key) and compare them
     * with what they sent.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass, so all five tests share this one server; the first test builds its page
        // URL from the xbzc.server system property.
        server = AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        // Runs before every test method, by which point startServer has already run once for the
        // class.
        AppLauncher.signOut();
    }

    private static WebView web(Activity screen) {
        // Searches the whole window from the decor view; the cast is needed because the result is
        // not typed as WebView.
        return (WebView) StartTest.find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** Picks an image in the picker that a screen opened for a result, and returns the image's bytes. */
    private static byte[] pick(Activity screen, Intent result) throws Exception {
        // The same cache path is written on every call, so each pick overwrites the previous
        // image.
        File png = new File(screen.getCacheDir(), "picked.png");
        // These fixed bytes are what the caller later compares with the uploaded copy.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="));
        // The intent the screen started for a result is needed as the request that receiveResult
        // answers.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A start for a result is recorded in both of Robolectric's started-activity queues;
        // popping it here as well keeps the next lookup of a started activity from returning the
        // picker instead of the screen started after the result.
        shadowOf(screen).getNextStartedActivity();
        // The path list is wrapped in an ArrayList because List.of does not give a Serializable
        // type that putExtra accepts; the caller's intent may already carry other extras, as the
        // AI class test's lesson id does.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                result.putExtra("PARAM_RE_SELECTED_LIST", new ArrayList<>(List.of(png.getPath()))));
        return Files.readAllBytes(png.toPath());
    }

    @Test
    public void aWebPagesPickedImageIsUploadedAndItsKeyHandedToThePage() throws Exception {
        Activity page = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra(CommonWebViewActivity.EXTRA_URL, System.getProperty("xbzc.server") + "/files/page.html"));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((WebJsBridge) shadowOf(web(page)).getJavascriptInterface("xueleapp")).pickFiles(1, WebJsBridge.MODE_DEFAULT, 1);
        // Runs the work pickFiles posted, so the picker start is recorded before pick looks for
        // it.
        ShadowLooper.idleMainLooper();
        pick(page, new Intent());
        Activity upload = MineJobsTest.next(page);
        // The screen started after the pick is waited on until it is finishing before the page's
        // result is read.
        MineJobsTest.await(upload::isFinishing);
        MineJobsTest.back(page, upload);
        String js = shadowOf(web(page)).getLastLoadedUrl();
        // For a URL of the form javascript:setUploadedFilekey(["k1",…]), splitting on double
        // quotes gives "javascript:setUploadedFilekey([" at index 0 and the first key, k1, at
        // index 1.
        assertTrue(js, js.startsWith("javascript:setUploadedFilekey([\""));
        // This test checks only that something is stored under the key, not that its bytes match
        // the picked image.
        assertTrue(js, server.upload(js.split("\"")[1]) != null);
    }

    @Test
    public void theAiClassPageIsToldOfItsUploadedImage() throws Exception {
        Activity page = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AIClassWebViewActivity.class));
        // Checked before the bridge is called, so a wrong page fails here rather than in the
        // upload wait.
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().endsWith("/files/aiclass.html"));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AIClassWebViewActivity.WebJsBridge) shadowOf(web(page)).getJavascriptInterface("xueleapp")).pickFile("L1");
        ShadowLooper.idleMainLooper();
        // The result carries lesson id L1, the same id passed to pickFile.
        byte[] image = pick(page, new Intent().putExtra("PARAM_THIRD_LESSION_ID", "L1"));
        MineJobsTest.await(() -> shadowOf(web(page)).getLastLoadedUrl().startsWith("javascript:upload('L1',2,100,"));
        // Splitting javascript:upload('L1',2,100,'k1',…) on single quotes gives
        // "javascript:upload(", "L1", ",2,100," and then k1 at index 3.
        String key = shadowOf(web(page)).getLastLoadedUrl().split("'")[3];
        // Unlike the page test, the stored bytes must equal the picked image exactly.
        assertArrayEquals(image, server.upload(key));
    }

    @Test
    public void aFileOverTheBlockLimitIsSentInBlocksAndJoined() throws Exception {
        // 11 × 1024 × 1024 = 11,534,336 bytes; going by its name, the test needs this to exceed
        // the uploader's block limit.
        byte[] bytes = new byte[11 * 1024 * 1024];
        // A fixed seed gives the same bytes on every run.
        new Random(13).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        Files.write(file.toPath(), bytes);
        M_Resource resource = new M_Resource();
        resource.setPath(file);
        List<M_Resource> done = new ArrayList<>();
        new ResourceUploader(List.of(resource), new UploadCallback() {
            public void onUploadStart() { }
            public void onProgress(float progress, int index, int total, boolean uploading, long uploaded, long size) { }
            public void onSuccess(List<M_Resource> list) { done.addAll(list); }
            // If this is called on a thread other than the test's, the error does not fail the
            // test there; done then stays empty and done.get(0) throws after the wait.
            public void onFail() { throw new AssertionError("upload failed"); }
            public void onAlert(String msg) { }
        }).startUpload();
        // Up to 1500 rounds of running the main looper and sleeping 20 ms, so about 30 seconds at
        // most; it stops as soon as onSuccess has filled done.
        for (int i = 0; i < 1500 && done.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The server must return the joined blocks byte for byte under the first resource's file
        // key.
        assertArrayEquals(bytes, server.upload(done.get(0).getFileKey()));
    }

    /** The blocks of a split file are kept under its MD5 and size, so a retry need not split it again. */
    @Test
    public void theBlocksOfASplitFileAreKeptForARetry() {
        // 10485760 is 10 × 1024 × 1024; blocks are saved and loaded under the same MD5 string and
        // size, and both saved blocks must come back.
        UploadCache.saveBlocks("m1", 10485760, List.of(new BlockInfoModel("", "h0", 0), new BlockInfoModel("", "h1", 1)));
        assertEquals(2, UploadCache.loadBlocks("m1", 10485760).size());
    }

    /** A screen bound to the upload manager is asked for its observers when it shows; one shown after unbind is not. */
    @Test
    public void aBoundScreenIsToldOfItsUploadsAndAnUnboundOneIsNot() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UploadManager.Holder.getInstance().bind(screen.getSupportFragmentManager());
        UploadHost bound = new UploadHost();
        // commitNow adds the fragment synchronously, so the count can be checked on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(bound, "bound").commitNow();
        // asked counts getListeners calls, not getObservers calls, so exactly one call is expected
        // while the manager is bound.
        assertEquals(1, bound.asked);
        UploadManager.Holder.getInstance().unbind(screen.getSupportFragmentManager());
        UploadHost unbound = new UploadHost();
        screen.getSupportFragmentManager().beginTransaction().add(unbound, "unbound").commitNow();
        assertEquals(0, unbound.asked);
    }

    /**
     * Counts the manager's calls to getListeners; the other UploadConfig methods return fixed
     * values and count nothing.
     */
    public static class UploadHost extends Fragment implements UploadConfig {
        /**
         * Per-instance count, starting at 0 for each new host.
         */
        int asked;

        public String getBaseUrl() { return "host"; }
        public boolean isEnabled() { return true; }
        public String getEndpoint(String type) { return null; }
        public List<TaskObserver> getObservers(ResourceTask task) { return new ArrayList<>(); }
        public List<TaskObserver> getListeners() { asked++; return new ArrayList<>(); }
    }
}
