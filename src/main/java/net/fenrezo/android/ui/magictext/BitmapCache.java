/*
 * Keeps weak references to at most three bitmaps under string keys, shared through one
 * process-wide instance. put refuses empty keys, empty bitmaps and bitmaps at or above the
 * megabyte limit, then evicts the oldest inserted key once three are held. get returns a bitmap
 * only while its reference is alive and drops dead entries from both the order list and the map.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

import net.fenrezo.android.common.tools.CommonUtil;

public class BitmapCache {
    private static final BitmapCache INSTANCE;
    private static final int MAX_ENTRIES = 3;

    static {
        INSTANCE = new BitmapCache();
    }

    private BitmapCache() {

    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    private final LinkedList<String> keyOrder = new LinkedList<>();
    private final HashMap<String, WeakReference<Bitmap>> bitmapRefs = new HashMap<>(MAX_ENTRIES);

    private int maxMegabytes = 1;

    public void setMaxMegabytes(int maxMegabytes) {
        this.maxMegabytes = maxMegabytes;
    }

    public boolean put(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (bitmap == null || bitmap.getByteCount() == 0) {
            return false;
        }
        // Integer division rounds down, so with the default limit of 1 a 1,048,576-byte bitmap
        // gives 1 and is refused, while a 900 KB one gives 0 and is kept.
        if (bitmap.getByteCount() / 1024 / 1024 >= maxMegabytes) {
            return false;
        }
        if (keyOrder.size() >= MAX_ENTRIES) {
            String k = keyOrder.removeFirst();
            bitmapRefs.remove(k);
        }
        keyOrder.addLast(key);
        bitmapRefs.put(key, new WeakReference<>(bitmap));
        return true;
    }

    public Bitmap get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (bitmapRefs.containsKey(key)) {
            if (CommonUtil.isReferenceAlive(bitmapRefs.get(key))) {
                return bitmapRefs.get(key).get();
            } else {
                bitmapRefs.remove(key);
                keyOrder.remove(key);
            }
        }
        return null;
    }

    public void clear() {
        keyOrder.clear();
        bitmapRefs.clear();
    }
}
