/*
 * Turns touch gestures on a host view into a rotation angle around a center point. A
 * GestureDetectorCompat feeds FlingGestureListener. Each scroll step becomes an angle delta from
 * AngleUtils, added to scrollPosition and normalized, after which the view is invalidated. A fling
 * starts the Scroller along the dominant velocity axis, and a new touch-down halts any running
 * fling. setCenter must come before scroll events, because the delta computation reads center.
 */
package net.fenrezo.android.ui.widget.chart.axis;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.GestureDetectorCompat;

public class FlingController {

    private final GestureDetectorCompat gestureDetector;
    private final Scroller scroller;
    private final View hostView;


    /**
     * The pivot for angle computation; null until setCenter is called.
     */
    private PointF center;
    private double lastScrollDelta;
    private float lastFlingPos;
    private double scrollRange;
    /**
     * The current rotation in radians, kept in [0, 2π) by setAngle.
     */
    private double scrollPosition;

    public FlingController(View hostView) {
        this.hostView = hostView;
        this.scroller = new Scroller(hostView.getContext());
        this.gestureDetector = new GestureDetectorCompat(hostView.getContext(),
                new FlingGestureListener());
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Normalizes first, so repeated scrolling never drifts outside a single turn.
     */
    private void setAngle(double angle) {
        scrollPosition = AngleUtils.normalizeAngle(angle);
        //invalidate force redraw
        this.hostView.invalidate();
    }


    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            // Returning true claims the gesture, so the detector goes on delivering scroll and
            // fling events.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only the axis with the larger velocity is flung; equal magnitudes start no fling but
            // still invalidate.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {

                lastFlingPos = e2.getX();

                scroller.fling(
                        (int) e2.getX(),
                        0,
                        (int) velocityX,
                        0,
                        (int) (-scrollRange + e2.getX()),
                        (int) (scrollRange + e2.getX()),
                        0,
                        0
                );
            } else if (Math.abs(velocityY) > Math.abs(velocityX)) {

                lastFlingPos = e2.getY();

                scroller.fling(
                        0,
                        (int) e2.getY(),
                        0,
                        (int) velocityY,
                        0,
                        0,
                        (int) (-scrollRange + e2.getY()),
                        (int) (scrollRange + e2.getY())
                );
            }
            hostView.invalidate();

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            double originAngle = scrollPosition;
            PointF start = new PointF(e2.getX() - distanceX, e2.getY() - distanceY);
            PointF end = new PointF(e2.getX(), e2.getY());
            // Zero when the two points fall in different quadrants, so such steps leave the angle
            // unchanged.
            double scrollAngle = AngleUtils.getAngleDelta(start, end, center);
            setAngle(originAngle + scrollAngle);
            lastScrollDelta = scrollAngle;

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

}
