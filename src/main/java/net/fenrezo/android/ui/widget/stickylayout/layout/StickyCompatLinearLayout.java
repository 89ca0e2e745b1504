/*
 * Wraps LinearLayout so that touch events are first offered to a StickyTouchHelper bound to this
 * view, and go to the framework's own handling only when the helper declines them. Every
 * constructor builds the helper right after the superclass call, so the helper exists before any
 * touch event can arrive.
 */
package net.fenrezo.android.ui.widget.stickylayout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.fenrezo.android.ui.widget.stickylayout.StickyRefreshHelper;
import net.fenrezo.android.ui.widget.stickylayout.StickyTouchHelper;

public class StickyCompatLinearLayout extends LinearLayout implements StickyRefreshHelper.StickyEventListener {
    private StickyTouchHelper stickyTouchHelper;// 滚动离辅助类

    public StickyCompatLinearLayout(Context context) {
        super(context);
        initStickyHelper();
    }

    public StickyCompatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStickyHelper();
    }

    public StickyCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStickyHelper();
    }

    /**
     * 初始化滚动辅助类
     *
     */
    private void initStickyHelper() {
        stickyTouchHelper = new StickyTouchHelper(this, getContext());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit order matters: when the helper returns true, LinearLayout's interception
        // is never consulted for that event.
        return stickyTouchHelper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper gets first claim; the default touch handling runs only when the helper
        // returns false.
        return stickyTouchHelper.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
