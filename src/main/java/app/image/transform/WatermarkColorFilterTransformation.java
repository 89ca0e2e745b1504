/*
 * Overlays a watermark bitmap on each image and then tints the combined result, for use as a Glide
 * transformation. The watermark is given either as a bitmap or as a drawable resource, and the
 * position value is passed through to BitmapTransforms.overlayAligned. equals, hashCode and
 * updateDiskCacheKey all combine the watermark, the position and the color. Glide's memory and
 * disk caches therefore keep apart results that differ in any of the three.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.image.BitmapTransforms;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class WatermarkColorFilterTransformation extends BitmapTransformation {
    
    private static final String ID = "net.example.android.core.image.transform.WatermarkColorFilterTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    
    private Bitmap watermark;
    private int position;
    @ColorInt
    int color;
    
    public WatermarkColorFilterTransformation(Context context, @DrawableRes int resId, int position, @ColorInt int color) {
        // The drawable found for resId must be a BitmapDrawable; any other drawable type makes the
        // cast throw ClassCastException.
        this(((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap(), position, color);
    }
    
    public WatermarkColorFilterTransformation(Bitmap watermark, int position, @ColorInt int color) {
        this.watermark = watermark;
        this.position = position;
        this.color = color;
    }
    
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The overlay runs first and its output is what gets tinted, so the color also covers the
        // watermark pixels.
        return BitmapTransforms.tintBitmap(BitmapTransforms.overlayAligned(toTransform, watermark, outWidth, outHeight, position, pool), color);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof WatermarkColorFilterTransformation) {
            if (o == this) {
                return true;
            }
            
            WatermarkColorFilterTransformation otherWatermark = ((WatermarkColorFilterTransformation) o);
            
            return !(otherWatermark.position != position || otherWatermark.color != color || !watermark.equals(otherWatermark.watermark));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return Util.hashCode(-918719641, Util.hashCode(watermark, Util.hashCode(position, color)));
    }
    
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The watermark enters the digest through its size and pixel content, so the key stays the
        // same across runs for the same image.
        messageDigest.update(ByteBuffer.allocate(8).putInt(watermark.getWidth()).putInt(watermark.getHeight()).array());
        // The buffer is sized by getByteCount, so copyPixelsToBuffer fills it exactly; a 100 by 50
        // ARGB_8888 watermark gives 20000 bytes.
        ByteBuffer watermarkPixels = ByteBuffer.allocate(watermark.getByteCount());
        watermark.copyPixelsToBuffer(watermarkPixels);
        messageDigest.update(watermarkPixels.array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(position).array());
        // Position and color follow as four big-endian bytes each, in that order.
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }
}
