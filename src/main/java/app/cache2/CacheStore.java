package app.cache2;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Implementations may ignore savedAt. The key-value store never reads it, so its entries carry no
 * timestamp.
 */
public interface CacheStore {
    void putString(String key, String value, long savedAt);

    void putBitmap(String key, Bitmap data, long savedAt);

    void putSerializable(String key, Serializable data, long savedAt);

    void putObject(String key, Object obj, long savedAt);

    Bitmap getBitmap(String key);

    String getString(String key);

    Serializable getSerializable(String key);

    <T> T getTyped(String key, Class<T> type);


    void clear();

    void remove(String key);
}
