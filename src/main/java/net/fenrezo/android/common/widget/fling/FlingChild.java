package net.fenrezo.android.common.widget.fling;

/**
 * A scrolling child that takes over the fling its parent could not use up.
 */
public interface FlingChild {

    void continueFling(float velocity);
}
