/*
 * Drives two selection screens of the extension module under Robolectric, picks an entry in each
 * list and confirms it with the title-bar button, then checks the result each screen hands back to
 * its caller. Each test first seeds its own files: a registered image, or two new folders. It then
 * launches the screen through AppLauncher.follow and reads the finishing state and the result
 * intent from the activity's Robolectric shadow.
 */
package net.fenrezo.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.extension.download.LocalFolderBrowserActivity;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.resource.SingleImageSelectActivity;
import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.MediaImages;
import net.fenrezo.xbzc.MineJobsTest;
import net.fenrezo.xbzc.R;

/** The library's pick screens, confirmed with the button in their title bar (a tap needs it shown). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PickScreensTest {

    @Test
    public void singleImageSelectConfirmsThePickedImage() throws Exception {
        File red = MediaImages.add("red.png", 0xFF0000);
        Activity select = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), SingleImageSelectActivity.class));
        RecyclerView images = ((XLRecyclerView) select.findViewById(R.id.rv_singleImageSelect_list)).getRecyclerView();
        // The image list fills asynchronously, so the first row only exists after this wait, and
        // clicking earlier would find no child.
        MineJobsTest.await(() -> images.getChildCount() > 0);
        images.getChildAt(0).performClick();
        ShadowView.clickOn(select.findViewById(R.id.title_right_image));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(red.getPath(), shadowOf(select).getResultIntent().getStringExtra("PARAM_IMAGE_PATH"));
    }

    @Test
    public void folderBrowserConfirmsTheTappedFolder() throws Exception {
        // Both folders go under the public cache directory, so the browser can list them side by
        // side.
        File root = new File(FileCacheUtils.getDirPath(FileType.Public));
        File books = new File(root, "books"), notes = new File(root, "notes");
        // mkdirs returns false for a folder that already exists. Because of the &&, a failure on
        // books skips notes, so the test stops here rather than browsing stale folders.
        assertTrue(books.mkdirs() && notes.mkdirs());
        Activity browser = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), LocalFolderBrowserActivity.class)
                .putExtra(LocalFolderBrowserActivity.EXTRA_PATH, books.getPath()));
        RecyclerView folders = browser.findViewById(R.id.rv_folderBrowser_list);
        // The row at index 1 is expected to be the notes folder; the click goes to the row's
        // container view rather than to the row itself.
        folders.getChildAt(1).findViewById(R.id.rl_folderBrowser_container).performClick();
        ShadowView.clickOn(browser.findViewById(R.id.title_right_text));
        assertTrue(browser.isFinishing());
        // The browser was opened at books, so getting notes back shows that the tapped row, not
        // the start path, is returned.
        assertEquals(notes.getPath(), shadowOf(browser).getResultIntent().getStringExtra(LocalFolderBrowserActivity.EXTRA_PATH));
    }
}
