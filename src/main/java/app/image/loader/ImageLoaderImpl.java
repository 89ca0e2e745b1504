package app.image.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.s;

import app.shared.lib.image.loader.ImageLoadHelper;

/**
 * Default ImageLoader implementation. Each call hands the request to ImageLoadHelper.
 */
class ImageLoaderImpl implements ImageLoader {

    private static ImageLoaderImpl instance;

    /**
     * Lazily creates the shared instance. The second check under the class lock stops two racing
     * threads from each building one.
     */
    public static ImageLoaderImpl getInstance() {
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
        ImageLoadHelper.loadUrlChecked(view, path);
    }

    @Override
    public void displayDrawable(Context context, ImageView view, @s int resId) {
        ImageLoadHelper.loadResourceChecked(context, resId, view);
    }

    @Override
    public void displayImage(ImageView view, String path) {
        // Unlike displayThumb, this passes the helper's default load options.
        ImageLoadHelper.loadUrlWithOptions(view, path, ImageLoadHelper.getDefaultOptions().getLoadOption());
    }
}
