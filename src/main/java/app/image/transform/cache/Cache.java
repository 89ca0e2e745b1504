package app.image.transform.cache;

/**
 * Backing store used by CacheManager. Entries are keyed by the original, unmodified url.
 */
public interface Cache {

  // Hosts whose urls take part in the url based caching.
  String[] getHosts();

  // Removes the entry of the url.
  void remove(String url);

  // Stores an entry.
  void put(String url, int hitCount, long expiryTime);

  // get an entry
  CacheEntry get(String url);
}
