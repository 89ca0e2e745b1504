package net.fenrezo.android.media.image.edit.event;

/**
 * Posted when the homework image preview closes; edited is true when some image was replaced.
 */
public class EditCloseEvent {
    public final boolean edited;

    public EditCloseEvent(boolean edited) {
        this.edited = edited;
    }
}
