package net.fenrezo.android.media.image.edit.core;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke drawn on the canvas, kept in image coordinates so that it follows zoom and moves.
 */
public class DoodlePath {
    private final Path path;
    private final int color;
    private final float width;

    public DoodlePath(Path path, int color, float width) {
        this.path = path;
        this.color = color;
        this.width = width;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Sets up the paint for this stroke; the paint must already be a round stroke paint.
     */
    public void applyTo(Paint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
