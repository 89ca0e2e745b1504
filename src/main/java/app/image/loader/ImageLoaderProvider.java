/*
 * Holds the process-wide ImageLoader. The holder class builds the default ImageLoaderImpl on first
 * use, and setLoader replaces it for later getLoader calls.
 */
package app.image.loader;

public class ImageLoaderProvider {

    private static class LoaderHolder {
        private static ImageLoader loader = ImageLoaderImpl.getInstance();
    }

    public static ImageLoader getLoader() {
        return LoaderHolder.loader;
    }

    public static void setLoader(ImageLoader loader) {
        LoaderHolder.loader = loader;
    }
}
