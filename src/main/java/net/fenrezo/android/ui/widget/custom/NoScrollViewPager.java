/*
 * A ViewPager with three levels of locking. noScroll stops swipe gestures, allEnabled false
 * swallows every touch, and strict mode also refuses setCurrentItem calls. setCurrentItemUnlocked
 * raises programmaticChange so the next overridden setCurrentItem passes strict mode. Both
 * setCurrentItem overrides clear the flag whether or not they switch pages.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.fenrezo.android.common.widget.PointerSafeViewPager;

public class NoScrollViewPager extends PointerSafeViewPager {

    /**
     * Makes onInterceptTouchEvent, onTouchEvent and canScrollHorizontally return false, while
     * touches still reach the children.
     */
    private boolean noScroll = false;

    // 是否允许用户操作
    private boolean allEnabled = true;

    /**
     * Only setNoScrollStrict can set this. setNoScroll always clears it.
     */
    private boolean strictNoScroll;
    /**
     * A one-shot pass set by the setCurrentItemUnlocked methods and consumed by the next
     * setCurrentItem.
     */
    private boolean programmaticChange;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blocks only when strict mode is on, the call is not unlocked, and noScroll is true.
     */
    private boolean shouldBlockSwitch() {
        // 1. 只有设置了 strictNoScroll 才拦截
        if (!strictNoScroll) return false;

        // 2. 如果是代码触发的动画（程序主动），放行
        if (programmaticChange) return false;

        // 3. 其余切换按 noScroll 拦截
        return noScroll;
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public void setCurrentItemUnlocked(int item) {
        // The flag has to be raised before the call, because the overridden setCurrentItem checks
        // it and then clears it.
        programmaticChange = true;
        setCurrentItem(item);
    }

    public void setCurrentItemUnlocked(int item, boolean smoothScroll) {
        programmaticChange = true;
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (noScroll) return false;
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims every event without dispatching, so neither the pager nor its
        // pages receive touches.
        if (!allEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isAllEnabled() {
        return allEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setAllEnable(boolean allEnable) {
        this.allEnabled = allEnable;
    }

    @Override
    @Deprecated
    public void setCurrentItem(int item) {
        // The flag is cleared on both paths, so one unlocked call never leaves later calls
        // unlocked.
        if (shouldBlockSwitch()) {
            programmaticChange = false;
            return;
        }
        super.setCurrentItem(item);
        programmaticChange = false;
    }

    @Override
    @Deprecated
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (shouldBlockSwitch()) {
            programmaticChange = false;
            return;
        }
        super.setCurrentItem(item, smoothScroll);
        programmaticChange = false;
    }

    /**
     * For example, setNoScroll(true) blocks swipes but still allows setCurrentItem.
     * setNoScrollStrict(true) blocks both, unless the unlocked methods are used.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
        this.strictNoScroll = false;
    }

    public void setNoScrollStrict(boolean noScroll) {
        this.noScroll = noScroll;
        this.strictNoScroll = noScroll;
    }
}
