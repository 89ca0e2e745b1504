/*
 * Operations of the key-value layer. Each method takes its key, value, area and expiry from the
 * implementing object rather than from parameters, and async reads report back through Callback.
 */
package i.a.a.b.storage;

import androidx.annotation.Nullable;

public interface KvStore {
    void putObject();
    void putAny();

    /**
     * 清空
     */
    void clear();

    void putAnyAsync();

    /**
     * 删除指定 Key
     */
    void remove();

    void putAsync();

    <T> void getAsync(Callback<T> callback);

    <T> T get(Class<T> clazz);

    <T> void getObjectAsync(Callback<T> callback);

    <T> T getObject(Class<T> clazz);

    interface Callback<T> {
        void onResult(@Nullable T obj);
    }
}
