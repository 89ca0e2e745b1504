/*
 * Records one video into a temp .mp4 path that is chosen on first create and saved across
 * recreation. By default JCameraView records to that path, and the url it reports is returned. The
 * force flag or an error from the camera view switches to the system capture intent instead, and
 * the uri that comes back is copied into the same path before the activity returns.
 * systemRecorderStarted is saved with the path, so a recreated activity neither rebuilds the
 * camera view nor launches the system recorder a second time.
 */
package net.fenrezo.android.media.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.camera.core.CameraController;
import net.fenrezo.android.media.camera.core.JCameraView;
import net.fenrezo.android.media.camera.core.listener.ClickListener;
import net.fenrezo.android.media.camera.core.listener.ErrorListener;
import net.fenrezo.android.media.camera.core.listener.JCameraListener;

/**
 * Records one video and returns its path under EXTRA_VIDEO_PATH. It records in its own camera
 * view (tap to start, tap again to stop), or with the system recorder when that is forced or the
 * camera view fails. A cancel returns RESULT_CANCELED.
 */
public class XLVideoRecordEnterActivity extends XLBaseActivity implements ErrorListener {
    /**
     * Key under which callers read the path from the result intent.
     */
    public static final String EXTRA_VIDEO_PATH = "ARG_VIDEO_PATH";
    private static final String EXTRA_FORCE_SYSTEM = "PARAM_FORCE_SYSTEM_RECORD";
    /**
     * Used only for the system recorder's result.
     */
    private static final int REQUEST_SYSTEM_RECORD = 3310;
    private static final String STATE_VIDEO_PATH = "state_video_path";
    private static final String STATE_SYSTEM_STARTED = "state_system_recorder_started";

    /**
     * Target file of the recording; it is kept across recreation so the system recorder's copy
     * goes to the same place.
     */
    private String videoPath;
    private boolean systemRecorderStarted;

    /**
     * Opens the recorder once camera and microphone are allowed; on denial nothing starts.
     */
    public static void launchForResult(final Fragment fragment, final boolean forceSystemRecord, final int requestCode) {
        // requireView() throws if the fragment has no view, so this is called only while it has
        // one.
        PermissionRequester.requestCameraAndRecordAudio(fragment.requireView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // The answer can arrive after the fragment left its activity; nothing is launched
                // then, since requireContext() would throw.
                if (granted && fragment.isAdded()) {
                    Intent intent = new Intent(fragment.requireContext(), XLVideoRecordEnterActivity.class);
                    intent.putExtra(EXTRA_FORCE_SYSTEM, forceSystemRecord);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getString(STATE_VIDEO_PATH);
            systemRecorderStarted = savedInstanceState.getBoolean(STATE_SYSTEM_STARTED, false);
        }
        if (videoPath == null) {
            // The current time in milliseconds is the file name, inside the temp cache folder.
            videoPath = FileCacheUtils.getFilePath(FileType.Temp, System.currentTimeMillis() + ".mp4");
        }
        // The system recorder is already open or has already returned; its result arrives through
        // onActivityResult, so no camera view is built.
        if (systemRecorderStarted) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_FORCE_SYSTEM, false)) {
            startSystemRecorder();
            return;
        }
        JCameraView cameraView = new JCameraView(this);
        cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        cameraView.setSaveVideoPath(videoPath);
        // Only the left button (cancel) and the record button are used.
        cameraView.getRightImageView().setVisibility(View.GONE);
        cameraView.setErrorLisenter(this);
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult returns RESULT_CANCELED.
                finish();
            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                // The recorder's shutter only records.
            }

            @Override
            public void onVideoRecorded(String url, Bitmap firstFrame) {
                // Returns the url the camera view reports for the saved recording.
                finishWithPath(url);
            }
        });
        setContentView(cameraView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO_PATH, videoPath);
        outState.putBoolean(STATE_SYSTEM_STARTED, systemRecorderStarted);
    }

    /**
     * Everything is set up in onCreate, so this and initData do nothing.
     */
    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onError() {
        // Both error callbacks fall back to the system recorder.
        startSystemRecorder();
    }

    @Override
    public void onCameraError() {
        startSystemRecorder();
    }

    @Override
    protected void onDestroy() {
        // Frees the camera and the shared controller when the screen goes away, whichever way it
        // recorded.
        CameraController.getInstance().releaseCamera();
        CameraController.destroyInstance();
        super.onDestroy();
    }

    private void startSystemRecorder() {
        // Guards against a second error callback or a recreated activity opening a second
        // recorder.
        if (systemRecorderStarted) {
            return;
        }
        systemRecorderStarted = true;
        // Frees the camera first so the other app can open it.
        CameraController.getInstance().releaseCamera();
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_SYSTEM_RECORD);
        } catch (ActivityNotFoundException e) {
            // No app handles video capture: a toast is shown and the activity closes with
            // RESULT_CANCELED.
            ToastUtils.show("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_RECORD) {
            return;
        }
        // Returns a path only when the recorder succeeded, gave a uri and the copy worked;
        // anything else finishes as canceled.
        if (resultCode == RESULT_OK && data != null && data.getData() != null && copyTo(data.getData(), videoPath)) {
            finishWithPath(videoPath);
        } else {
            finish();
        }
    }

    /**
     * The system recorder hands back a content uri; its bytes are copied into our own file.
     */
    private boolean copyTo(Uri uri, String path) {
        // Both streams are closed by try-with-resources, including on the early return and on
        // exceptions.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return false;
            }
            // Copies in 64 KiB blocks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | SecurityException e) {
            // A failed read or write, or a refused uri, reports false, and the caller finishes as
            // canceled.
            return false;
        }
    }

    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_VIDEO_PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
