/*
 * Opens library screens directly by intent while signed out, and checks what they show from the
 * server's data. The resource picker test carries out a result round trip by hand: the picker's
 * change button starts the lesson list for a result, the chosen lesson's result is passed back
 * with receiveResult, and the picker reloads for that lesson. The download test starts
 * DownloadActivity twice for the same server file and expects RESULT_OK and a 72-byte file both
 * times.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.nornetra.type.MediaType;
import net.fenrezo.android.extension.shortcut.XLShortMenuActivity;
import net.fenrezo.android.media.nornetra.activity.DownloadActivity;
import net.fenrezo.android.media.nornetra.activity.XLNorneTraActivity;

/** The library's resource jobs (shortcut menu, lessons and their resources, downloads) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ResourceJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is shared by the class; nothing here reads its records.
        AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        // Signed out before each test, so no session from an earlier test is carried in.
        AppLauncher.signOut();
    }

    @Test
    public void shortcutMenuShowsTheShortcutsOfTheServer() throws Exception {
        Activity menu = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), XLShortMenuActivity.class)
                .putExtra("PARAM_STYLE", XLShortMenuActivity.STYLE_NORMAL));
        String seen = AppLauncher.describe(menu);
        assertTrue(seen, seen.contains("[AI课堂]") && seen.contains("[选择图片]"));
    }

    @Test
    public void cloudTabListsTheResourcesOfTheLessonPickedFromTheBooksUnits() throws Exception {
        Activity picker = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), XLNorneTraActivity.class)
                .putExtra("PARAM_SELECT_TYPE", MediaType.THIRDPARTY));
        // The same resource name is awaited before and after the pick; only the other lesson's
        // resource vanishing and the heading show the pick took effect.
        MineJobsTest.await(() -> AppLauncher.describe(picker).contains("[时间的计算教案.png]"));
        picker.findViewById(R.id.iv_change).performClick();
        // Kept, because receiveResult below needs the exact request intent.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity lessons = AppLauncher.follow(request);
        String seen = AppLauncher.describe(lessons);
        assertTrue(seen, seen.contains("[第一单元 时、分、秒]") && seen.contains("[秒的认识]") && seen.contains("[数学三年级上册]"));
        MineJobsTest.click(lessons, "时间的计算");
        // Tapping a lesson finishes the list with its result.
        assertTrue(lessons.isFinishing());
        shadowOf(picker).receiveResult(request, shadowOf(lessons).getResultCode(), shadowOf(lessons).getResultIntent());
        MineJobsTest.await(() -> AppLauncher.describe(picker).contains("[时间的计算教案.png]"));
        seen = AppLauncher.describe(picker);
        assertTrue(seen, !seen.contains("[秒的认识课件.png]") && seen.contains("（数学）时间的计算"));
    }

    @Test
    public void aFileOfTheServerDownloadsToTheCache() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) { // the second time from the cache
            // The server's base URL comes from the xbzc.server system property.
            DownloadActivity.launchWithTips(host, System.getProperty("xbzc.server") + "/files/r1.png", false, 7, "已保存");
            // launchWithTips only records the start, so the activity is built from the recorded
            // intent.
            Activity download = Robolectric.buildActivity(DownloadActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            MineJobsTest.await(download::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
            // The saved file's path comes back in the result's EXTRA_DOWNLOAD_PATH extra.
            File file = new File(shadowOf(download).getResultIntent().getStringExtra(DownloadActivity.EXTRA_DOWNLOAD_PATH));
            assertEquals(72, Files.readAllBytes(file.toPath()).length);
        }
    }
}
