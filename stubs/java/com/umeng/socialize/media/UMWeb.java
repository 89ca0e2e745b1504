// Stand-in for Umeng share's com.umeng.socialize.media.UMWeb: a link card to share (nothing is sent in this build).
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
