package net.fenrezo.android.media.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import net.fenrezo.android.common.tools.BitmapUtils;

/**
 * Owns the back camera for JCameraView: opening it, the preview, taking a picture and recording a
 * video. One instance at a time; releaseCamera() frees the device and destroyInstance() drops the
 * instance.
 */
@SuppressWarnings("deprecation")
public class CameraController {
    private static final int MAX_PICTURE_SIDE = 2048;

    private static CameraController instance;

    private Camera camera;
    private int orientation;
    private MediaRecorder recorder;

    public interface PictureCallback {
        /**
         * The picture turned upright, or null when it could not be decoded.
         */
        void onPicture(Bitmap bitmap);
    }

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    /**
     * Opens the back camera (or the first one there is). Returns false when the device has no
     * camera or it cannot be opened, for example because another app holds it.
     */
    boolean openCamera(Camera.ErrorCallback errorCallback) {
        if (camera != null) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return false;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            orientation = info.orientation;
            camera.setErrorCallback(errorCallback);
            return true;
        } catch (RuntimeException e) {
            camera = null;
            return false;
        }
    }

    /**
     * Shows the preview on the holder's surface, turned for a portrait screen.
     */
    boolean startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return false;
        }
        try {
            camera.setDisplayOrientation(orientation);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setRotation(0);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Takes a picture; the callback gets it decoded (longest side at most 2048 px) and upright.
     * The preview starts again afterwards.
     */
    boolean takePicture(final PictureCallback callback) {
        if (camera == null) {
            return false;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    int sample = 1;
                    while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIDE) {
                        sample *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sample;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (bitmap != null && orientation != 0) {
                        bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);
                    }
                    try {
                        cam.startPreview();
                    } catch (RuntimeException ignored) {
                    }
                    callback.onPicture(bitmap);
                }
            });
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Records the camera and the microphone into path until stopRecord().
     */
    boolean startRecord(SurfaceHolder holder, String path) {
        if (camera == null || recorder != null) {
            return false;
        }
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            recorder.setOrientationHint(orientation);
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            return false;
        }
    }

    /**
     * Ends the recording. Returns false when nothing usable was recorded, such as a recording
     * stopped right after it started.
     */
    boolean stopRecord() {
        if (recorder == null) {
            return false;
        }
        boolean saved;
        try {
            recorder.stop();
            saved = true;
        } catch (RuntimeException e) {
            saved = false;
        }
        releaseRecorder();
        return saved;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void releaseCamera() {
        releaseRecorder();
        if (camera != null) {
            camera.setErrorCallback(null);
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }
}
