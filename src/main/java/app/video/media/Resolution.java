/*
 * A mutable width and height pair used for video frame sizes. Equality and the hash both use the
 * current width and height, so any setter, swap or orientTo call changes them. swap and orientTo
 * change the instance in place, so every holder of the reference sees the new sides.
 */
package app.video.media;

public final class Resolution {
    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * This and getShortSide ignore orientation, so 1080x1920 and 1920x1080 both give 1920 here and
     * 1080 from getShortSide.
     */
    public int getLongSide() {
        return Math.max(this.width, this.height);
    }

    public int getArea() {
        return getWidth() * getHeight();
    }

    public int getShortSide() {
        return Math.min(this.width, this.height);
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Resolution) {
            Resolution other = (Resolution) o;
            return this.width == other.width && this.height == other.height;
        }
        return false;
    }

    public void swap() {
        int t = this.width;
        this.width = this.height;
        this.height = t;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR, so transposed sizes usually hash
        // differently: 1920x1080 gives (1920<<16)^1080, while 1080x1920 gives (1080<<16)^1920.
        return this.height ^ ((this.width << 16) | (this.width >>> 16));
    }

    @Override
    public String toString() {
        return "" + this.width + "x" + this.height;
    }
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    /**
     * Only whether the arguments are portrait matters, not their values. A square counts as
     * landscape. Example: 1920x1080 oriented to (720, 1280) swaps to 1080x1920.
     */
    public void orientTo(int width, int height) {
        boolean currentlyPortrait = this.height > this.width;
        if (currentlyPortrait != (height > width)) {
            swap();
        }
    }
}
