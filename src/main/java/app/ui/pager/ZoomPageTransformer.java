/*
 * Scales and fades ViewPager pages by their distance from the centre. Pages further than one page
 * width away get the minimum size and opacity.
 */
package app.ui.pager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.8f;
    private static final float MAX_ALPHA = 1.0f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // pages outside [-1, 1] (or with an undefined position) get the minimum scale and alpha
        if (!(position <= 1.0f && position >= -1.0f)) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
            return;
        }
        
        // Both values scale linearly with distance from the centre. At position 0.5, the scale is
        // 0.5 × 0.3 + 0.7 = 0.85, the alpha is 0.8 + 0.2 × 0.5 = 0.9, and the translation is −1.7.
        float scaleRatio = (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
        final float alphaValue = MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * (1 - Math.abs(position));
        page.setAlpha(alphaValue);
        page.setScaleX(scaleRatio);
        // Pages on the right are shifted left and pages on the left are shifted right.
        if (position > 0) {
            page.setTranslationX(-scaleRatio * 2);
        } else if (position < 0) {
            page.setTranslationX(scaleRatio * 2);
        }
        page.setScaleY(scaleRatio);
    }
}
