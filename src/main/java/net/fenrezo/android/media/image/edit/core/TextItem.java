package net.fenrezo.android.media.image.edit.core;

/**
 * A text sticker for the editor canvas: the text and its color.
 */
public class TextItem {
    private final String text;
    private final int color;
    /**
     * When true the dialog keeps the cursor where it is instead of moving it to the end.
     */
    private boolean keepSelection;

    public TextItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isKeepSelection() {
        return keepSelection;
    }
}
