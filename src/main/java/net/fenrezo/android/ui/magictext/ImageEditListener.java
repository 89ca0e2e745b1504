package net.fenrezo.android.ui.magictext;

public interface ImageEditListener {
    /**
     * Called after each image resize. The width includes MagicTextUtils.ICON_MARGIN added to the
     * image bounds.
     */
    void onImageSizeChanged(String tag, int width, int height);
}
