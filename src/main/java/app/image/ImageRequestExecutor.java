/*
 * Turns app-level image options, a host and a URL into a Glide request and starts it.
 * ImageRequestBuilder.startRequest creates instances; withUrl stores the URL, and the load runs
 * when intoView or intoCallback is called. Both targets go through the static buildRequest, which
 * ImageLoader.loadUrlChecked also calls directly. buildRequest checks the host activity, picks a
 * RequestManager, and gathers signature, placeholder, error, size and transformation settings into
 * Glide options. One static TransformCache serves every instance.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.R;
import app.image.transform.cache.CacheKey;
import app.image.transform.TransformCache;
import app.util.CommonUtils;

public class ImageRequestExecutor implements ImageLoader.UrlRequestFactory, ImageLoader.RequestTarget {
    @NonNull
    private app.image.options.RequestOptions requestOptions;
    /**
     * The builder passes one of fragment and context as null; buildRequest prefers the fragment
     * whenever it is non-null.
     */
    private final Fragment fragment;
    private final Context context;
    /**
     * Stays null until withUrl; buildRequest turns null into an empty string.
     */
    private String url;

    /**
     * Static, so every executor and every request share one transformation cache.
     */
    private static final TransformCache transformations = new TransformCache();

    public ImageRequestExecutor setOptions(@NonNull app.image.options.RequestOptions options) {
        requestOptions = options;
        return this;
    }

    ImageRequestExecutor(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        requestOptions = ImageLoader.getDefaultOptions().getDefaultOptions();
    }

    private static boolean isActivityGone(Context context) {
        // A null context counts as gone, while a context from which findActivity finds no Activity
        // counts as alive, so its loads go ahead.
        if (context == null) return true;
        Activity activity = CommonUtils.findActivity(context);
        if (activity == null) return false;
        return activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Adapts an ImageCallback to a Glide target that hands over only a drawable with a usable
     * bitmap and reports everything else as failure.
     */
    private static SimpleTarget<Drawable> createCallback(final ImageCallback callback) {
        return new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                callback.onLoadFailed();
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (resource instanceof BitmapDrawable) {
                    Bitmap btp = ((BitmapDrawable) resource).getBitmap();
                    // A null bitmap or one with zero bytes is reported as failure instead of being
                    // passed on.
                    if (btp == null || btp.getByteCount() == 0) {
                        callback.onLoadFailed();
                        return;
                    }
                    callback.onResourceReady(resource, btp);
                } else if (resource instanceof GifDrawable) {
                    // For a GIF only the first frame is handed over, wrapped in a new
                    // BitmapDrawable, so the callback never receives the animation.
                    Bitmap btp = ((GifDrawable) resource).getFirstFrame();
                    if (btp == null || btp.getByteCount() == 0) {
                        callback.onLoadFailed();
                        return;
                    }
                    BitmapDrawable bDrawable = new BitmapDrawable(null, btp);
                    callback.onResourceReady(bDrawable, btp);
                } else {
                    // Any other drawable type counts as failure.
                    callback.onLoadFailed();
                }

            }
        };
    }

    private static boolean hasFixedSize(ImageView view) {
        // Fixed means neither dimension is WRAP_CONTENT, so MATCH_PARENT and exact sizes both
        // count; a null view or one without layout params is not fixed.
        return view != null && view.getLayoutParams() != null
                && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT
                && view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    // Returns null when there is no host or the host activity is gone.
    static RequestBuilder<Drawable> buildRequest(
            Fragment fragment,
            Context context,
            String url,
            ImageView view,
            app.image.options.RequestOptions requestOptions) {

        // A fragment host is checked through fragment.getContext(), a context host directly. With
        // neither host, no request is built.
        if ((fragment == null && context == null) || (fragment != null && isActivityGone(fragment.getContext()))
                || (context != null && isActivityGone(context))) {
            return null;
        }
        // A null URL becomes an empty string so contains() and load() get a non-null value.
        if (url == null) url = "";
        // Only URLs containing this marker have their spaces encoded; all others pass unchanged.
        if (url.contains("mathtex.cgi?")) {
            url = CommonUtils.encodeUrlSpaces(url);
        }
        RequestManager requestManager;
        if (fragment == null) {
            requestManager = Glide.with(context);
        } else {
            // For a fragment host, context is replaced by fragment.getContext(), which the
            // watermark transforms below use.
            context = fragment.getContext();
            requestManager = Glide.with(fragment);
        }
        RequestBuilder<Drawable> glideRequest = requestManager.load(url);
        boolean hasOptions = false;
        // The URL signature lives in these options, so it takes effect only if some later step
        // sets hasOptions.
        RequestOptions options = new RequestOptions().signature(new CacheKey(url));
        if (requestOptions.isOnlyRetrieveFromCache()) {
            options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
            hasOptions = true;
        }
        if (requestOptions.isSkipMemoryCache()) {
            options = options.skipMemoryCache(true);
            hasOptions = true;
        }
        boolean fixedSize = hasFixedSize(view);
        Integer placeHolderId = null;
        // With the memory cache skipped there is never a placeholder; otherwise an explicit
        // placeholder wins and a wrap_content view without one gets none.
        if (!requestOptions.isSkipMemoryCache()) {
            if (requestOptions.getPlaceholderId() != null) {
                placeHolderId = requestOptions.getPlaceholderId();
            } else if (fixedSize) {
                // fixed-size view without its own placeholder: use the default colour
                placeHolderId = R.color.color_e5e5e5;
            }
        }

        if (placeHolderId != null) {
            options = options.placeholder(placeHolderId);
            hasOptions = true;
        }
        if (requestOptions.getErrorId() != null) {
            options = options.error(requestOptions.getErrorId());
            hasOptions = true;
        }
        // Both sides must be positive; for example, 300 by 0 leaves sizing to Glide.
        if (requestOptions.getWidth() > 0 && requestOptions.getHeight() > 0) {
            options = options.override(requestOptions.getWidth(), requestOptions.getHeight());
            hasOptions = true;
        }
        if (requestOptions.getTransformType() == app.image.options.RequestOptions.TransformType.Default) {
            // Cross-fade on a fixed-size view with the Default transform turns off Glide's
            // transformations for this load.
            if (requestOptions.isCrossFadeEnabled() && fixedSize) {
                options = options.dontTransform();
                hasOptions = true;
            }
        } else {
            switch (requestOptions.getTransformType()) {
                case Circle:
                    // circleCrop receives maxHeight first, then maxWidth.
                    options = options.transform(
                            transformations.circleCrop(requestOptions.getMaxHeight(), requestOptions.getMaxWidth()));
                    hasOptions = true;
                    break;
                case Round:
                    options = options.transform(
                            transformations.roundedCorners(requestOptions.getCornerRadius(), requestOptions.getCornerType()));
                    hasOptions = true;
                    break;
                case WaterMark:
                    // Only this case checks for a watermark id; WaterMarkColorFilter passes the id
                    // as it is.
                    if (requestOptions.getWatermarkId() != null) {
                        // For fragment hosts, context here is the fragment's context assigned
                        // above.
                        options = options.transform(transformations.watermark(context, requestOptions.getWatermarkId(),
                                requestOptions.getWatermarkPosition()));
                        hasOptions = true;
                    }
                    break;
                case ColorFilter:
                    options = options.transform(transformations.colorFilter(requestOptions.getColorFilter()));
                    hasOptions = true;
                    break;
                case WaterMarkColorFilter:
                    options = options.transform(transformations.watermarkColorFilter(context, requestOptions.getWatermarkId(),
                            requestOptions.getWatermarkPosition(), requestOptions.getColorFilter()));
                    hasOptions = true;
                    break;
                default:
                    break;
            }
        }
        // When no step set hasOptions, the request keeps Glide's own defaults.
        if (hasOptions) {
            glideRequest = glideRequest.apply(options);
        }
        return glideRequest;
    }

    @Override
    public ImageLoader.RequestTarget withUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void intoView(ImageView view) {
        // The view is passed so buildRequest can check its layout size for the placeholder and
        // dontTransform choices; a null result means the host is gone and nothing loads.
        RequestBuilder<Drawable> glideRequest = buildRequest(fragment, context, url, view, requestOptions);

        if (glideRequest != null) {
            glideRequest.into(view);

        }
    }

    @Override
    public void intoCallback(ImageCallback callback) {
        // No view is passed, so fixedSize is false: callback loads get no default placeholder and
        // no dontTransform.
        RequestBuilder<Drawable> glideRequest = buildRequest(fragment, context, url, null, requestOptions);
        if (glideRequest != null) {
            // A SimpleTarget with no size given loads at the source's original size unless
            // override was applied.
            SimpleTarget<Drawable> request = createCallback(callback);
            glideRequest.into(request);

        }
    }
}
