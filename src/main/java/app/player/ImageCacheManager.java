/*
 * Keeps image cache entries for the hosts in DOMAIN as GreenDao rows. Each row is keyed by a
 * digest of the cache key and stores the entry's hit count and expiry time. cleanExpiredCache
 * works separately: it deletes rows by cacheEndTime at most once every 30 days, keeping its last
 * run time in Cache storage.
 */
package app.player;

import android.text.TextUtils;

import app.core.storage.GreenDaoStorage;
import app.video.storage.entity.ImageCacheEntity;
import app.security.crypto.HexDigestUtils;
import app.image.transform.cache.Cache;
import app.image.transform.cache.CacheEntry;
import i.a.a.b.storage.StorageHelper;

import java.util.Date;

import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.core.file.FileType;

public class ImageCacheManager implements Cache {

    private static final String[] DOMAIN = {"ul.media.example", "dl.media.example", "avatar.media.example"};

    private static final String CLEAN_LAST_DAY_KEY = "IMAGE_CLEAN_LAST_DAY_KEY";

    public static void cleanExpiredCache() {
        String lastDay = StorageHelper.getString(FileType.Cache, CLEAN_LAST_DAY_KEY);
        long now = new Date().getTime();
        if (TextUtils.isEmpty(lastDay)) {
            // The first run only records the time, so nothing is deleted until 30 days later.
            StorageHelper.putString(FileType.Cache, CLEAN_LAST_DAY_KEY, "" + now);
            return;
        }
        long lastDayLong = FileSizes.parseLong(lastDay);
        // 2,592,000,000 ms; calls made less than this after the last run return early.
        long thirtyDaysMillis = 30 * 24 * 60 * 60 * 1000L;
        if ((now - lastDayLong) < thirtyDaysMillis) {
            return;
        }
        // The cutoff is converted to seconds before being passed as the cacheEndTime value.
        long pre30 = (now - thirtyDaysMillis) / 1000;
        GreenDaoStorage.getInstance().deleteByProperty(ImageCacheEntity.class, "cacheEndTime", pre30);
        StorageHelper.putString(FileType.Cache, CLEAN_LAST_DAY_KEY, "" + now);
    }

    private String toCacheKey(String key) {
        return HexDigestUtils.stringDigest(key);
    }

    @Override
    public void put(String key, int hitCount, long expiryTime) {
        // put, get and remove use the same digest, so all three address the same row.
        key = toCacheKey(key);
        ImageCacheEntity entity = new ImageCacheEntity();
        entity.setKey(key);
        entity.setHitCount(hitCount);
        entity.setCacheEndTime(expiryTime);
        GreenDaoStorage.getInstance().saveOrUpdate(entity);
    }

    @Override
    public CacheEntry get(String key) {
        key = toCacheKey(key);
        ImageCacheEntity entity = GreenDaoStorage.getInstance().findById(ImageCacheEntity.class, key);
        if (entity == null) {
            // No row yields null.
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.expiryTime = entity.getCacheEndTime();
        entry.hitCount = entity.getHitCount();
        return entry;
    }

    @Override
    public void remove(String key) {
        key = toCacheKey(key);
        ImageCacheEntity entity = new ImageCacheEntity();
        entity.setKey(key);
        // Writes a row carrying only the key instead of deleting it; the other fields take
        // ImageCacheEntity's defaults.
        GreenDaoStorage.getInstance().saveOrUpdate(entity);
    }

    @Override
    public String[] getHosts() {
        return DOMAIN;
    }
}
