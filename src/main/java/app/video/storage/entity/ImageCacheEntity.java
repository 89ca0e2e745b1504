/*
 * Stores the key, expiry and hit count of one cached image in three fields, and several accessors
 * are aliases for the same field.
 */
package app.video.storage.entity;

/**
 * Hit count and expiry (in seconds) of one cached image, keyed by the digest of its URL.
 */
public class ImageCacheEntity {
    private String imageUrl;
    private long cacheEndTime;
    private int tickCount;

    public ImageCacheEntity(String imageUrl, long cacheEndTime, int tickCount) {
        this.imageUrl = imageUrl;
        this.cacheEndTime = cacheEndTime;
        this.tickCount = tickCount;
    }

    public ImageCacheEntity() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Writes the same field as setImageUrl, so after setKey the value comes back from getImageUrl;
     * the key and the URL are one value.
     */
    public void setKey(String key) {
        this.imageUrl = key;
    }

    public long getCacheEndTime() {
        return cacheEndTime;
    }

    public void setCacheEndTime(long cacheEndTime) {
        this.cacheEndTime = cacheEndTime;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    /**
     * Reads tickCount, the field behind getTickCount, and setHitCount writes that field too, so
     * the two names always report the same number.
     */
    public int getHitCount() {
        return tickCount;
    }

    public void setHitCount(int hitCount) {
        this.tickCount = hitCount;
    }
}
