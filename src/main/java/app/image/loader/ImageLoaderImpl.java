/*
 * Singleton ImageLoader that forwards thumbnails and drawables to the checked load calls of
 * app.image.ImageLoader, and full images to its options-based load.
 */
package app.image.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;


/**
 * Default ImageLoader implementation. Each call hands the request to app.image.ImageLoader.
 */
class ImageLoaderImpl implements ImageLoader {

    private static ImageLoaderImpl instance;

    public static ImageLoaderImpl getInstance() {
        // The instance is created lazily on the first call. The second null check inside the lock
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ImageLoaderImpl.class) {
                if (instance == null) {
                    instance = new ImageLoaderImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void displayThumb(ImageView view, String path) {
        app.image.ImageLoader.loadUrlChecked(view, path);
    }

    @Override
    public void displayDrawable(Context context, ImageView view, @DrawableRes int resId) {
        app.image.ImageLoader.loadResourceChecked(context, resId, view);
    }

    @Override
    public void displayImage(ImageView view, String path) {
        // Unlike displayThumb, this passes explicit options, taken from
        // getDefaultOptions().getDefaultOptions().
        app.image.ImageLoader.loadUrlWithOptions(view, path, app.image.ImageLoader.getDefaultOptions().getDefaultOptions());
    }
}
