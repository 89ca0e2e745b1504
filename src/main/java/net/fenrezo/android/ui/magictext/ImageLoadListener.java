/*
 * Receives each load's url and result with the count still pending.
 */
package net.fenrezo.android.ui.magictext;

public interface ImageLoadListener {
    void onImageLoadState(String url, boolean success, int pendingCount);
}
