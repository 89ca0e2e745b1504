/*
 * Hands out Glide bitmap transformations and reuses an instance while one built with the same
 * arguments is still reachable. Each public method builds a string key from its arguments and asks
 * getCached for a live instance. On a miss it creates a new one and stores it through putCached.
 * The map holds only weak references, so instances can be collected once nothing else uses them
 * and are then rebuilt on the next request.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TransformCache {

    private static final String ROUND_KEY = "ROUND";
    private static final String CIRCLE_KEY = "CIRCLE";
    private static final String WATERMARK_KEY = "WATER_MARK_KEY";

    private static final String COLOR_FILTER_KEY = "COLOR_FILTER_KEY";
    private static final String WATERMARK_COLOR_FILTER_KEY = "WATER_MARK_COLOR_FILTER_KEY";


    /**
     * Entries whose instance has been collected are not removed; their keys stay in the map until
     * a later put with the same key replaces the reference.
     */
    private HashMap<String, WeakReference<Transformation<Bitmap>>> cache = new HashMap<>(5);

    /**
     * 获得裁剪图形
     */
    public Transformation<Bitmap> circleCrop(int cropX, int cropY) {
        // The underscore separates the two numbers, so cropX 12 with cropY 3 gives CIRCLE12_3,
        // while 1 with 23 gives CIRCLE1_23.
        String key = CIRCLE_KEY + cropX + "_" + cropY;
        Transformation<Bitmap> result = getCached(key);
        if (result == null) {
            result = new CropCircleTransformation(cropX, cropY);
            putCached(key, result);
        }
        return result;
    }

    /**
     * 圆角图像
     *
     * @param radius  圆角的半径
     * @param corners 指定的圆角的位置
     * @return 获得圆角裁剪图形
     */
    public Transformation<Bitmap> roundedCorners(int radius, RoundTransformation.CornerType corners) {
        String key = ROUND_KEY + radius + corners;
        Transformation<Bitmap> result = getCached(key);
        if (result == null) {
            // The transformation is always built with 0 as its second argument, so the key only
            // needs the radius and the corners.
            result = new RoundTransformation(radius, 0, corners);
            putCached(key, result);
        }
        return result;
    }

    public Transformation<Bitmap> watermark(Context context, @DrawableRes int shareWaterMarkResId, int position) {
        String key = WATERMARK_KEY + position + shareWaterMarkResId;
        Transformation<Bitmap> result = getCached(key);
        if (result == null) {
            result = new WatermarkTransformation(context, shareWaterMarkResId, position);
            putCached(key, result);
        }
        return result;
    }

    public Transformation<Bitmap> colorFilter(@ColorInt int color) {
        String key = COLOR_FILTER_KEY + color;
        Transformation<Bitmap> result = getCached(key);
        if (result == null) {
            result = new ColorFilterTransformation(color);
            putCached(key, result);
        }
        return result;
    }

    public Transformation<Bitmap> watermarkColorFilter(Context context, @DrawableRes int shareWaterMarkResId, int position, @ColorInt int color) {
        String key = WATERMARK_COLOR_FILTER_KEY + position + shareWaterMarkResId + color;
        Transformation<Bitmap> result = getCached(key);
        if (result == null) {
            result = new WatermarkColorFilterTransformation(context, shareWaterMarkResId, position, color);
            putCached(key, result);
        }
        return result;
    }

    private Transformation<Bitmap> getCached(String key) {
        // Returns null both when the key is absent and when its referent has already been cleared,
        // so callers treat a collected instance as a miss.
        if (cache.containsKey(key) && cache.get(key).get() != null) {
            return cache.get(key).get();
        }
        return null;
    }

    private void putCached(String key, Transformation<Bitmap> value) {
        //使用弱引用, 防止意外的OOM
        cache.put(key, new WeakReference<>(value));
    }
}
