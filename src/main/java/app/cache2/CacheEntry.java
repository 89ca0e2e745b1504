/*
 * Pairs a byte payload with the time it was saved, in a Java-serializable holder with a fixed
 * serialVersionUID.
 */
package app.cache2;

import java.io.Serializable;

public class CacheEntry implements Serializable {
    static final int version = 0;
    static final long serialVersionUID = -1824443556106256798L;
    public byte[] data;
    public long savedAt;

    CacheEntry(byte[] data, long savedAt) {
        this.data = data;
        this.savedAt = savedAt;
    }
}
