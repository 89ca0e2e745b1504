/*
 * Supplies Html.ImageGetter drawables for a view's HTML text and tracks their loads. Each image
 * source gets a LoadingImageDrawable that is returned at once and filled in when ImageLoader calls
 * back. That callback fits the drawable to maxWidth, records it for later width changes, requests
 * a layout and reports the remaining count to the listener. Sources marked as input placeholders
 * instead get a transparent box sized from stored ImageSize values. reset forgets pending
 * callbacks, loaded images, sizes and the count, so callbacks from earlier loads are ignored.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.api.AppResources;
import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.fenrezo.android.common.tools.CommonUtil;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * helps with providing and sizing images for html text
 */
public class ImageGetterHelper {
    private final View view;
    private final Context context;

    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    /**
     * Starts at the display width; setMaxWidth replaces it and resizes images that have already
     * loaded.
     */
    private int maxWidth = ScreenAdapter.getDisplayWidth();

    /**
     * Sizes keyed by source or, for input placeholders, by the answer id taken from the source;
     * read by the placeholder branch of the image getter.
     */
    private final HashMap<String, ImageSize> imageSizes = new HashMap<String, ImageSize>(2);

    /**
     * a set of image callbacks pending on the image load events
     */
    private final HashSet<ImageCallback> pendingCallbacks = new HashSet<ImageCallback>();

    /**
     * all inline image which should be redrawn after their size changed
     */
    private final List<LoadingImageDrawable> inlineImages = new ArrayList<>();

    /**
     * how many images pending
     */
    private int pendingCount = 0;
    private ImageLoadListener listener;

    public ImageGetterHelper(View view) {
        this.view = view;
        this.context = view.getContext();
    }

    private void applyErrorDrawable() {
        if (errorDrawable != null) {
            return;
        }
        setErrorDrawable(context.getResources().getDrawable(AppResources.AppDrawables.magic_text_image_error));
    }

    private void applyLoadingDrawable() {
        if (loadingDrawable != null) {
            return;
        }
        setLoadingDrawable(context.getResources().getDrawable(AppResources.AppDrawables.magic_text_image_loading));
    }

    private void setDefaultBounds(Drawable drawable) {
        drawable.setBounds(0, 0,
                MagicTextUtils.ICON_WIDTH, MagicTextUtils.ICON_HEIGHT);
    }

    public void setLoadingDrawable(Drawable d) {
        if (d == null) {
            return;
        }
        this.loadingDrawable = d;
        setDefaultBounds(d);
    }

    public void setErrorDrawable(Drawable d) {
        if (d == null) {
            return;
        }
        this.errorDrawable = d;
        setDefaultBounds(d);
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the images in the content only when a listener is set, because the count is used only
     * for the listener's progress reports.
     */
    void updatePendingCount(String content) {
        if (listener == null) {
            return;
        }
        pendingCount = MagicTextUtils.countImages(content);
    }

    /**
     * Reports completion with a null url, success and zero pending.
     */
    public void notifyDone() {
        if (listener != null) {
            listener.onImageLoadState(null, true, 0);
        }
    }

    /**
     * Only images that loaded successfully are in inlineImages, so failed ones keep their size.
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth == this.maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        for (LoadingImageDrawable drawable : inlineImages) {
            if (drawable == null) {
                continue;
            }
            drawable.setLoadedWidth(maxWidth);
        }
    }

    public ImageSize getImageSize(String src) {
        return imageSizes.get(src);
    }

    public void putImageSize(String src, int width, int height) {
        ImageSize size = new ImageSize(width, height);
        imageSizes.put(src, size);
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Loads already in flight still call back after a reset, but those callbacks are ignored.
     */
    public void reset() {
        pendingCallbacks.clear();
        inlineImages.clear();
        pendingCount = 0;
        imageSizes.clear();
    }

    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String src) {
            if (TextUtils.isEmpty(src)) {
                return null;
            }
            // input placeholders are drawn as transparent space
            if (src.contains("FENREZOAndroidInput_")) {
                ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
                int w = MagicTextUtils.ICON_WIDTH, h = MagicTextUtils.ICON_HEIGHT;
                // Fields come from the comma-separated source. The answer id picks stored sizes;
                // otherwise the second field, parsed as an integer, gives the width and the height
                // stays ICON_HEIGHT.
                String data[] = MagicTextUtils.splitByComma(src);
                if (!CommonUtil.isEmpty(data)) {
                    String id = MagicTextUtils.extractAnswerId(data);
                    if (imageSizes.containsKey(id)) {
                        ImageSize size = imageSizes.get(id);
                        w = size.getWidth();
                        h = size.getHeight();
                    } else {
                        w = FileSizes.parseInt(MagicTextUtils.getSecondElement(data));
                    }
                    // Both width sources are clamped, so a stored width of 2000 with maxWidth 1080
                    // gives a 1080-wide box.
                    w = Math.min(w, maxWidth);
                }
                d.setBounds(new Rect(0, 0, w, h));
                return d;
            }
            // Returned before the load finishes and updated in place by the callback below.
            final LoadingImageDrawable image = new LoadingImageDrawable(context, src);
            image.setLoading();
            ImageCallback callback = new ImageCallback() {
                @Override
                public void onResourceReady(Drawable drawable, Bitmap bitmap) {
                    // A reset clears pendingCallbacks, so results from loads started before it are
                    // dropped here.
                    if (!pendingCallbacks.contains(this)) {
                        return;
                    }
                    image.fitDrawable(drawable, maxWidth);
                    image.setSuccess();
                    inlineImages.add(image);
                    // The drawable's bounds changed after the text was laid out, so a new layout
                    // is needed for the line heights.
                    view.requestLayout();
                    // Decremented on success and failure alike, so the listener can see when the
                    // count reaches zero.
                    pendingCount--;
                    if (listener != null) {
                        listener.onImageLoadState(src, true, pendingCount);
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (!pendingCallbacks.contains(this)) {
                        return;
                    }
                    // Loads the default error drawable only if none was set.
                    applyErrorDrawable();
                    image.setFailed();
                    view.requestLayout();
                    pendingCount--;
                    if (listener != null) {
                        listener.onImageLoadState(src, false, pendingCount);
                    }
                }
            };
            // Registered before the load starts, so a callback that arrives at once is still
            // accepted.
            pendingCallbacks.add(callback);
            ImageLoader.loadUrlWithCallback(context, src, callback);
            return image;
        }
    };

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

}
