/*
 * Provides static entry points that load images through Glide into ImageViews or callbacks. Most
 * calls follow one chain: an ImageRequestBuilder fixes the options, startRequest picks the host
 * (view, context or fragment), withUrl sets the URL, and intoView or intoCallback picks the
 * target. The executor then builds the Glide request and loads nothing when the host activity is
 * gone. The shared OptionsRegistry supplies the default, no-fade and video presets. The checked
 * variants tag the view with what it should show and drop results that arrive after the tag
 * changed, so a reused view keeps only its latest request's image.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import app.R;
import app.image.options.RequestOptions;
import app.image.options.OptionsRegistry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class ImageLoader {
    /**
     * One registry shared by every loader, builder and executor; its default preset seeds each new
     * builder and executor.
     */
    private static final OptionsRegistry defaultOptions = new OptionsRegistry();

    public static OptionsRegistry getDefaultOptions() {
        return defaultOptions;
    }

    /**
     * Builds the request directly with the view's context and the default preset; when
     * buildRequest returns null because the host activity is gone, the tag is left unchanged and
     * nothing loads.
     */
    public static void loadUrlChecked(final ImageView view, final String url) {

        final RequestBuilder<Drawable> requestBuilder = ImageRequestExecutor
                .buildRequest(null,view.getContext(), url, view, defaultOptions.getDefaultOptions());
        if (requestBuilder != null) {
            // Tagging before into() lets a later call for the same view overwrite the tag, which
            // makes this request's result be ignored.
            view.setTag(R.id.image_target_tag, url);
            requestBuilder.into(new DrawableImageViewTarget(view) {
                @Override
                protected void setResource(@Nullable Drawable resource) {
                    String tag = view.getTag(R.id.image_target_tag) != null
                            ? (String) view.getTag(R.id.image_target_tag) : null;
                    // Example: the view is asked for URL A and then B; when A finishes the tag
                    // reads B, so A's drawable is discarded.
                    if (TextUtils.equals(tag, url)) {
                        view.setImageDrawable(resource);
                    }
                }
            });
        }
    }

    /**
     * Uses the view's context as host and the default preset.
     */
    public static void loadUrl(final ImageView view, final String url) {
        newBuilder().startRequest(view).withUrl(url).intoView(view);
    }

    /**
     * Loads straight through Glide with the view as lifecycle owner, bypassing the option presets
     * and the activity check.
     */
    public static void loadResource(ImageView view, int resId) {
        Glide.with(view).load(Integer.valueOf(resId)).into(view);
    }

    public static void loadUrlWithOptions(final ImageView view, final String url, RequestOptions options) {
        builderWith(options).startRequest(view).withUrl(url).intoView(view);
    }

    public static void loadResourceChecked(Context ctx, @DrawableRes final int res, final ImageView view) {
        // The resource id as a string serves as the tag, so it is compared the same way a URL is.
        view.setTag(R.id.image_target_tag, String.valueOf(res));
        Glide.with(ctx).load(Integer.valueOf(res)).into(new DrawableImageViewTarget(view) {
            @Override
            protected void setResource(@Nullable Drawable resource) {
                String tag = view.getTag(R.id.image_target_tag) != null
                        ? (String) view.getTag(R.id.image_target_tag) : null;
                if (TextUtils.equals(tag, String.valueOf(res))) {
                    // Only a matching tag lets DrawableImageViewTarget draw the resource.
                    super.setResource(resource);
                }
            }
        });
    }

    public static void loadUrl(Context ctx, ImageView view, String url) {
        newBuilder().startRequest(ctx).withUrl(url).intoView(view);
    }

    public static void loadUrlWithOptions(Context ctx, ImageView view, String url, RequestOptions options) {
        builderWith(options).startRequest(ctx).withUrl(url).intoView(view);
    }

    /**
     * Loads through a callback with the video preset and sets the drawable on success; a failure
     * leaves the view as it was, and for a GIF the view gets only its first frame.
     */
    public static void loadUrlIntoView(Context context, final ImageView view, String url) {
        loadUrlWithCallback(context, url, new ImageCallback() {
            @Override
            public void onResourceReady(Drawable data, Bitmap bitmap) {
                view.setImageDrawable(data);
            }

            @Override
            public void onLoadFailed() {
            }
        }, getDefaultOptions().getVideoOptions());
    }

    public static void loadUrl(Fragment fragment, final ImageView view, String url) {
        newBuilder().startRequest(fragment).withUrl(url).intoView(view);
    }

    public static void loadUrlWithOptions(Fragment fragment, final ImageView view, String url, RequestOptions options) {
        builderWith(options).startRequest(fragment).withUrl(url).intoView(view);
    }

    /**
     * Uses the no-fade preset, whereas the fragment overload without options uses the builder's
     * default preset.
     */
    public static void loadUrlWithCallback(Context context, String url, ImageCallback callback) {
        builderWith(defaultOptions.getNoFadeOptions()).startRequest(context).withUrl(url).intoCallback(callback);
    }

    public static ImageRequestBuilder newBuilder() {
        return new ImageRequestBuilder();
    }

    public static void loadUrlWithCallback(Context context, String url, ImageCallback callback, RequestOptions options) {
        builderWith(options).startRequest(context).withUrl(url).intoCallback(callback);
    }

    public static void loadUrlWithCallback(Fragment fragment, String url, ImageCallback callback, RequestOptions options) {
        builderWith(options).startRequest(fragment).withUrl(url).intoCallback(callback);
    }

    public static void loadUrlWithCallback(Fragment fragment, String url, ImageCallback callback) {
        newBuilder().startRequest(fragment).withUrl(url).intoCallback(callback);
    }

    /**
     * asGif asks Glide to decode the resource as a GIF; no presets or activity check apply.
     */
    public static void loadGif(Context context, @DrawableRes int resId, ImageView target) {
        Glide.with(context).asGif().load(Integer.valueOf(resId)).into(target);
    }

    /**
     * A null options argument falls back to the default preset inside setOptions.
     */
    public static ImageRequestBuilder builderWith(RequestOptions options) {
        return new ImageRequestBuilder().setOptions(options);
    }

    /**
     * Second step of the chain: set the URL, then choose a target.
     */
    public interface UrlRequestFactory {
        RequestTarget withUrl(String url);
    }

    /**
     * Final step: the result goes to either an ImageView or an ImageCallback.
     */
    public interface RequestTarget {
        void intoView(ImageView view);

        void intoCallback(ImageCallback callback);
    }
}
