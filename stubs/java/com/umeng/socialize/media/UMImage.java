// Stand-in for Umeng share's com.umeng.socialize.media.UMImage: an image to share (nothing is sent in this build).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
