package net.fenrezo.android.media.camera.core.listener;

/**
 * A tap on one of the camera view's side buttons.
 */
public interface ClickListener {
    void onClick();
}
