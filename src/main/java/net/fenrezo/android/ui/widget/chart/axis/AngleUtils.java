/*
 * Converts touch points into angles around a center point, for rotating a wheel-like chart.
 * getAngleDelta classifies both points with getQuadrant and measures each with getAngle, whose
 * result passes through normalizeAngle into the range [0, 2π).
 */
package net.fenrezo.android.ui.widget.chart.axis;

import android.graphics.PointF;

public class AngleUtils {

    public static final double TWO_PI = Math.PI * 2;

    public static double getAngleDelta(PointF start, PointF end, PointF center) {
        int startQuadrant = getQuadrant(start, center);
        int endQuadrant = getQuadrant(end, center);
        double startAngle = getAngle(start, center);
        double endAngle = getAngle(end, center);
        // A drag step that crosses from one quadrant into another yields 0, so that step applies
        // no rotation.
        return startQuadrant == endQuadrant ? startAngle - endAngle : 0;
    }


    public static int getQuadrant(PointF point, PointF center) {
        if (point.x > center.x && point.y > center.y) {
            // Screen y grows downward, so a point right of and below the center is the lower
            // right.
            return 4;

        } else if (point.x > center.x && point.y < center.y) {
            // Upper right
            return 1;

        } else if (point.x < center.x && point.y > center.y) {
            // Lower left
            return 3;

        } else if (point.x < center.x && point.y < center.y) {
            return 2;
        }

        // Points lying on either axis through the center match no branch.
        return -1;
    }

    // Angle used to determine where we are touching the wheel
    public static double getAngle(PointF point, PointF center) {
        float dX = point.x - center.x;
        // Y is inverted from 12 to 6
        float dY = -(point.y - center.y);
        // Example: dX 1 and dY -1 give atan -π/4, which normalizes to 7π/4.
        return normalizeAngle(Math.atan(dY / dX));
    }

    public static double normalizeAngle(double angle) {
        // Adds full turns until the angle is non-negative; the modulo then folds values of 2π or
        // more, e.g. -π/2 becomes 3π/2.
        while (angle < 0) {
            angle += TWO_PI;
        }
        return angle % TWO_PI;
    }
}
