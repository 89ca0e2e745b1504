// Stand-in for playerbase's touch.OnTouchGestureListener under its shipped short name l.c (c = onEndGesture).
package com.kk.taurus.playerbase.l;

import android.view.MotionEvent;

public interface c_2 {
    void onSingleTapConfirmed(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onDown(MotionEvent event);

    void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY);

    void c();
}
