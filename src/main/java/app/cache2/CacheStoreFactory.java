/*
 * Hands out one CacheStore per FileType. Each store is created on first request and reused after
 * that: Private gets the key-value store, Temp gets the temp-directory disk store, and any other
 * type gets the main disk store.
 */
package app.cache2;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.core.file.FileType;

public class CacheStoreFactory {
    private static final Map<FileType, CacheStore> instances;

    static {
        instances = new HashMap<>();
    }

    public static  CacheStore getStore(FileType type) {
        CacheStore store = instances.get(type);
        if (store == null) {
            // A null type passes the map lookup but makes the enum switch throw
            // NullPointerException.
            switch (type) {
                case Private:
                    store = new KeyValueCacheStore();
                    break;
                case Temp:
                    store = new TempCacheStore();
                    break;
                default:
                    store = new DiskCacheStore();
                    break;
            }
            instances.put(type, store);
        }
        return store;
    }
}
