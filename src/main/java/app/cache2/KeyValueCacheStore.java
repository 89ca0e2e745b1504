/*
 * Implements CacheStore over the shared key-value engine returned by MmkvHelper.getEngine(), with
 * one entry per key. Bitmaps and Serializables become byte arrays through CacheUtils on write and
 * are decoded from bytes on read. Objects are stored as JSON strings and parsed back by getTyped.
 */
package app.cache2;

import android.graphics.Bitmap;

import java.io.Serializable;

import app.cache.CacheUtils;
import i.a.a.b.storage.MmkvHelper;
import app.util.JsonUtils;

/**
 * Stored through the MmkvHelper engine. expiryMillis is ignored, so nothing here expires by time.
 */
class KeyValueCacheStore implements CacheStore {
    @Override
    public void putString(String key, String data, long expiryMillis) {
        MmkvHelper.getEngine().encode(key, data);
    }

    @Override
    public Bitmap getBitmap( String key) {
        byte[] bytes = MmkvHelper.getEngine().decodeBytes(key);
        // A missing value and an empty byte array both return null without reaching the bitmap
        // decoder.
        if (bytes != null && bytes.length > 0) {
            return CacheUtils.bytesToBitmap(bytes);
        }
        return null;
    }

    @Override
    public String getString(String key) {
        return MmkvHelper.getEngine().decodeString(key);
    }

    @Override
    public void clear() {

    }

    @Override
    public void remove(String key) {
        // The removal is committed through the object that remove() returns.
        MmkvHelper.getEngine().remove(key).commit();
    }

    @Override
    public void putBitmap(String key, Bitmap data, long expiryMillis) {
        MmkvHelper.getEngine().encode(key, CacheUtils.bitmapToBytes(data));
    }

    @Override
    public void putSerializable(String key, Serializable data, long expiryMillis) {
        MmkvHelper.getEngine().encode(key, CacheUtils.serialize(data));
    }

    @Override
    public void putObject(String key, Object obj, long expiryMillis) {
        putString(key, JsonUtils.toJson(obj), expiryMillis);
    }



    @Override
    public Serializable getSerializable(String key) {
        byte[] bytes = MmkvHelper.getEngine().decodeBytes(key);
        // Unlike getBitmap, an empty array still goes to deserialize; the cast throws
        // ClassCastException if the stored object is not Serializable.
        if (bytes != null)
            return  (Serializable) CacheUtils.deserialize(bytes);
        return null;

    }

    @Override
    public <T> T getTyped(String key, Class<T> type) {
        return JsonUtils.fromJson(getString(key), type);
    }
}
