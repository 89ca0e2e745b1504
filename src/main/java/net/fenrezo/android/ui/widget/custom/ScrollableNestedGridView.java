/*
 * A GridView with two modes chosen by scrollEnabled, which is false by default. When disabled, it
 * measures its full content height like a non-scrolling grid and handles touches normally. When
 * enabled, it measures normally and, during a drag, asks its parents not to intercept while it can
 * still scroll in the direction of the drag.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class ScrollableNestedGridView extends GridView {

    private boolean scrollEnabled;
    private float lastTouchY;

    public ScrollableNestedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scrollEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // AT_MOST with a huge size makes every row measure, and >> 2 keeps the value within
            // MeasureSpec's size bits.
            int height = MeasureSpec.makeMeasureSpec((Integer.MAX_VALUE >> 2), View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = event.getY();
                // Claims the gesture from the start, so a parent cannot take it before the first
                // move.
                requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float touchY = event.getY();
                // A positive distance means the finger moved down, which scrolls content up, hence
                // the negated direction. For example, 12 px down checks canScrollVertically(-12),
                // which is false at the top, so the parent may then intercept.
                float moveDistance = touchY - lastTouchY;
                lastTouchY = touchY;
                requestDisallowInterceptTouchEvent(canScrollVertically((int) -moveDistance));
                break;
            }
            case MotionEvent.ACTION_UP:
                // Releases the claim once the gesture ends.
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only read at the next measure or touch; no relayout is requested here.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public ScrollableNestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableNestedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
