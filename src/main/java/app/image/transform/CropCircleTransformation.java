/*
 * Circle-crops bitmaps for Glide by passing the output size, the two crop values and Glide's
 * bitmap pool to BitmapTransforms.circleCropWithBorder. Two instances count as equal, for memory
 * and disk caching alike, only when both cropX and cropY match.
 */
package app.image.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.image.BitmapTransforms;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CropCircleTransformation extends BitmapTransformation {

    private static final String ID = "net.example.android.core.image.transform.CropCircleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    private int cropX = 0;
    private int cropY =0;

    public CropCircleTransformation(int cropX,int cropY){
        this.cropX = cropX;
        this.cropY = cropY;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapTransforms.circleCropWithBorder(toTransform, outWidth, outHeight,cropX,cropY,pool);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof CropCircleTransformation) {
            CropCircleTransformation otherTransformation = (CropCircleTransformation) o;
            return (otherTransformation.cropX == cropX) && (otherTransformation.cropY == cropY);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nesting the pair hash inside the class constant keeps the hash tied to this class while
        // still depending on both crop fields.
        return Util.hashCode(1504471600, Util.hashCode(cropX,cropY));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The two values are written in a fixed order, cropX then cropY, so (1, 2) adds 00 00 00
        // 01 00 00 00 02 and gives a different key from (2, 1).
        messageDigest.update(ByteBuffer.allocate(4).putInt(cropX).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(cropY).array());
    }
}
