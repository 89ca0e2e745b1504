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
    private KvBuilder engine;

    private KvOperation(KvBuilder builder) {
        engine = builder;
    }

    public static KvOperation create(KvBuilder builder) {
        return new KvOperation(builder);
    }

    @Override
    public void putObject() {
        CacheStore cacheStore = CacheStoreFactory.getStore(engine.area);
        cacheStore.putObject(engine.key, engine.value, engine.expiry);
    }

    @Override
    public void putAny() {
        if (engine.value == null) {
            remove();
        } else if (engine.value instanceof String) {
            CacheStore cacheStore = CacheStoreFactory.getStore(engine.area);
            cacheStore.putString(engine.key, (String) engine.value, engine.expiry);
        } else if (engine.value instanceof Bitmap) {
            CacheStore cacheStore = CacheStoreFactory.getStore(engine.area);
            cacheStore.putBitmap(engine.key, (Bitmap) engine.value, engine.expiry);
        } else if (engine.value instanceof Serializable) {
            CacheStore cacheStore = CacheStoreFactory.getStore(engine.area);
            cacheStore.putSerializable(engine.key, (Serializable) engine.value, engine.expiry);
        } else {
            throw new IllegalArgumentException("put() only supports String or Bitmap or Serializable value.");
        }
    }

    @Override
    public void clear() {
        CacheStoreFactory.getStore(engine.area).clear();
    }

    @Override
    public void putAnyAsync() {
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                putAny();
            }
        });
    }

    @Override
    public void remove() {
        CacheStoreFactory.getStore(engine.area).remove(engine.key);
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
        getObjectAsyncWithLifecycle(null, callback);
    }

    @Override
    public <T> T get(Class<T> clazz) {
        if (clazz == String.class) {
            return (T) CacheStoreFactory.getStore(engine.area).getString(engine.key);
        } else if (clazz == Bitmap.class) {
            return (T) CacheStoreFactory.getStore(engine.area).getBitmap(engine.key);
        } else if (Serializable.class.isAssignableFrom(clazz)) {
            return (T) CacheStoreFactory.getStore(engine.area).getSerializable(engine.key);
        } else {
            throw new IllegalArgumentException("get() only supports String or Bitmap or Serializable value.");
        }
    }

    @Override
    public <T> T getObject(Class<T> clazz) {
        return CacheStoreFactory.getStore(engine.area).getTyped(engine.key, clazz);
    }

    public <T> void getAsyncWithLifecycle(@Nullable LifecycleOwner lifecycle, Callback<T> callback) {
        new XLTask<T>() {
            @Override
            protected void onSuccess(@Nullable T t) {
                if (callback != null) {
                    callback.onResult(t);
                }
            }

            @Override
            protected T doInBackground() {
                Class<?> type = CommonUtils.resolveGenericType(callback.getClass()).getComponentType();
                return (T) KvOperation.this.getObject(type);
            }
        }.executeWithLifecycle(lifecycle);
    }

    @Override
    public <T> void getObjectAsync(Callback<T> callback) {
        getAsyncWithLifecycle(null, callback);
    }

    public <T> void getObjectAsyncWithLifecycle(@Nullable LifecycleOwner lifecycle, Callback<T> callback) {
        new XLTask<T>() {
            @Override
            protected void onSuccess(@Nullable T t) {
                if (callback != null) { callback.onResult(t); }
            }

            @Override
            protected T doInBackground() {
                Class<?> type = CommonUtils.resolveGenericType(callback.getClass()).getComponentType();
                return (T) KvOperation.this.get(type);
            }
        }.executeWithLifecycle(lifecycle);
    }
}
