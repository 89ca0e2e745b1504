package net.fenrezo.android.ui.emojicon;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

/**
 * The cells of one page of the emoji pager, in order; a null cell stays empty.
 */
public class EmojiPage {
    private final Emojicon[] emojicons;

    public EmojiPage(Emojicon[] emojicons) {
        this.emojicons = emojicons;
    }

    public Emojicon[] getEmojicons() {
        return emojicons;
    }
}
