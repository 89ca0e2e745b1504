/*
 * Probes a video file's first video track and keeps its width, height, bitrate, duration and
 * rotation. When probing finds no video format, every value falls back to the 1080p defaults from
 * VideoResolutions. The two-argument constructor runs the probe first, then fits size and bitrate
 * to a resolution level and reads rotation metadata. The setters let callers change any value
 * after construction.
 */
package app.video.media;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoInfo {
    /**
     * Level 3 gives a default of 2000000 bps and 1920x1080.
     */
    private static final int DEFAULT_BITRATE = VideoResolutions.bitrateForLevel(VideoResolutions.DEFAULT_LEVEL);
    private static final int DEFAULT_HEIGHT = VideoResolutions.DEFAULT_SIZE.getHeight();
    private static final int DEFAULT_WIDTH = VideoResolutions.DEFAULT_SIZE.getWidth();
    private int bitrate;
    private long durationUs;
    private MediaFormat format;
    private int height;
    private final String path;
    private final VideoUtils.TrackInfo track;
    private int width;
    private int rotation;

    /**
     * Without a probed video track, all fields take defaults.
     */
    public VideoInfo(String path) {
        this.track = VideoUtils.probe(path);
        this.path = path;
        if (this.track == null || this.track.videoFormat == null) {
            this.width = DEFAULT_WIDTH;
            this.height = DEFAULT_HEIGHT;
            this.bitrate = DEFAULT_BITRATE;
            this.rotation = 0;
            // The duration falls back to 1 microsecond, so getDurationSeconds returns 0 for an
            // unprobed file.
            this.durationUs = 1;
            return;
        }
        this.format = this.track.videoFormat;
        this.width = getIntMetadata("width", DEFAULT_WIDTH);
        this.height = getIntMetadata("height", DEFAULT_HEIGHT);
        this.bitrate = getIntMetadata("bitrate", DEFAULT_BITRATE);
        // rotation is not set on this path, so it stays 0 unless the two-argument constructor
        // reads it.
        this.durationUs = getLongMetadata("durationUs", 1);
    }

    /**
     * A missing key or a value getLong rejects yields the default. This needs format to be
     * non-null, which holds only after a video format was found.
     */
    long getLongMetadata(String key, long defaultValue) {
        if (this.format.containsKey(key)) {
            try {
                return this.format.getLong(key);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }
    public VideoUtils.TrackInfo getTrack() {
        return this.track;
    }

    public int getWidth() {
        return this.width;
    }

    public long getDurationUs() {
        return this.durationUs;
    }

    public long getDurationSeconds() {
        // Integer division truncates, so 2,500,000 µs gives 2.
        return this.durationUs / 1000000;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Same fallback rule as getLongMetadata, applied to integer keys.
     */
    int getIntMetadata(String key, int defaultValue) {
        if (this.format.containsKey(key)) {
            try {
                return this.format.getInteger(key);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public int getBitrate() {
        return this.bitrate;
    }
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    public VideoInfo(String videoPath, int targetResolution) {
        this(videoPath);
        // Out-of-range levels are clamped: 7 becomes 4, and 0 becomes the default 3.
        int level = VideoResolutions.clampLevel(targetResolution);
        this.bitrate = VideoResolutions.bitrateForLevel(level);
        // fitToLevel returns null when width or height is not positive, which keeps the probed or
        // default size. Example: a probed 1080x1920 at level 2 has short side 1080, which is at
        // least 720, so the result is 1280x720 oriented to 720x1280.
        Resolution fit = VideoResolutions.fitToLevel(this.width, this.height, level);
        if (fit != null) {
            this.width = fit.getWidth();
            this.height = fit.getHeight();
        }
        // This stays -1 when the rotation tag can't be read or parsed.
        this.rotation = VideoUtils.readRotation(videoPath);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    public String getPath() {
        return this.path;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }
}
