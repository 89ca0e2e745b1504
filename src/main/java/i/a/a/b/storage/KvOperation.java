/*
 * Carries out KvStore requests against the CacheStore that CacheStoreFactory returns for the
 * builder's area. Key, value and expiry are read from the builder each time a method runs. The
 * async puts run the matching synchronous put on XLExecutor.DEFAULT_EXECUTOR. The async gets run
 * in an XLTask whose background step picks the class to read from the callback's declared type
 * argument.
 */
package i.a.a.b.storage;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.io.Serializable;

import app.cache2.CacheStore;
import app.cache2.CacheStoreFactory;
import app.util.CommonUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.concurrent.XLTask;

class KvOperation implements KvStore {
    /**
     * Held by reference, so an async put reads the builder's value when the executor runs it, not
     * when the put is queued. Changing the builder in between changes what is stored.
     */
    private KvBuilder builder;

    private KvOperation(KvBuilder builder) {
        this.builder = builder;
    }

    public static KvOperation create(KvBuilder builder) {
        return new KvOperation(builder);
    }

    @Override
    public void putObject() {
        CacheStore cacheStore = CacheStoreFactory.getStore(builder.area);
        cacheStore.putObject(builder.key, builder.value, builder.expiry);
    }

    @Override
    public void putAny() {
        // A null value deletes the key. String and Bitmap are tested before Serializable because
        // String is also Serializable and must go to putString; any other type throws.
        if (builder.value == null) {
            remove();
        } else if (builder.value instanceof String) {
            CacheStore cacheStore = CacheStoreFactory.getStore(builder.area);
            cacheStore.putString(builder.key, (String) builder.value, builder.expiry);
        } else if (builder.value instanceof Bitmap) {
            CacheStore cacheStore = CacheStoreFactory.getStore(builder.area);
            cacheStore.putBitmap(builder.key, (Bitmap) builder.value, builder.expiry);
        } else if (builder.value instanceof Serializable) {
            CacheStore cacheStore = CacheStoreFactory.getStore(builder.area);
            cacheStore.putSerializable(builder.key, (Serializable) builder.value, builder.expiry);
        } else {
            throw new IllegalArgumentException("put() only supports String or Bitmap or Serializable value.");
        }
    }

    @Override
    public void clear() {
        CacheStoreFactory.getStore(builder.area).clear();
    }

    @Override
    public void putAnyAsync() {
        // An IllegalArgumentException from putAny is thrown on the executor thread, not to the
        // caller.
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                putAny();
            }
        });
    }

    @Override
    public void remove() {
        CacheStoreFactory.getStore(builder.area).remove(builder.key);
    }

    @Override
    public void putAsync() {
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                putObject();
            }
        });
    }

    @Override
    public <T> void getAsync(Callback<T> callback) {
        getAsyncWithLifecycle(null, callback);
    }

    @Override
    public <T> T get(Class<T> clazz) {
        // Uses the same order as putAny, so String is read with getString even though it is
        // Serializable. For any other Serializable class, the stored value is returned with an
        // unchecked cast.
        if (clazz == String.class) {
            return (T) CacheStoreFactory.getStore(builder.area).getString(builder.key);
        } else if (clazz == Bitmap.class) {
            return (T) CacheStoreFactory.getStore(builder.area).getBitmap(builder.key);
        } else if (Serializable.class.isAssignableFrom(clazz)) {
            return (T) CacheStoreFactory.getStore(builder.area).getSerializable(builder.key);
        } else {
            throw new IllegalArgumentException("get() only supports String or Bitmap or Serializable value.");
        }
    }

    @Override
    public <T> T getObject(Class<T> clazz) {
        return CacheStoreFactory.getStore(builder.area).getTyped(builder.key, clazz);
    }

    public <T> void getObjectAsyncWithLifecycle(@Nullable LifecycleOwner lifecycle, Callback<T> callback) {
        new XLTask<T>() {
            @Override
            protected void onSuccess(@Nullable T t) {
                if (callback != null) {
                    callback.onResult(t);
                }
            }

            @Override
            protected T doInBackground() {
                // Uses the component type of the callback's type argument, so Callback<Foo> reads
                // Foo.class and Callback<List<Foo>> also reads Foo.class. callback is dereferenced
                // here, so it must be non-null.
                Class<?> type = CommonUtils.resolveGenericType(callback.getClass()).getComponentType();
                return (T) KvOperation.this.getObject(type);
            }
        }.executeWithLifecycle(lifecycle);
    }

    @Override
    public <T> void getObjectAsync(Callback<T> callback) {
        getObjectAsyncWithLifecycle(null, callback);
    }

    public <T> void getAsyncWithLifecycle(@Nullable LifecycleOwner lifecycle, Callback<T> callback) {
        new XLTask<T>() {
            @Override
            protected void onSuccess(@Nullable T t) {
                if (callback != null) { callback.onResult(t); }
            }

            @Override
            protected T doInBackground() {
                // Resolves the class the same way as getObjectAsyncWithLifecycle but reads through
                // get(), so the resolved class must be String, Bitmap or Serializable.
                Class<?> type = CommonUtils.resolveGenericType(callback.getClass()).getComponentType();
                return (T) KvOperation.this.get(type);
            }
        }.executeWithLifecycle(lifecycle);
    }
}
