// Stand-in for playerbase's touch.OnTouchGestureListener (not served).
package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

public interface OnTouchGestureListener {
    void onSingleTapConfirmed(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onDown(MotionEvent event);

    void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY);

    void onEndGesture();
}
