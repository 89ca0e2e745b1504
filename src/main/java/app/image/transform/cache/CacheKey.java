/*
 * Glide key for an image url, rewritten once by CacheManager, which may append a hit count, so a
 * changed count yields a new key.
 */
package app.image.transform.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class CacheKey implements Key {

  private String url;

  public CacheKey(String url) {
    this.url = CacheManager.getInstance().getCachedUrl(url);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Encodes the url with the platform default charset.
    messageDigest.update(url.getBytes());
  }

  @Override public boolean equals(Object obj) {
    return obj instanceof CacheKey && TextUtils.equals(url, ((CacheKey)obj).url);
  }

  @Override public int hashCode() {
   return url.hashCode();
  }

}
