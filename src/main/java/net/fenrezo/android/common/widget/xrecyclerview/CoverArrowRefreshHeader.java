/*
 * Variant of the arrow header whose container wraps its content and is revealed by shrinking a
 * negative top margin. contentLayout takes the drag height, and an optional cover view is pushed
 * down by the amount still hidden.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class CoverArrowRefreshHeader extends ArrowRefreshHeader {

    private View coverView, bannerView;
    /**
     * Extra space above the content, added to triggerHeight to place the cover view; it is
     * assigned only after the parent constructor has run.
     */
    private int coverHeight = ScreenAdapter.dpToPx(20f); //外边距


    public CoverArrowRefreshHeader(Context context) {
        super(context);
    }

    public CoverArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor replaces the measured threshold, using 40 dp.
        triggerHeight = ScreenAdapter.dpToPx(40f);
    }

    private int getBannerHeight() {
        return triggerHeight + coverHeight;
    }

    /**
     * Index 0 makes the banner the container's first child, so it is drawn beneath the other
     * children.
     */
    public void setBannerView(View bannerView) {
        if (this.bannerView != null) {
            arrowContainer.removeView(this.bannerView);
            this.bannerView = null;
        }
        this.bannerView = bannerView;
        arrowContainer.addView(bannerView, 0);
    }

    @Override
    void addContainerView() {
        addView(arrowContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getVisiableHeight() {
        return ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).height;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    @Override
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowContainer.getLayoutParams();
        FrameLayout.LayoutParams contendLp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        // Example: trigger 120, cover 60 and height 100 give diff -80, so the container is lifted
        // 80 px and the cover view is pushed down 80 px. From height 180 on, both margins are
        // zero.
        int diff = height - triggerHeight - coverHeight;

        lp.topMargin = diff > 0 ? 0 : diff;
        contendLp.height = height;
        contendLp.topMargin = coverHeight;

        if (coverView != null) {
            FrameLayout.LayoutParams coverLp = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            coverLp.topMargin = Math.abs(diff > 0 ? 0 : diff);
            coverView.setLayoutParams(coverLp);
        }

        arrowContainer.setLayoutParams(lp);
        contentLayout.setLayoutParams(contendLp);
    }

    /**
     * Overwrites topMargin on the caller's params with triggerHeight plus coverHeight before
     * adding the view.
     */
    public void setCoverView(View coverView, FrameLayout.LayoutParams lp) {
        if (this.coverView != null) {
            arrowContainer.removeView(this.coverView);
        }
        this.coverView = coverView;
        lp.topMargin = getBannerHeight();
        arrowContainer.addView(coverView, lp);
    }

    @Override
    public boolean canRefresh(RecyclerView rv) {
        return true;
    }


}
