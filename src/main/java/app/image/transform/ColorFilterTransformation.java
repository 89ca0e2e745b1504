/*
 * Wraps a single tint color as a Glide bitmap transformation and hands each decoded bitmap,
 * together with that color, to BitmapTransforms.tintBitmap. Glide compares instances through
 * equals and hashCode for its memory cache. It also hashes updateDiskCacheKey for its disk cache,
 * so all three depend on the color alone.
 */
package app.image.transform;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.image.BitmapTransforms;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ColorFilterTransformation extends BitmapTransformation {

    private static final String ID = "net.example.android.core.image.transform.ColorFilterTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @ColorInt
    private int color;

    public ColorFilterTransformation(@ColorInt int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output size are not used; the result is whatever tintBitmap
        // returns for the source bitmap and the color.
        return BitmapTransforms.tintBitmap(toTransform, color);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof ColorFilterTransformation) {
            ColorFilterTransformation otherTransformation = (ColorFilterTransformation) o;
            return otherTransformation.color == color;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(179964413, color);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The color goes in as four big-endian bytes after the class id, so 0xFFFF0000 adds FF FF
        // 00 00.
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }
}
