package net.fenrezo.android.media.camera.core.listener;

import android.graphics.Bitmap;

/**
 * Results of the camera view: a taken picture, or a recorded video file with its first frame.
 */
public interface JCameraListener {
    void onPictureTaken(Bitmap bitmap);

    void onVideoRecorded(String url, Bitmap firstFrame);
}
