/*
 * Receives a loaded drawable with its bitmap, or a failure notice.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageCallback {
    void onResourceReady(Drawable data, Bitmap bitmap);

    void onLoadFailed();
}
