package net.fenrezo.android.media.image.edit.core;

/**
 * What a one-finger touch does on the editor canvas: NONE moves the image, DOODLE draws.
 */
public enum EditMode {
    NONE,
    DOODLE
}
