/*
 * Groups a container view with a video URL and its title, as one mutable bundle of values.
 */
package net.fenrezo.android.media.play2.util;

import android.view.ViewGroup;

public class VideoPlayModel {
    public ViewGroup container;
    public String url;
    public String title;

    public VideoPlayModel(ViewGroup container, String url, String title) {
        this.container = container;
        this.url = url;
        this.title = title;
    }
}
