/*
 * A fluent holder for one key-value request: the with* methods set key, value, storage area,
 * expiry and lifecycle. Each KvStore call then hands this builder to a fresh KvOperation, which
 * does the work. The fields are package-private so that KvOperation reads them directly; area
 * defaults to FileType.Private and expiry to 0.
 */
package i.a.a.b.storage;

import androidx.lifecycle.LifecycleOwner;

import net.fenrezo.android.core.file.FileType;

public class KvBuilder implements KvStore {
    String key;
    FileType area = FileType.Private;
    Object value;
    long expiry;
    LifecycleOwner lifecycle;

    public KvBuilder() {
    }

    public KvBuilder withKey(String key) {
        this.key = key;
        return this;
    }
    @Override
    public void putObject() {
        // Each call creates a new KvOperation, which keeps a reference to this builder rather than
        // a copy.
        KvOperation.create(this).putObject();
    }

    @Override
    public void putAny() {
        KvOperation.create(this).putAny();
    }

    @Override
    public void clear() {
        KvOperation.create(this).clear();
    }

    @Override
    public void putAnyAsync() {
        KvOperation.create(this).putAnyAsync();
    }

    @Override
    public void remove() {
        KvOperation.create(this).remove();
    }

    public KvBuilder withValue(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public <T> void getAsync(Callback<T> callback) {
        // Passes the lifecycle set by withLifecycle, or null if none was set, so async reads on
        // the builder go through the lifecycle-aware path.
        KvOperation.create(this).getAsyncWithLifecycle(lifecycle, callback);

    }

    public KvBuilder(FileType area) {
        this.area = area;
    }

    public KvBuilder withExpiry(long expiry) {
        this.expiry = expiry;
        return this;
    }

    @Override
    public <T> T getObject(Class<T> clazz) {
        return KvOperation.create(this).getObject(clazz);
    }

    public KvBuilder withArea(FileType area) {
        this.area = area;
        return this;
    }

    public KvBuilder withLifecycle(LifecycleOwner lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    @Override
    public void putAsync() {
        KvOperation.create(this).putAsync();
    }

    @Override
    public <T> T get(Class<T> clazz) {
        return KvOperation.create(this).get(clazz);
    }

    @Override
    public <T> void getObjectAsync(Callback<T> callback) {
        KvOperation.create(this).getObjectAsyncWithLifecycle(lifecycle, callback);
    }
}
