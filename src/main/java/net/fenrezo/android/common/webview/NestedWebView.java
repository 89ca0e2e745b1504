/*
 * WebView that acts as a nested scrolling child so a scrolling parent can take part of each
 * vertical drag. Each touch event is copied, shifted by how far the view has moved in its window
 * during the gesture, offered to the parent before the WebView scrolls, and what is left is
 * reported afterwards. A vertical nested scroll opens on ACTION_DOWN and closes on ACTION_UP or
 * ACTION_CANCEL, and all NestedScrollingChild methods forward to one NestedScrollingChildHelper.
 */
package net.fenrezo.android.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {
    /**
     * Y of the last handled touch, corrected by window offsets so deltas follow the finger rather
     * than the moving view.
     */
    private int lastMotionY;
    /**
     * Filled by the helper with the view's window movement [x, y] during the last dispatch.
     */
    private final int[] scrollOffset;
    /**
     * Filled by the helper with how much of the offered [dx, dy] the parent consumed.
     */
    private final int[] scrollConsumed;
    /**
     * Total window movement since ACTION_DOWN, added to every copied event so coordinates stay in
     * one frame for the whole gesture.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper nestedScrollHelper;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scrollOffset = new int[2];
        this.scrollConsumed = new int[2];
        this.nestedScrollHelper = new NestedScrollingChildHelper(this);
        // Enabled from construction, so nested scrolling is offered without callers opting in.
        this.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy so offsetLocation never alters the caller's event; every branch recycles
        // the copy before returning.
        MotionEvent vtev = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(vtev);
        if (action == MotionEvent.ACTION_DOWN) {
            this.nestedOffsetY = 0;
        }

        int y = (int) vtev.getY();
        vtev.offsetLocation(0.0F, this.nestedOffsetY);
        boolean result;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(vtev);
                this.lastMotionY = y;
                this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                vtev.recycle();
                return result;
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(vtev);
                this.stopNestedScroll();
                vtev.recycle();
                return result;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta: from y=500 to y=480, deltaY is 20. If
                // the parent consumes 15, deltaY drops to 5 and the parent's movement of the view
                // is folded into lastMotionY and nestedOffsetY.
                int deltaY = this.lastMotionY - y;
                if (this.dispatchNestedPreScroll(0, deltaY, this.scrollConsumed, this.scrollOffset)) {
                    deltaY -= this.scrollConsumed[1];
                    this.lastMotionY = y - this.scrollOffset[1];
                    vtev.offsetLocation(0.0F, -this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                }

                // The WebView scrolls on the adjusted copy; the leftover deltaY is then reported
                // to the parent as unconsumed so it may take it.
                result = super.onTouchEvent(vtev);
                if (this.dispatchNestedScroll(0, this.scrollOffset[1], 0, deltaY, this.scrollOffset)) {
                    vtev.offsetLocation(0.0F, this.scrollOffset[1]);
                    this.nestedOffsetY += this.scrollOffset[1];
                    this.lastMotionY -= this.scrollOffset[1];
                }

                vtev.recycle();
                return result;
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(vtev);
                this.stopNestedScroll();
                vtev.recycle();
                return result;
            default:
                result = super.onTouchEvent(vtev);
                vtev.recycle();
                return result;
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.nestedScrollHelper.stopNestedScroll();
    }
}
