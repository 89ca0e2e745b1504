/*
 * Maps four quality levels, 1 to 4, to landscape frame sizes and target bitrates. For arbitrary
 * dimensions it picks the level or size with the nearest pixel area. fitToLevel combines these: it
 * uses the level's size when the source is big enough, otherwise the nearest-area size, then
 * matches the source's orientation. VideoInfo and VideoUtils read this table.
 */
package app.video.media;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoResolutions {
    public static final int LEVEL_1080P = 3;
    public static final int LEVEL_1440P = 4;
    public static final int LEVEL_450P = 1;
    public static final int LEVEL_720P = 2;

    public static final int DEFAULT_LEVEL = LEVEL_1080P;

    /**
     * sizeForLevel reads only the int constants, so this initializes to 1920x1080.
     */
    public static final Resolution DEFAULT_SIZE = sizeForLevel(DEFAULT_LEVEL);

    @ResolutionLevel
    public static int closestLevel(int width, int height) {
        int area = width * height;
        int diff = -1;
        int result = DEFAULT_LEVEL;
        for (int i = LEVEL_450P; i <= LEVEL_1440P; i++) {
            int areaDiff = Math.abs(sizeForLevel(i).getArea() - area);
            if (diff == -1 || areaDiff < diff) {
                diff = areaDiff;
                result = i;
            }
        }
        return result;
    }

    public static Resolution fitToLevel(int width, int height, @ResolutionLevel int level) {
        if (width > 0 && height > 0) {
            Resolution result = sizeForLevel(level);
            // Sources whose short side is below the level's short side take the nearest-area size
            // instead. For example, 640x360 at level 3 gives 800x450, whose area is 129600 away,
            // which is larger than the source.
            if (Math.min(width, height) < result.getShortSide()) {
                result = nearestSize(width, height);
            }
            // The instance is always freshly created by sizeForLevel or nearestSize, so orienting
            // it changes no shared object.
            result.orientTo(width, height);
            return result;
        }
        return null;
    }

    /**
     * Each call returns a new Resolution, and unknown levels map to 800x450.
     */
    public static Resolution sizeForLevel(@ResolutionLevel int level) {
        switch (level) {
            case LEVEL_450P:
                return new Resolution(800, 450);
            case LEVEL_720P:
                return new Resolution(1280, 720);
            case LEVEL_1080P:
                return new Resolution(1920, 1080);
            case LEVEL_1440P:
                return new Resolution(2560, 1440);
            default:
                return new Resolution(800, 450);
        }
    }

    /**
     * Same nearest-area search as closestLevel, but returning the size. The initial default is
     * replaced on the first pass of the loop.
     */
    public static Resolution nearestSize(int width, int height) {
        int area = width * height;
        int diff = -1;
        Resolution result = sizeForLevel(DEFAULT_LEVEL);
        for (int level = LEVEL_450P; level <= LEVEL_1440P; level++) {
            Resolution size = sizeForLevel(level);
            int areaDiff = Math.abs(size.getArea() - area);
            if (diff == -1 || areaDiff < diff) {
                result = size;
                diff = areaDiff;
            }
        }
        return result;
    }
    @ResolutionLevel
    public static int clampLevel(@ResolutionLevel int level) {
        // Levels below 1 map to the default 3 rather than to 1.
        if (level < LEVEL_450P) {
            return DEFAULT_LEVEL;
        }
        return level > LEVEL_1440P ? LEVEL_1440P : level;
    }

    /**
     * Levels 2 and 3 share 2 Mbps, level 4 gets 3 Mbps, and level 1 and unknown values get 1 Mbps.
     */
    public static int bitrateForLevel(@ResolutionLevel int level) {
        switch (level) {
            case LEVEL_720P:
                return 2000000;
            case LEVEL_1080P:
                return 2000000;
            case LEVEL_1440P:
                return 3000000;
            default:
                return 1000000;
        }
    }

    /**
     * SOURCE retention discards the marker at compile time, so nothing checks at runtime that an
     * int is a valid level.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResolutionLevel {
    }

}
