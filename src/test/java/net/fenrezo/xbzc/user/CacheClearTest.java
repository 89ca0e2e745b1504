/*
 * Checks the settings screen's cache row: files are written to the internal and external cache
 * directories, the shown size must equal FileUtils.formatSize(FileUtils.getCacheSize()), and
 * clicking the row must bring the measured size to 0. On a reopened screen the size view must then
 * be hidden. open and await both poll the main looper until a condition holds or a timeout is
 * reached.
 */
package net.fenrezo.xbzc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.file.FileUtils;
import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.R;

/** 系统设置's 清除缓存: what the row measures is what the button clears. */
@RunWith(RobolectricTestRunner.class)
public class CacheClearTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @Test
    public void clearingTheCacheLeavesNothingToMeasure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File page = new File(app.getCacheDir(), "pages/unit1.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[2048]);
        // 2048 bytes go under cacheDir/pages and 4096 directly in the external cache, so both
        // directories hold files before the screen measures them.
        Files.write(new File(app.getExternalCacheDir(), "unit1.mp3").toPath(), new byte[4096]);

        Activity settings = open();
        TextView size = settings.findViewById(R.id.a1p);
        assertEquals(FileUtils.formatSize(FileUtils.getCacheSize()), size.getText().toString());
        View row = settings.findViewById(R.id.a1o);
        // Walks up from R.id.a1o to the first clickable ancestor, because the click handler may
        // sit on a parent rather than on that view.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Clearing may finish after the click returns, so the size is polled until it reads 0.
        await(() -> FileUtils.getCacheSize() == 0);

        TextView reopened = open().findViewById(R.id.a1p);
        // Accepts either GONE or INVISIBLE.
        assertTrue(reopened.getVisibility() != View.VISIBLE);
    }

    /** Opens 系统设置 by its intent and waits for the cache row with its measured size. */
    private static Activity open() throws Exception {
        Activity settings = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), SystemSetActivity.class));
        // Waits until the row view exists before returning, so callers can look it up at once.
        await(() -> settings.findViewById(R.id.a1o) != null);
        return settings;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds, each first running the main looper's pending
        // work.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks the condition once more, so a timeout fails here with an AssertionError.
        assertTrue(done.getAsBoolean());
    }
}
