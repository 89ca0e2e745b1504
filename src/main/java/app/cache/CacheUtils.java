package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.Log2;

public class CacheUtils {

    private static final String tag = "a";

    /**
     * The hex string has no leading zeros, so it can be shorter than 32 characters. If MD5 is
     * unavailable, the key's hashCode in decimal is used instead.
     */
    public static String md5(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes(StandardCharsets.UTF_8));
            cacheKey = new BigInteger(1, mDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    static boolean isExpired(DiskCache.CacheEntry entry) {
        // A null entry or an expiry of 0 never counts as expired. Any other value is compared with
        // the wall clock in milliseconds.
        return entry != null && entry.expiryMillis != 0 && System.currentTimeMillis() > entry.expiryMillis;
    }

    /**
     * Any failure, including an unknown class or corrupt bytes, is logged and yields null.
     */
    public static Object deserialize(byte[] data) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            Log2.error(tag, e);
        } finally {
            closeQuietly(ois);
        }
        return null;
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception err) {
                Log2.error(tag, err);
            }
        }
    }

    // Aborts the pending edit.
    static void closeQuietly(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (Exception err) {
                Log2.error(tag, err);
            }
        }
    }

    /**
     * The weight is in bytes, matching the memory budget: 8 plus the payload length, so 100 bytes
     * weighs 108. A null entry weighs 1.
     */
    static int sizeOf(DiskCache.CacheEntry entry) {
        if (entry == null)
            return 1;
        byte[] data = entry.data;
        int size = 8;
        if (data != null) {
            size += data.length;
        }
        return size;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] data = baos.toByteArray();
        closeQuietly(baos);
        return data;
    }

    public static Bitmap bytesToBitmap(byte[] data) {
        if (data == null)
            return null;
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns null if the object cannot be written, for example when a field is not serializable.
     */
    public static byte[] serialize(Object object) {
        ObjectOutputStream oos = null;
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            data = baos.toByteArray();
        } catch (Exception e) {
            Log2.error(tag, e);
        } finally {
            closeQuietly(oos);
        }
        return data;
    }

}
