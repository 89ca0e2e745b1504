/*
 * Saves the listener's bitmap through MediaSaveUtils.saveBitmap and hands the result (an absolute
 * path, an empty string on failure, or null for a null bitmap) to the callback when one was given.
 */
package net.fenrezo.android.common.tools;

class BitmapSaveTask implements Runnable {

    final BitmapSaveListener listener;

    BitmapSaveTask(BitmapSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BitmapSaveListener l = listener;
        String path = MediaSaveUtils.saveBitmap(l.context, l.bitmap, l.notify);
        MediaSaveUtils.SaveCallback callback = l.callback;
        if (callback != null) {
            callback.onResult(path);
        }
    }
}
