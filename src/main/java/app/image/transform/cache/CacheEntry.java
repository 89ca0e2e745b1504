package app.image.transform.cache;

/**
 * Holder read by CacheManager, which compares expiryTime against epoch seconds.
 */
public class CacheEntry {

  // Expiry time in seconds when the current resource should be invalidated.
  // A value of -1 means that the url never changes automatically.
  public long expiryTime;

  // Starts with 0 and gets increased by 1 everytime we invalidate and regenerate
  // the cache key.
  public int hitCount;
}
