package net.fenrezo.android.media.camera.core.listener;

/**
 * Camera failures: onError when the camera cannot be opened or started, onCameraError when the
 * open camera fails while it is in use.
 */
public interface ErrorListener {
    void onError();

    void onCameraError();
}
