/*
 * Static one-call shortcuts over KvBuilder. Each method builds a fresh builder with the given area
 * and key, adds a value or lifecycle when needed, and ends in a single KvStore operation. No
 * method sets an expiry, so writes pass the builder's default of 0.
 */
package i.a.a.b.storage;

import android.graphics.Bitmap;

import androidx.lifecycle.LifecycleOwner;

import java.io.Serializable;

import net.fenrezo.android.core.file.FileType;

public class StorageHelper {

    /**
     * Goes through putAny, so a null value removes the key instead of storing null.
     */
    public static void putString(FileType area, String key, String value) {
        new KvBuilder(area)
                .withKey(key)
                .withValue(value)
                .putAny();
    }

    public static void putBitmapAsync(FileType fileType, String key, Bitmap bitmap) {
        new KvBuilder(fileType)
                .withKey(key)
                .withValue(bitmap)
                .putAnyAsync();
    }

    public static void remove(FileType fileType, String key) {
        new KvBuilder(fileType)
                .withKey(key)
                .remove();
    }

    public static void putBitmap(FileType fileType, String key, Bitmap bitmap) {
        new KvBuilder(fileType)
                .withKey(key)
                .withValue(bitmap)
                .putAny();
    }

    public static void putSerializableAsync(FileType area, String key, Serializable value) {
        new KvBuilder(area)
                .withKey(key)
                .withValue(value)
                .putAnyAsync();
    }

    public static void putSerializable(FileType fileType, String key, Serializable o) {
        new KvBuilder(fileType)
                .withKey(key)
                .withValue(o)
                .putAny();
    }

    /**
     * putAsync stores through CacheStore.putObject, unlike putSerializableAsync, which uses the
     * type dispatch in putAny.
     */
    public static void putObjectAsync(FileType fileType, String key, Object o) {
        new KvBuilder(fileType)
                .withKey(key)
                .withValue(o)
                .putAsync();
    }

    public static void putObject(FileType fileType, String key, Object o) {
        new KvBuilder(fileType)
                .withKey(key)
                .withValue(o)
                .putObject();
    }

    public static String getString(FileType fileType, String key) {
        return new KvBuilder(fileType)
                .withKey(key)
                .get(String.class);
    }

    public static Bitmap getBitmap(FileType fileType, String key) {
        return new KvBuilder(fileType)
                .withKey(key)
                .get(Bitmap.class);
    }

    /**
     * type must be String, Bitmap or Serializable, or get() throws IllegalArgumentException.
     */
    public static <T> T getAny(FileType fileType, String key, Class<T> type) {
        return new KvBuilder(fileType)
                .withKey(key)
                .get(type);
    }

    /**
     * The callback's declared type argument decides what is read. So the callback must be a class
     * that names its type, such as an anonymous new KvStore.Callback<String>(){}.
     */
    public static <T> void getAnyAsyncWithLifecycle(LifecycleOwner lifecycle, FileType fileType, String key, KvStore.Callback<T> callback) {
        new KvBuilder(fileType)
                .withKey(key)
                .withLifecycle(lifecycle)
                .getAsync(callback);
    }

    public static <T> void getObjectAsync(FileType fileType, String key, KvStore.Callback<T> callback) {
        new KvBuilder(fileType)
                .withKey(key)
                .getObjectAsync(callback);
    }

    /**
     * Passes no lifecycle, so the read runs with a null lifecycle in executeWithLifecycle.
     */
    public static <T> void getAnyAsync(FileType fileType, String key, KvStore.Callback<T> callback) {
        new KvBuilder(fileType)
                .withKey(key)
                .getAsync(callback);
    }

    public static <T> void getObjectAsyncWithLifecycle(LifecycleOwner lifecycle, FileType fileType, String key, KvStore.Callback<T> callback) {
        new KvBuilder(fileType)
                .withKey(key)
                .withLifecycle(lifecycle)
                .getObjectAsync(callback);
    }

    /**
     * Reads through CacheStore.getTyped with the given class, unlike getAny, which dispatches on
     * String, Bitmap or Serializable.
     */
    public static <T> T getObjectValue(FileType fileType, String key, Class<T> type) {
        return new KvBuilder(fileType)
                .withKey(key)
                .getObject(type);
    }

}
