/*
 * Extends Glide's RequestOptions so that every builder call returns this subclass, which keeps
 * chains typed as GlideRequestOptions. Static with-methods create a fresh instance and set one
 * option on it. Six get-methods lazily build shared presets, keep them in static fields and reuse
 * them on later calls. Each instance override only delegates to RequestOptions and casts the
 * result. The cast holds because the parent returns either this object or, once autoClone is on, a
 * clone of the same class. The presets are autoClone so that callers chaining more options onto
 * one receive a copy and leave the cached instance unchanged.
 */
package net.fenrezo.android.core.image.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Cached presets: each stays null until its getter first runs, and is then reused for the life
     * of the class; nothing here resets them.
     */
    private static GlideRequestOptions skipMemoryCacheOptions;
    private static GlideRequestOptions dontAnimateOptions;
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions onlyRetrieveFromCacheOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions fitCenterOptions;

    @NonNull
    @CheckResult
    public static GlideRequestOptions getDontTransformOptions() {
        // Built once: dontTransform clears any transformation, and autoClone locks the preset, so
        // further setter calls return a modified copy and leave this shared value as it is.
        if (dontTransformOptions == null) {
            dontTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getDontAnimateOptions() {
        // Same lazy pattern; this preset turns off animation of the loaded resource for every
        // request that applies it.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getOnlyRetrieveFromCacheOptions() {
        // With onlyRetrieveFromCache(true), a load succeeds only from memory or disk cache and
        // fails instead of fetching from the source.
        if (onlyRetrieveFromCacheOptions == null) {
            onlyRetrieveFromCacheOptions = new GlideRequestOptions().onlyRetrieveFromCache(true).autoClone();
        }
        return onlyRetrieveFromCacheOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getSkipMemoryCacheOptions() {
        // skipMemoryCache(true) makes requests using this preset bypass the in-memory cache; the
        // disk cache setting is left as it was.
        if (skipMemoryCacheOptions == null) {
            skipMemoryCacheOptions = new GlideRequestOptions().skipMemoryCache(true).autoClone();
        }
        return skipMemoryCacheOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getFitCenterOptions() {
        // fitCenter scales the image to fit inside the target while keeping its aspect ratio,
        // scaling up as well as down.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getCenterInsideOptions() {
        // centerInside also keeps the aspect ratio, but only scales down, so images smaller than
        // the target keep their size.
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withTimeout(int timeout) {
        // Unlike the presets, each with-factory returns a new unlocked instance that the caller
        // may keep changing; the value is passed on to timeout, which takes milliseconds.
        return new GlideRequestOptions().timeout(timeout);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPlaceholderResource(@DrawableRes int drawableRes) {
        return new GlideRequestOptions().placeholder(drawableRes);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withMinimumSize(@IntRange(from = 0) int minimumSize) {
        // override with one size sets both width and height to that value, so 200 gives a 200x200
        // target.
        return new GlideRequestOptions().override(minimumSize);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withQuality(@IntRange(from = 0, to = 100) int quality) {
        // Quality is the 0 to 100 value used when Glide encodes a bitmap, for example into its
        // disk cache; the IntRange annotation only flags out-of-range values at lint time.
        return new GlideRequestOptions().encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withErrorResource(@DrawableRes int drawableRes) {
        return new GlideRequestOptions().error(drawableRes);
    }

    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // Locks this same instance and returns it, so it carries no @CheckResult; any later setter
        // call on the locked instance throws instead of changing it.
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types Glide knows how to
        // transform, and skip unknown types instead of failing the request.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
        // The drawable may be null; it is shown while the load is in progress.
        return new GlideRequestOptions().placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withErrorDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // Returns a separate copy that can be changed without touching this instance, which is how
        // to build on a locked preset.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions circleCrop() {
        // Crops the image to a circle inscribed in the target size.
        return (GlideRequestOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withAnimationEnabled(boolean flag) {
        // Sets useAnimationPool to flag on the new instance and changes no other option.
        return new GlideRequestOptions().useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions timeout(@IntRange(from = 0) int timeoutMs) {
        return (GlideRequestOptions) super.timeout(timeoutMs);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        // Applies this single Bitmap transformation to the decoded image, in place of any
        // transformation set earlier on this instance.
        return new GlideRequestOptions().transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.placeholder(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // When flag is true, a cache miss ends the load with an error instead of fetching the
        // source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of the hardware config, so their pixels stay readable and
        // drawable by software afterwards.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        // The fallback is shown when the requested model is null, as distinct from the error
        // drawable, which is shown after a failed load.
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int overrideSize) {
        return (GlideRequestOptions) super.override(overrideSize);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withSizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        // The multiplier scales the target size before loading: 0.5 against a 400x300 target
        // requests 200x150.
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fallback(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.fallback(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The strategy decides whether the source data, the transformed resource, both or neither
        // are written to the disk cache.
        return new GlideRequestOptions().diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPriority(@NonNull Priority priority) {
        // Priority orders this load against other loads that are waiting to run.
        return new GlideRequestOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withOverrideSize(int overrideWidth, int overrideHeight) {
        // Width and height are set independently here, for example 300 by 150; the single-argument
        // form sets both to one value.
        return new GlideRequestOptions().override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withOptionKey(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the same source
        // as a different cache entry.
        return new GlideRequestOptions().signature(key);
    }

    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions withOption(@NonNull Option<T> option, @NonNull T value) {
        // The generic T ties the value's type to the option's declared type at compile time.
        return new GlideRequestOptions().set(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withResourceClass(@NonNull Class<?> clazz) {
        // Restricts decoding to resources of the given class.
        return new GlideRequestOptions().decode(clazz);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDecodeFormat(@NonNull DecodeFormat option) {
        // The decode format picks the bitmap configuration that decoders should prefer.
        return new GlideRequestOptions().format(option);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withFrameTimeUs(@IntRange(from = 0) long frameTimeUs) {
        // Selects the frame at this many microseconds from the start, for video sources.
        return new GlideRequestOptions().frame(frameTimeUs);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        // The strategy controls how far an image is downsampled when it is decoded at a size
        // smaller than the source.
        return new GlideRequestOptions().downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withCompressFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        // The compress format is used when Glide encodes bitmaps, for example for its disk cache.
        return new GlideRequestOptions().encodeFormat(compressFormat);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions error(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.error(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Lets source loads use an unbounded thread pool instead of the default source executor.
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // The theme is used to resolve drawable resources, such as placeholder ids, for this
        // request.
        return (GlideRequestOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    @Deprecated
    @SafeVarargs
    final public GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformation) {
        // Declared final because @SafeVarargs is allowed only on methods that cannot be
        // overridden, such as final or static ones; the same holds for the varargs transform
        // below.
        return (GlideRequestOptions) super.transforms(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // The transformation applies only when the decoded resource is of resourceClass; the
        // request fails if that type cannot be transformed.
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideRequestOptions) super.encodeFormat(compressFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    @SafeVarargs
    final public GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // The transformations run in the given order, each working on the output of the one before
        // it.
        return (GlideRequestOptions) super.transform(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Like transform, except that resource types the transformation does not support are left
        // untransformed instead of failing the load.
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Copies the options that o has set over this instance's values; options o never set keep
        // their current values here.
        return (GlideRequestOptions) super.apply(o);
    }

    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        // After autoClone, every later setter returns a modified clone instead of changing this
        // object; the static presets depend on this.
        return (GlideRequestOptions) super.autoClone();
    }
}
