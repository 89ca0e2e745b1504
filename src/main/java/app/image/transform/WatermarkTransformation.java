/*
 * Draws a watermark bitmap onto each image for Glide by calling BitmapTransforms.overlayAligned
 * with the output size, a position value and Glide's bitmap pool. The watermark is given directly
 * or loaded from a drawable resource. Equality, hashing and the disk cache key all depend on both
 * the watermark and the position.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.image.BitmapTransforms;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 叠加水印
 *
 */
public class WatermarkTransformation extends BitmapTransformation {
    
    private static final String ID = "net.example.android.core.image.transform.WatermarkTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    
    private Bitmap watermark;
    private int position;
    
    public WatermarkTransformation(Context context, @DrawableRes int resId, int position) {
        // Only a drawable resource that resolves to a BitmapDrawable works here; other types fail
        // at the cast.
        this(((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap(), position);
    }
    
    public WatermarkTransformation(Bitmap watermark, int position) {
        this.watermark = watermark;
        this.position = position;
    }
    
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapTransforms.overlayAligned(toTransform, watermark, outWidth, outHeight, position, pool);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof WatermarkTransformation) {
            if (o == this) {
                return true;
            }
            
            WatermarkTransformation otherWatermark = ((WatermarkTransformation) o);
            
            // Equal only when the positions match and the two watermark bitmaps compare equal
            // through Bitmap.equals.
            return !(otherWatermark.position != position || !watermark.equals(otherWatermark.watermark));
            
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return Util.hashCode(-470202330, Util.hashCode(watermark, position));
    }
    
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Width and height go in as eight bytes before the pixels, so two watermarks with the same
        // byte content but different shapes, such as 10 by 40 and 20 by 20, still give different
        // keys.
        messageDigest.update(ByteBuffer.allocate(8).putInt(watermark.getWidth()).putInt(watermark.getHeight()).array());
        ByteBuffer pixels = ByteBuffer.allocate(watermark.getByteCount());
        watermark.copyPixelsToBuffer(pixels);
        messageDigest.update(pixels.array());
        // The position follows the watermark pixels as four big-endian bytes, e.g. 2 gives 00 00 00
        // 02.
        messageDigest.update(ByteBuffer.allocate(4).putInt(position).array());
    }
}
