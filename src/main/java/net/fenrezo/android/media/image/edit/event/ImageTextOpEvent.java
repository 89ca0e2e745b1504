package net.fenrezo.android.media.image.edit.event;

/**
 * Posted by the editor canvas while a text sticker is dragged. opType is OP_DRAG (2) during the
 * drag and OP_RELEASE (1) when the finger lifts; visible tells whether the sticker is over the
 * trash area.
 */
public class ImageTextOpEvent {
    public static final int OP_RELEASE = 1;
    public static final int OP_DRAG = 2;

    public final int opType;
    public final boolean visible;

    public ImageTextOpEvent(int opType, boolean visible) {
        this.opType = opType;
        this.visible = visible;
    }
}
