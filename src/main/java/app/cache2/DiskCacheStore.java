/*
 * Implements CacheStore on a DiskCache rooted in a cache subdirectory, capped at 500 MiB and tied
 * to the app version code. Strings, bitmaps and serializables go straight to DiskCache along with
 * their expiry. Objects travel as JSON strings through putString and come back through getTyped,
 * which parses what getString returns. The directory comes from the overridable cacheDirName,
 * which the constructor calls.
 */
package app.cache2;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

import app.cache.DiskCache;
import app.util.CommonUtils;
import app.util.JsonUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

class DiskCacheStore implements CacheStore {
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes; the int product stays below Integer.MAX_VALUE, so it
     * does not overflow before widening to long.
     */
    private static final long maxSize = 500 * 1024 * 1024;
    private final DiskCache cache;

    @Override
    public Bitmap getBitmap( String key) {
        return cache.getBitmap(key);
    }

    @Override
    public String getString(String key) {
        return cache.getString(key);
    }

    @Override
    public void clear() {
        this.cache.clear();
    }

    @Override
    public void remove(String key) {
        this.cache.remove(key);
    }

    DiskCacheStore() {
        // cacheDirName is called during construction, so a subclass override runs before the
        // subclass's own fields are set and must not depend on them.
        this.cache = new DiskCache(new File(cacheDirName()), CommonUtils.getVersionCode(), maxSize);
    }

    protected String cacheDirName() {
        return FileCacheUtils.getDirPath(FileType.Cache, "xlCacheData");
    }

    @Override
    public void putString(String key, String data, long expiryMillis) {
        this.cache.put(key, data, expiryMillis);
    }

    @Override
    public void putBitmap(String key, Bitmap data, long expiryMillis) {
        this.cache.put(key, data, expiryMillis);
    }

    @Override
    public void putSerializable(String key, Serializable data, long expiryMillis) {
        this.cache.put(key, data, expiryMillis);
    }

    @Override
    public void putObject(String key, Object obj, long expiryMillis) {
        // Objects are stored as JSON strings so that getTyped can parse them back.
        putString(key, JsonUtils.toJson(obj), expiryMillis);
    }



    @Override
    public Serializable getSerializable(String key) {
        return cache.getSerializable(key);
    }

    @Override
    public <T> T getTyped(String key, Class<T> type) {
        // Pairs with putObject: the JSON string it stored under key is parsed back into type.
        return JsonUtils.fromJson(getString(key), type);
    }
}
