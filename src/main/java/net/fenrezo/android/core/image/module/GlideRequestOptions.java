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

/**
 * Each override only narrows the return type, so chained calls keep this type without casts.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    private static GlideRequestOptions skipMemoryCacheOptions;
    private static GlideRequestOptions dontAnimateOptions;
    private static GlideRequestOptions dontTransformOptions;
    private static GlideRequestOptions onlyRetrieveFromCacheOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions fitCenterOptions;

    @NonNull
    @CheckResult
    public static GlideRequestOptions getDontTransformOptions() {
        // Built on the first call and then shared, so every caller gets the same instance.
        if (dontTransformOptions == null) {
            dontTransformOptions = new GlideRequestOptions().b().a();
        }
        return dontTransformOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getDontAnimateOptions() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideRequestOptions().c().a();
        }
        return dontAnimateOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getOnlyRetrieveFromCacheOptions() {
        if (onlyRetrieveFromCacheOptions == null) {
            onlyRetrieveFromCacheOptions = new GlideRequestOptions().d().a();
        }
        return onlyRetrieveFromCacheOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getSkipMemoryCacheOptions() {
        if (skipMemoryCacheOptions == null) {
            skipMemoryCacheOptions = new GlideRequestOptions().h().a();
        }
        return skipMemoryCacheOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getFitCenterOptions() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().f().a();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions getCenterInsideOptions() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().g().a();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withTimeout(int timeout) {
        // Unlike the cached getters, each static with... factory builds a new instance on every
        // call.
        return new GlideRequestOptions().d(timeout);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPlaceholderResource(@DrawableRes int drawableRes) {
        return new GlideRequestOptions().e(drawableRes);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withMinimumSize(@IntRange(from = 0) int minimumSize) {
        return new GlideRequestOptions().f(minimumSize);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withQuality(@IntRange(from = 0, to = 100) int quality) {
        return new GlideRequestOptions().a(quality);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withErrorResource(@DrawableRes int drawableRes) {
        return new GlideRequestOptions().b(drawableRes);
    }

    @NonNull
    @Override
    public GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().b(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withErrorDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().d(drawable);
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // Narrowed to this type so a clone can be chained without casting.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withAnimationEnabled(boolean flag) {
        return new GlideRequestOptions().b(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions f(@IntRange(from = 0) int minimumSize) {
        return (GlideRequestOptions) super.f(minimumSize);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return new GlideRequestOptions().b(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d(boolean flag) {
        return (GlideRequestOptions) super.d(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions e(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.e(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions c(boolean flag) {
        return (GlideRequestOptions) super.c(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.d(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions c(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.c(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d(int overrideSize) {
        return (GlideRequestOptions) super.d(overrideSize);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withSizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions c(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.c(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return new GlideRequestOptions().diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withPriority(@NonNull Priority priority) {
        return new GlideRequestOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withOverrideSize(int overrideWidth, int overrideHeight) {
        return new GlideRequestOptions().override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withOptionKey(@NonNull Key key) {
        return new GlideRequestOptions().signature(key);
    }

    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions withOption(@NonNull Option<T> option, @NonNull T value) {
        return new GlideRequestOptions().set(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withResourceClass(@NonNull Class<?> clazz) {
        return new GlideRequestOptions().decode(clazz);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDecodeFormat(@NonNull DecodeFormat option) {
        return new GlideRequestOptions().format(option);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withFrameTimeUs(@IntRange(from = 0) long frameTimeUs) {
        return new GlideRequestOptions().frame(frameTimeUs);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions withCompressFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return new GlideRequestOptions().encodeFormat(compressFormat);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions b(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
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
    public GlideRequestOptions b(@DrawableRes int drawableRes) {
        return (GlideRequestOptions) super.b(drawableRes);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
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
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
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
    public GlideRequestOptions b(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    @Deprecated
    @SafeVarargs
    final public GlideRequestOptions b(@NonNull Transformation<Bitmap>... transformation) {
        return (GlideRequestOptions) super.b(transformation);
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
    public <Y> GlideRequestOptions b(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.b(resourceClass, transformation);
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
    public GlideRequestOptions a(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequestOptions) super.a(quality);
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
    final public GlideRequestOptions a(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions a(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

    @NonNull
    @Override
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }
}
