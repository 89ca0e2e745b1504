/*
 * Opens the homework image preview through its Builder with one or more students' image lists,
 * moves on to the next student, and goes from the preview's pen button into the editor. In the
 * editor, strokes, undo and done lead to an upload screen. After that the test checks three things
 * against the test ApiServer: the saved file key is recorded as the correction for the student's
 * answer, the uploaded bytes equal the edited file, and the preview's editor start then carries
 * the saved resource.
 */
package net.fenrezo.android.media.image.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.media.image.ThumbViewInfo;
import net.fenrezo.android.media.image.edit.core.EditMode;
import net.fenrezo.android.media.image.edit.model.M_HomeWorkImageResource;
import net.fenrezo.android.media.image.edit.view.IMGView;
import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.MediaImages;
import net.fenrezo.xbzc.MineJobsTest;
import net.fenrezo.xbzc.R;
import server.ApiServer;

/** The homework image preview and its editor, opened as the preview's builder and its pen button open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImageEditTest {

    /**
     * Builds one student's entry with work id W1 and an answer id of "A-" plus the name, which the
     * editor test later uses to look up the server's correction. Each file becomes one resource
     * whose URL is its local path.
     */
    private static M_HomeWorkImageResource student(String name, File... images) {
        M_HomeWorkImageResource student = new M_HomeWorkImageResource();
        student.stuName = name;
        student.workId = "W1";
        student.answerId = "A-" + name;
        student.resources = new ArrayList<>();
        for (File image : images) {
            M_Resource resource = new M_Resource();
            resource.setUrl(image.getPath());
            student.resources.add(resource);
        }
        return student;
    }

    private static Activity openPreview(M_HomeWorkImageResource... students) throws Exception {
        List<ThumbViewInfo> thumbs = new ArrayList<>();
        // Thumbnails come from the first student's resources only, the student the preview opens
        // on.
        for (M_Resource resource : students[0].resources) {
            thumbs.add(new ThumbViewInfo(resource.getUrl(), resource.getSmallUrl()));
        }
        Application app = RuntimeEnvironment.getApplication();
        // The Builder starts from the application context, so the start is read from the
        // application's shadow rather than an activity's.
        new IMGEditPreviewActivity.Builder(app).setResources(new ArrayList<>(Arrays.asList(students))).setThumbInfos(thumbs).start();
        return AppLauncher.follow(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Kept so the editor test can read correction records and uploaded bytes from the server.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startServer();
    }

    @Test
    public void previewShowsEachStudentsImages() throws Exception {
        File red = MediaImages.add("red.png", 0xFF0000);
        File blue = MediaImages.add("blue.png", 0x0000FF);
        Activity preview = openPreview(student("小明", red, blue), student("小红", blue));
        ViewPager pages = preview.findViewById(R.id.imagePreview_viewPager);
        // The first student has two images, so two pages; after next, the adapter holds the second
        // student's single image.
        assertEquals(2, pages.getAdapter().getCount());
        String seen = AppLauncher.describe(preview);
        // describe gives a text dump of the screen, passed as the assertion message so a failure
        // shows what was seen.
        assertTrue(seen, seen.contains("[小明]") && seen.contains("[1/2]"));
        ShadowView.clickOn(preview.findViewById(R.id.tv_image_edit_next));
        assertEquals(1, pages.getAdapter().getCount());
        seen = AppLauncher.describe(preview);
        assertTrue(seen, seen.contains("[小红]") && seen.contains("[1/1]"));
    }

    /** One finger drawn across the canvas at the height y. */
    private static void stroke(View canvas, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN at x = 40, then MOVE and UP at x = 300: a 260 px horizontal line at height y,
            // with every event at time 0.
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 40 : 300, y, 0));
        }
    }

    @Test
    public void editorDoodleUndoAndDoneSaveTheEditedImage() throws Exception {
        MineJobsTest.signIn();
        Activity preview = openPreview(student("小明", MediaImages.add("red.png", 0xFF0000)));
        ShadowView.clickOn(preview.findViewById(R.id.tv_image_edit_pen));
        Activity editor = AppLauncher.follow(shadowOf(preview).getNextStartedActivity());
        IMGView canvas = editor.findViewById(R.id.image_canvas);
        // Strokes are sent only once the canvas holds its bitmap.
        MineJobsTest.await(() -> canvas.getBitmap() != null);
        stroke(canvas, 300);
        stroke(canvas, 500);
        ShadowView.clickOn(editor.findViewById(R.id.btn_undo));
        // Two strokes and one undo leave exactly one doodle.
        assertEquals(1, canvas.getDoodles().size());
        ShadowView.clickOn(editor.findViewById(R.id.btn_doodle));
        // After the doodle button, the canvas is expected to be in mode NONE.
        assertEquals(EditMode.NONE, canvas.getMode());
        ShadowView.clickOn(editor.findViewById(R.id.tv_done));
        Activity upload = MineJobsTest.next(editor);
        // The edited file is read from the first attachment in the upload screen's intent, for
        // comparison with the bytes the server received.
        byte[] edited = Files.readAllBytes(new File(SimpleUploadActivity.getFirstAttachList(upload.getIntent()).get(0).getPath()).toPath());
        MineJobsTest.await(upload::isFinishing);
        // back hands the upload screen's result to the editor, which then finishes with the saved
        // resource as its result.
        MineJobsTest.back(editor, upload);
        MineJobsTest.await(editor::isFinishing);
        M_Resource saved = (M_Resource) shadowOf(editor).getResultIntent().getSerializableExtra(IMGEditActivity.EXTRA_IMAGE_RESOURCE_KEY);
        // The file key must equal the correction recorded for this student's answer id, and the
        // server's stored bytes must equal the edited file.
        assertEquals(saved.getFileKey(), server.correction("A-小明"));
        assertArrayEquals(edited, server.upload(saved.getFileKey()));
        MineJobsTest.back(preview, editor);
        ShadowView.clickOn(preview.findViewById(R.id.tv_image_edit_pen));
        M_Resource shown = (M_Resource) shadowOf(preview).getNextStartedActivity().getSerializableExtra(IMGEditActivity.EXTRA_IMAGE_RESOURCE_KEY);
        // Key and path are joined into one string, so a mismatch in either shows both in the
        // failure message.
        assertEquals(saved.getFileKey() + " " + saved.getPath(), shown.getFileKey() + " " + shown.getUrl());
    }
}
