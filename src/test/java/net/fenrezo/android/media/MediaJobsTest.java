/*
 * Exercises the media module's screens: image preview, crop, audio preview with its background
 * service, picture taking and video recording. Most are started through their own static start
 * methods from a plain caller activity. The opened helper turns the recorded for-result intent
 * into a running activity and then lets AppLauncher settle pending work, so results are read only
 * after background steps have run. Test images are real PNG files in the app's files directory,
 * told apart by pixel size. Audio and camera come from Robolectric's MediaPlayer and Camera
 * shadows, registered before the screens start.
 */
package net.fenrezo.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.player.AudioPlayerManager;
import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.media.audio.AudioPreviewActivity;
import net.fenrezo.android.media.audio.background.AudioBackgroundService;
import net.fenrezo.android.media.camera.TakePictureEnterActivity;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.image.cropimage.CropImageActivity;
import net.fenrezo.android.media.video.XLVideoRecordEnterActivity;
import net.fenrezo.xbzc.AppLauncher;

/** The library's media screens from their own starts, on local files and Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Starts the local test server once for the whole class, before any screen is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A local test image, written with Bitmap.compress into the app's files dir. */
    private static String image(String name, int width, int height) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is filled so the file holds a real image; tests tell these files apart by
        // width, not by colour.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the written bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The text of the latest toast, which the library shows in a view of its own. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * A bare activity, created and resumed, that only acts as the starter whose recorded starts
     * the tests inspect.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that the caller started for a result, as Android would. */
    private static Activity opened(Activity caller) throws Exception {
        // Takes the next for-result start off the caller's queue, so a later call sees the
        // following start; the screen's class is then loaded by the name in the intent's
        // component.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work posted while the screen was created finish before the test reads its views or
        // result.
        AppLauncher.settle();
        return screen;
    }

    @Test
    public void imagePreviewPagesThroughTheImagesFromTheStartIndexAndAnEmptyListFinishes() throws Exception {
        List<String> paths = List.of(image("a.png", 40, 30), image("b.png", 50, 30), image("c.png", 60, 30));
        Activity caller = caller();
        // With start index 1 and three paths, the pager should open on the second page, b.png.
        XLImagePreviewActivity.start(caller, new ArrayList<>(paths), 1);
        Activity preview = opened(caller);
        ViewPager pager = preview.findViewById(R.id.imagePreview_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The adapter keeps its fragments in a SparseArray keyed by page position, which gives the
        // test each page's view.
        SparseArray<? extends Fragment> pages = ((BaseFragmentPagerAdapter<?, ?>) pager.getAdapter()).getFragments();
        for (int i = 0; i < 3; i++) {
            ImageView image = pages.get(i).getView().findViewById(R.id.imagePreview_image);
            // each page shows its own file once loaded (the fragment shows it 30 ms after the load)
            for (int wait = 0; wait < 100 && !Boolean.TRUE.equals(image.getTag(R.id.media_zoom_image_raw_data_state)); wait++) {
                // Each round advances the main looper by 50 ms and sleeps 20 ms of real time for
                // loader threads, for up to 100 rounds, until the view's raw-data tag is TRUE.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // Expected widths are 40, 50 and 60 for i = 0, 1 and 2, matching a.png, b.png and
            // c.png, so each page shows its own file and not a neighbour's.
            assertEquals(40 + 10 * i, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }

        // An empty path list gives the preview nothing to show, and it is expected to finish at
        // once.
        XLImagePreviewActivity.start(caller, new ArrayList<>(), 0);
        assertTrue(opened(caller).isFinishing());
    }

    @Test
    public void cropReturnsASquareFileAndAMissingImageFails() throws Exception {
        Activity caller = caller();
        // The source is 300 by 200 with request code 7, so a square result shows that the crop
        // actually changed the shape.
        CropImageActivity.startFromActivity(caller, image("photo.png", 300, 200), 7);
        Activity crop = opened(caller);
        crop.findViewById(R.id.tv_cropImage_ok).performClick();
        // Up to 20 settle rounds, stopping as soon as the screen is finishing.
        for (int wait = 0; wait < 20 && !crop.isFinishing(); wait++) {
            AppLauncher.settle(); // the crop is saved on a background thread
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = shadowOf(crop).getResultIntent().getStringExtra(CropImageActivity.EXTRA_CROP_IMAGE);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating the
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, bounds);
        assertTrue(new File(cropped).length() > 0);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth == bounds.outHeight);

        // none.png is never written, so loading fails; the screen must finish and show the failure
        // toast.
        CropImageActivity.startFromActivity(caller, new File(app().getFilesDir(), "none.png").getPath(), 7);
        assertTrue(opened(caller).isFinishing());
        assertEquals("图片加载失败", toast());
    }

    @Test
    public void audioPreviewGoesOnInTheBackgroundWithItsNotificationThatPausesAndCloses() throws Exception {
        String url = new File(app().getFilesDir(), "lesson.mp3").getPath();
        // Registers a 60-second clip with a 100 ms preparation delay, so the player is still
        // preparing when the first tap arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 100));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the shadow creates, in order; the last one is later taken as
        // the background service's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity caller = caller();
        AudioPreviewActivity.start(caller, "课文朗读.mp3", url, "r1", "k1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
        // paused while it is still preparing, it waits for the next tap (after the 400 ms repeat-tap guard)
        preview.findViewById(R.id.ib_audioPreview_btn).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The looper has moved 100 ms and then 410 ms of real time pass, beyond the 400 ms guard,
        // so the next click is accepted.
        Thread.sleep(410);
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        preview.findViewById(R.id.ib_audioPreview_btn).performClick();
        // Re-registers the same source with zero preparation delay, so the player for the second
        // tap prepares and starts during the settle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AppLauncher.settle();
        // The title shows the file name without its .mp3 extension, after the preview prefix.
        assertEquals("试听 课文朗读", ((TextView) preview.findViewById(R.id.title_text)).getText().toString());
        assertTrue(AudioPlayerManager.getInstance().isPlaying());

        // the title bar's background-play button: its own click handler (ac_preview_audio.xml still leaves it GONE)
        preview.findViewById(R.id.title_right_image).performClick();
        assertTrue(preview.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals("已切换到后台试听", toast());
        // Switching to background play starts the service through the application, so the start is
        // read from the application's shadow.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(AudioBackgroundService.class.getName(), start.getComponent().getClassName());
        ServiceController<AudioBackgroundService> controller = Robolectric.buildService(AudioBackgroundService.class, start);
        // startCommand with flags 0 and start id 1 runs onStartCommand as the system would for a
        // first start.
        AudioBackgroundService service = controller.create().startCommand(0, 1).get();
        AppLauncher.settle();
        MediaPlayer background = players.get(players.size() - 1);
        assertTrue(background.isPlaying());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Inflates the notification's RemoteViews into a FrameLayout so its buttons can be clicked
        // like ordinary views.
        View panel = shown.contentView.apply(service, new FrameLayout(service));
        assertEquals("课文朗读", ((TextView) panel.findViewById(R.id.tv_backgroundMusic_notifyTitle)).getText().toString());

        // The play button toggles playback, so tapping it while playing pauses the background
        // player.
        panel.findViewById(R.id.iv_backgroundMusic_notifyPlay).performClick();
        AppLauncher.settle();
        assertFalse(background.isPlaying());

        panel.findViewById(R.id.iv_backgroundMusic_notifyClose).performClick();
        AppLauncher.settle();
        // Close makes the service stop itself; the notification count is checked only after
        // destroy, once the service has torn down.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void takePictureReturnsThePathOfThePictureTakenOnTheCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a single back-facing camera with id 0, so the camera screen has a device to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // Camera and storage permissions are granted up front, so the entry screen gets them
        // without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // q7 is an opaque value that the entry screen must return unchanged in its result.
        Intent intent = new Intent(app(), TakePictureEnterActivity.class).putExtra(TakePictureEnterActivity.EXTRA_PARAM, "q7");
        Activity enter = Robolectric.buildActivity(TakePictureEnterActivity.class, intent).setup().get();
        // peek leaves the start on the queue for opened to consume, while the intent is kept to
        // match the result later.
        Intent cameraIntent = shadowOf(enter).peekNextStartedActivityForResult().intent;
        Activity camera = opened(enter);
        // The shutter is found by position: the first child of the bar that is the second child of
        // the picture container.
        ViewGroup bar = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.fl_takePicture_view)).getChildAt(1);
        bar.getChildAt(0).performClick();
        AppLauncher.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Hands the camera screen's result back to the entry screen as onActivityResult would,
        // matched by the original request intent.
        shadowOf(enter).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent result = shadowOf(enter).getResultIntent();
        assertEquals("q7", result.getStringExtra(TakePictureEnterActivity.EXTRA_PARAM));
        assertTrue(new File(result.getStringExtra(TakePictureEnterActivity.EXTRA_FILE_PATH)).length() > 0);
    }

    @Test
    public void videoRecordCopiesAndReturnsTheClipOfTheSystemRecorder() throws Exception {
        // Clears registered camera info, so no camera from another test is listed; the screen is
        // then expected to start the system recorder.
        ShadowCamera.clearCameraInfo();
        Activity record = Robolectric.buildActivity(XLVideoRecordEnterActivity.class,
                new Intent(app(), XLVideoRecordEnterActivity.class)).setup().get();
        AppLauncher.settle();
        Intent recorder = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File clip = new File(app().getFilesDir(), "clip.mp4");
        // A small file of fixed bytes; its content only matters for the byte-for-byte comparison
        // below.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        shadowOf(record).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        String path = shadowOf(record).getResultIntent().getStringExtra(XLVideoRecordEnterActivity.EXTRA_VIDEO_PATH);
        // A different path holding the same bytes shows the clip was copied rather than its source
        // path passed on.
        assertNotEquals(clip.getPath(), path);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(path).toPath()));
    }
}
