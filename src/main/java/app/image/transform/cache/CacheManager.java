package app.image.transform.cache;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Response;

import java.util.Date;

/**
 * Singleton that does nothing until setCache is called. While no cache is set, urls pass through
 * unchanged and writes are ignored.
 */
public class CacheManager {
  private static final CacheManager INSTANCE = new CacheManager();

  // Can be used as expiryTime to indicate that the url should never
  // change automatically.
  public static final long NO_EXPIRY = -1;

  // Used when the response gives no max-age
  public static final long DEFAULT_MAX_AGE = 30 * 24 * 3600; // 30 days

  private Cache cache;

  public static CacheManager getInstance() {
    return INSTANCE;
  }

  private CacheManager() {
  }

  /**
   * Returns -1 for null or non-numeric input, and callers treat any value of 0 or less as absent.
   */
  private long parseSeconds(String age) {
     try {
       return Long.parseLong(age);
     } catch (Exception e) {
     }
     return -1;
  }

  /**
   * Needs cache to be set. The host must equal a listed host ignoring case, so subdomains do not
   * match.
   */
  private boolean isCacheable(String url) {
    if (TextUtils.isEmpty(url)) return false;
    String host = Uri.parse(url).getHost();
    if (TextUtils.isEmpty(host)) return false;
    for (String h: cache.getHosts()) {
       if (host.equalsIgnoreCase(h)) return true;
    }
    return false;
  }

  String getCachedUrl(String url) {
    if (cache == null) return url;
    if (!isCacheable(url)) return url;
    final CacheEntry entry = cache.get(url);
    if (entry == null) return url;
    // Epoch seconds, the same unit as expiryTime.
    long now = new Date().getTime() / 1000;
    if (entry.expiryTime != NO_EXPIRY && now >= entry.expiryTime) {
      // If we have an expiry time set and that time has already passed then we increase the hit count
      // and automatically calculate a new cached url
      int hitCount = entry.hitCount + 1;
      // The expiry resets to NO_EXPIRY, so the new url stays stable until storeResponse sets
      // another expiry. For example, hit count 2 turns "a.png" into "a.png3".
      cache.put(url, hitCount, NO_EXPIRY);
      return url + hitCount;
    }
    if (entry.hitCount == 0) {
        // We are not using url caching, but just normal cache
        return url;
    }
    return url + entry.hitCount;
  }

  public CacheEntry getEntry(String url) {
    if (cache == null) return null;
    return cache.get(url);
  }

  // Updates the expiry of a cached url from the max-age of the response
  public void storeResponse(Response response) {
    if (cache == null) return;
    if (response == null) return;
    String url = response.request().url().toString();
    if (!isCacheable(url)) return;

    // A missing, zero or unparsable max-age falls back to 30 days.
    long max_age = parseSeconds(getMaxAgeHeader(response));
    if (max_age <= 0) {
      max_age = DEFAULT_MAX_AGE;
    }
    // In case the max_age is not smaller than our default value we only cache if we have found an entry
    if (max_age >= DEFAULT_MAX_AGE) {
      CacheEntry entry = cache.get(url);
      if (entry == null) {
        return;
      }
    }
    long now = new Date().getTime() / 1000;
    long expiry = now + max_age;
    putExpiry(url, expiry);
  }

  public void invalidate(String url) {
    if (cache == null) return;
    cache.remove(url);
  }

  public void setCache(Cache cache) {
    this.cache = cache;
  }

  /**
   * Keeps the existing hit count. A new entry starts at 0, which getCachedUrl maps to the
   * unchanged url.
   */
  private void putExpiry(String url, long expiryTime) {
    if (cache == null) return;
    CacheEntry entry = cache.get(url);
    int hitCount = (entry != null) ? entry.hitCount : 0;
    cache.put(url, hitCount, expiryTime);
  }

  /**
   * Takes the first part containing "max-age" and returns the text after "=". For example,
   * "public, max-age=600" yields "600".
   */
  private String getMaxAgeHeader(Response response) {
    String value = response.header("cache-control");
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    String[] headers = value.split(",");

    for (String header : headers) {
      if (header.contains("max-age")) {
        String maxAge = header.split("=")[1];
        if (!TextUtils.isEmpty(maxAge)) {
          return maxAge;
        }
      }
    }
    return null;
  }
}
