/*
 * Fallback StickyHeader that wraps a plain view and stretches its layout height by the pull
 * offset. It always allows pulling and never holds a refreshing position, so the helper animates
 * it straight back on release. It uses a fixed refresh height and doesn't scale steps.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.view.View;
import android.view.ViewGroup;

import net.fenrezo.android.ui.widget.stickylayout.StickyLayoutConstants;

public class SimpleStickyHeader implements StickyHeader {
    private final View headerView;
    private final int initialHeight;
    private int currentHeight;

    public SimpleStickyHeader(View header) {
        this.headerView = header;
        // Taken once at construction; if the view was not measured yet it is 0, and onPull then
        // sets the height to the offset alone.
        initialHeight = header.getMeasuredHeight();
        currentHeight = initialHeight;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onRefreshTriggered() {

    }

    @Override
    public boolean isPullable() {
        return true;
    }

    @Override
    public boolean isPreparing() {
        // Counts as moved whenever the height differs from the height captured at construction.
        return currentHeight != initialHeight;
    }

    @Override
    public void onPull(int offset) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // For example, initial height 200 and offset 40 give a height of 240.
        lp.height = currentHeight = (initialHeight + offset);
        headerView.setLayoutParams(lp);
    }

    @Override
    public int getMaxScrollHeight() {
        // Negative, so the helper caps the pull at its refresh threshold.
        return -1;
    }

    @Override
    public int getRefreshHeight() {
        return StickyLayoutConstants.REFRESH_HEIGHT;
    }

    @Override
    public int getRefreshTipHeight() {
        return StickyLayoutConstants.REFRESH_HEIGHT;
    }

    @Override
    public int scaleOffset(int offset) {
        return offset;
    }

    @Override
    public void onRefreshDone() {

    }


}
