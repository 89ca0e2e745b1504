package app.cache2;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Implementations may ignore expiryMillis. The key-value store never reads it, so its entries carry
 * no expiry.
 */
public interface CacheStore {
    void putString(String key, String value, long expiryMillis);

    void putBitmap(String key, Bitmap data, long expiryMillis);

    void putSerializable(String key, Serializable data, long expiryMillis);

    void putObject(String key, Object obj, long expiryMillis);

    Bitmap getBitmap(String key);

    String getString(String key);

    Serializable getSerializable(String key);

    <T> T getTyped(String key, Class<T> type);


    void clear();

    void remove(String key);
}
