/*
 * On every touch-down, scans the view's current text for image spans whose drawable is still a
 * LoadingImageDrawable and passes each one to reloadImage. The handler never consumes a touch
 * event.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class ImageClickHandler extends MagicTextHandlerBase {

    public ImageClickHandler(MagicImageTextView view) {
        super(view);
        this.view = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN starts the scan, so it runs once per gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            retryFailedImages();
        }
        return false;
    }

    private void retryFailedImages() {
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        ImageSpan[] spans = spannable.getSpans(0, text.length(), ImageSpan.class);
        if (CollectionUtil2.isEmpty(spans)) {
            return;
        }
        for (ImageSpan span : spans) {
            if (span == null) {
                continue;
            }
            Drawable drawable = span.getDrawable();
            // Any LoadingImageDrawable is reloaded, whatever its state; spans with other drawables
            // are skipped.
            if (drawable instanceof LoadingImageDrawable) {
                reloadImage(span);
            }
        }
    }
}
