/*
 * Collects image options for one request as a fluent chain, starting from the registry's default
 * preset, and hands them to a new ImageRequestExecutor for the chosen host. Each setter delegates
 * to RequestOptions and returns this so calls can chain. The constructor and the startRequest
 * overloads are package-private, so outside callers reach them only through ImageLoader's
 * newBuilder, builderWith and load methods.
 */
package app.image;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.image.options.RequestOptions;
import app.image.options.OptionsBuilder;
import app.image.transform.RoundTransformation;

/**
 * Every setter reassigns options from the returned RequestOptions. Dropping the reassignment would
 * lose the change if RequestOptions returns a new instance.
 */
public class ImageRequestBuilder implements OptionsBuilder<ImageRequestBuilder> {
    /**
     * Starts as the shared default preset; setOptions replaces it as a whole.
     */
    private RequestOptions options = ImageLoader.getDefaultOptions().getDefaultOptions();

    @Override
    public ImageRequestBuilder setWidth(int width) {
        // Width and height resize the load only when both are positive; for example, width 200
        // with height 0 leaves sizing to Glide.
        options = options.setWidth(width);
        return this;
    }

    @Override
    public ImageRequestBuilder setPlaceholderId(int placeholderId) {
        options = options.setPlaceholderId(placeholderId);
        return this;
    }

    @Override
    public ImageRequestBuilder setErrorId(int errorId) {
        options = options.setErrorId(errorId);
        return this;
    }

    @Override
    public ImageRequestBuilder setColorFilter(int color) {
        // The colour is read only for the ColorFilter and WaterMarkColorFilter transform types.
        options = options.setColorFilter(color);
        return this;
    }

    @Override
    public ImageRequestBuilder setCrossFadeEnabled(boolean crossFadeEnabled) {
        // Cross-fade matters only for the Default transform type on a fixed-size view, where it
        // makes buildRequest call dontTransform.
        options = options.setCrossFadeEnabled(crossFadeEnabled);
        return this;
    }

    @Override
    public ImageRequestBuilder setHeight(int height) {
        options = options.setHeight(height);
        return this;
    }

    @Override
    public ImageRequestBuilder setMaxWidth(int maxWidth) {
        // Max width and max height are read only by the Circle transform in buildRequest.
        options = options.setMaxWidth(maxWidth);
        return this;
    }

    @Override
    public ImageRequestBuilder setOnlyRetrieveFromCache(boolean onlyOnCache) {
        // When true, buildRequest sets the disk cache strategy to ALL.
        options = options.setOnlyRetrieveFromCache(onlyOnCache);
        return this;
    }

    ImageRequestBuilder() {
    }

    public ImageRequestBuilder setOptions(RequestOptions requestOptions) {
        // null restores the default preset instead of storing null, which would make later setters
        // and buildRequest throw NullPointerException.
        options = requestOptions == null ? ImageLoader.getDefaultOptions().getDefaultOptions() : requestOptions;
        return this;
    }

    public RequestOptions getOptions() {
        return options;
    }

    @Override
    public ImageRequestBuilder setSkipMemoryCache(boolean memoryCache) {
        // Skipping the memory cache also suppresses every placeholder in buildRequest, including
        // the fixed-size default colour.
        options = options.setSkipMemoryCache(memoryCache);
        return this;
    }

    @Override
    public ImageRequestBuilder setTransformType(RequestOptions.TransformType transformType) {
        options = options.setTransformType(transformType);
        return this;
    }

    @Override
    public ImageRequestBuilder setMaxHeight(int maxHeight) {
        options = options.setMaxHeight(maxHeight);
        return this;
    }

    @Override
    public ImageRequestBuilder roundCorners(RoundTransformation.CornerType cornerType, int radius) {
        // buildRequest reads the corner type and radius only for the Round transform type.
        options = options.roundCorners(cornerType, radius);
        return this;
    }

    @Override
    public ImageRequestBuilder setWatermark(int resId, int position) {
        // Watermark id and position are read only for the WaterMark and WaterMarkColorFilter
        // transform types.
        options = options.setWatermark(resId, position);
        return this;
    }

    ImageLoader.UrlRequestFactory startRequest(Context context) {
        // Context host: buildRequest skips the request when that context's activity is destroyed
        // or finishing.
        return new ImageRequestExecutor(context, null).setOptions(options);
    }

    ImageLoader.UrlRequestFactory startRequest(Fragment fragment) {
        // Fragment host: Glide ties the request to the fragment, whose context is checked and used
        // for watermarks.
        return new ImageRequestExecutor(null, fragment).setOptions(options);
    }

    ImageLoader.UrlRequestFactory startRequest(View view) {
        // Only the view's context is passed, so the view itself is not the Glide lifecycle owner
        // here.
        return new ImageRequestExecutor(view.getContext(), null).setOptions(options);
    }

}
