package net.fenrezo.android.common.widget.fling;

/**
 * A parent that flings itself when a child's touch is released.
 */
public interface FlingParent {

    void flingOnRelease(float velocity);
}
