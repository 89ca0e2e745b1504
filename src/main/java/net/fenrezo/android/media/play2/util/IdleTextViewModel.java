/*
 * Holds a display container together with the text that is meant to be shown in it.
 */
package net.fenrezo.android.media.play2.util;

import android.view.ViewGroup;

public class IdleTextViewModel {
    public ViewGroup vgDisplay;
    public String notifyText;

    public IdleTextViewModel(ViewGroup display, String text) {
        vgDisplay = display;
        notifyText = text;
    }
}
