/*
 * Contract for showing pictures in an ImageView: a thumbnail or full image from a URI string, or a
 * drawable resource.
 */
package app.image.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public interface ImageLoader {

    void displayThumb(ImageView imageView, String uri);

    void displayDrawable(Context context, ImageView imageView, @DrawableRes int resourceId);

    void displayImage(ImageView imageView, String uri);
}
