package app.video.gl;

/**
 * Thins decoded frames to at most MAX_FPS per second of video time, so a 60 fps source is
 * encoded at 30 fps. Frames with a time before the last accepted one are refused.
 */
public class RateLimiter {
    public static final int MAX_FPS = 30;
    private static final long MIN_INTERVAL_US = 1000000L / MAX_FPS;
    /**
     * A frame up to this much early still counts, so that 29.97 fps sources keep every frame.
     */
    private static final long TOLERANCE_US = MIN_INTERVAL_US / 10;

    private final String name;
    private long lastAcceptedUs = -1;

    /**
     * @param name names the limiter in toString, for logs
     */
    public RateLimiter(String name) {
        this.name = name;
    }

    /**
     * @param presentationTimeUs the frame's time in microseconds
     * @return true when the frame should be encoded
     */
    public boolean accept(long presentationTimeUs) {
        if (lastAcceptedUs >= 0 && presentationTimeUs - lastAcceptedUs < MIN_INTERVAL_US - TOLERANCE_US) {
            return false;
        }
        lastAcceptedUs = presentationTimeUs;
        return true;
    }

    @Override
    public String toString() {
        return name + "(" + MAX_FPS + " fps)";
    }
}
