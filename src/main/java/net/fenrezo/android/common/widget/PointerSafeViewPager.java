/*
 * ViewPager whose touch interception and touch handling catch any Throwable thrown by the
 * ViewPager code, log it through Log2.info and report the event as not handled.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util.Log2;

public class PointerSafeViewPager extends ViewPager {
    public PointerSafeViewPager(@NonNull Context context) {
        super(context);
    }

    public PointerSafeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            Log2.info(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Throwable e) {
            Log2.info(e);
            return false;
        }
    }
}
