package net.fenrezo.android.ui.widget.stickylayout;

import android.content.Context;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * <p>
 * This class encapsulates scrolling with the ability to overscroll and bounce
 * back.
 * </p>
 * <p>
 * StickyScroller is a wrapper around the two AxisScroller instances (Horizontal, Vertical one each)
 * </p>
 */
public class StickyScroller {

    /**
     * Duration in milliseconds that the four-argument startScroll passes on.
     */
    private static final int DEFAULT_DURATION = 250;

    private final AxisScroller scrollerX;
    private final AxisScroller scrollerY;
    private final boolean flywheel;
    private Interpolator interpolator;

    /**
     * MODE_FLING here is the timed, interpolated path that startScroll selects. MODE_SCROLL is the
     * physics path that fling and springBack select.
     */
    private static final int MODE_FLING = 0;
    private static final int MODE_SCROLL = 1;

    private int mode;

    public StickyScroller(Context context) {
        this(context, null);
    }

    public StickyScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    /**
     * Create a StickyScroller with the specified interpolator. If the interpolator is
     * null, the default (viscous) interpolator will be used.
     */
    public StickyScroller(Context context, Interpolator interpolator,
                          boolean flywheel) {
        // A null interpolator falls back to the viscous curve, so computeScrollOffset never meets
        // a null interpolator.
        if (interpolator == null) {
            this.interpolator = new ViscousInterpolator();
        } else {
            this.interpolator = interpolator;
        }
        this.flywheel = flywheel;
        scrollerX = new AxisScroller(context);
        scrollerY = new AxisScroller(context);
    }

    /**
     * The two coefficients are ignored.
     */
    public StickyScroller(Context context, Interpolator interpolator,
                          float coefficientX, float coefficientY) {
        this(context, interpolator, true);
    }

    /**
     * The two coefficients are ignored.
     */
    public StickyScroller(Context context, Interpolator interpolator,
                          float coefficientX, float coefficientY, boolean flywheel) {
        this(context, interpolator, flywheel);
    }

    void setInterpolator(Interpolator interpolator) {
        if (interpolator == null) {
            this.interpolator = new ViscousInterpolator();
        } else {
            this.interpolator = interpolator;
        }
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return scrollerX.finished && scrollerY.finished;
    }

    public boolean isScrollingInProgress() {
        // This reads each axis's own mode. The outer MODE_FLING and the axis MODE_FLING are both
        // 0, so this is true only while an unfinished axis is in its cubic or deceleration phase,
        // that is, past an edge.
        return (!scrollerX.finished && scrollerX.mode != MODE_FLING)
                || (!scrollerY.finished && scrollerY.mode != MODE_FLING);
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished The new finished value.
     */
    public final void setFinished(boolean finished) {
        // Only the flag changes; curr stays where it is, unlike abortAnimation, which snaps to
        // finalPos.
        scrollerX.finished = scrollerY.finished = finished;
    }

    /**
     * @param friction The friction applied to flings on both axes.
     */
    public final void setFriction(float friction) {
        scrollerX.setFriction(friction);
        scrollerY.setFriction(friction);
    }

    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return scrollerX.curr;
    }

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return scrollerY.curr;
    }

    /**
     * Returns the absolute value of the current velocity in pixels per second.
     */
    public float getCurrVelocity() {
        // This is the magnitude of the two axis velocities, e.g. 300 and 400 px/s give 500.
        return (float) Math.hypot(scrollerX.currentVelocity, scrollerY.currentVelocity);
    }

    /**
     * Sets the final position (X) for this scroller.
     *
     * @param newX The new X offset as an absolute distance from the origin.
     * @see #extendDuration(int)
     * @see #setFinalY(int)
     * @deprecated
     */
    @Deprecated
    public void setFinalX(int newX) {
        scrollerX.setFinalPosition(newX);
    }

    /**
     * Sets the final position (Y) for this scroller.
     *
     * @param newY The new Y offset as an absolute distance from the origin.
     * @see #extendDuration(int)
     * @see #setFinalX(int)
     * @deprecated
     */
    @Deprecated
    public void setFinalY(int newY) {
        scrollerY.setFinalPosition(newY);
    }

    /**
     * @see android.widget.OverScroller#getFinalX()
     */
    public final int getFinalX() {
        return scrollerX.finalPos;
    }

    /**
     * @see android.widget.OverScroller#getFinalY()
     */
    public final int getFinalY() {
        return scrollerY.finalPos;
    }

    /**
     * @see android.widget.OverScroller#getStartX()
     */
    public final int getStartX() {
        return scrollerX.start;
    }

    /**
     * @see android.widget.OverScroller#getStartY()
     */
    public final int getStartY() {
        return scrollerY.start;
    }

    /**
     * Returns how long the scroll event will take, in milliseconds.
     *
     * @return The duration of the scroll in milliseconds.
     * @deprecated
     */
    @Deprecated
    public final int getDuration() {
        // The axes can end at different times, so the longer duration counts.
        return Math.max(
                scrollerX.duration, scrollerY.duration
        );
    }

    /**
     * Extend the scroll animation. This allows a running animation to scroll
     * further and longer, when used with {@link #setFinalX(int)} or {@link #setFinalY(int)}.
     *
     * @param extend Additional time to scroll in milliseconds.
     * @see #setFinalX(int)
     * @see #setFinalY(int)
     * @deprecated
     */
    @Deprecated
    public void extendDuration(int extend) {
        scrollerX.extendDuration(extend);
        scrollerY.extendDuration(extend);
    }


    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    /**
     * Start scrolling by providing a starting point, the distance to travel
     * and the duration.
     *
     * @param startX The X starting point of the scroll.
     * @param startY The Y starting point of the scroll.
     * @param dx The distance to travel along the X axis.
     * @param dy The distance to travel along the Y axis.
     * @param duration The duration of the scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both axes get the same duration, and computeScrollOffset times them from scrollerX
        // alone.
        mode = MODE_FLING;
        scrollerX.startScroll(startX, dx, duration);
        scrollerY.startScroll(startY, dy, duration);
    }

    public boolean isSameDirection(float vX, float vY) {
        final int dx = scrollerX.finalPos - scrollerX.start;
        final int dy = scrollerY.finalPos - scrollerY.start;
        // This is always false once finished. A zero velocity matches only a zero distance on that
        // axis, e.g. vX 0 with dx 5 fails.
        return !isFinished()
                && Math.signum(vX) == Math.signum(dx)
                && Math.signum(vY) == Math.signum(dy);
    }

    public boolean springBack(int startX, int startY,
                              int minX, int maxX, int minY, int maxY) {
        mode = MODE_SCROLL;
        // Both calls run without short-circuiting, so each axis is reset even when the other
        // bounces.
        boolean spingbackX = scrollerX.springback(startX, minX, maxX);
        boolean spingbackY = scrollerY.springback(startY, minY, maxY);
        return spingbackX || spingbackY;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        fling(
                startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    public void setScrollRangeX(int edge, int minX, int maxX) {
        scrollerX.setScrollRange(edge, minX, maxX);
    }

    public void setScrollRangeY(int edge, int minY, int maxY) {
        scrollerY.setScrollRange(edge, minY, maxY);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Flywheel adds the running velocity only when both axes keep their sign. The compound add
        // truncates to int, e.g. 1000 + 800.7 gives 1800.
        if (flywheel && !isFinished()) {
            float oldVelocityX = scrollerX.currentVelocity;
            float oldVelocityY = scrollerY.currentVelocity;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX)
                    && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }
        // Every fling, including one that starts past an edge, runs on the physics path.
        mode = MODE_SCROLL;
        scrollerX.fling(startX, velocityX, minX, maxX, overX);
        scrollerY.fling(startY, velocityY, minY, maxY, overY);
    }

    /**
     * Advances the animation. Returns false once the scroller has finished.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }

        switch (mode) {
            case MODE_FLING:
                // scrollerX's clock drives both axes; scrollerY was started in the same call with
                // the same duration.
                final long time = AnimationUtils.currentAnimationTimeMillis() - scrollerX.startTime;
                final int duration = scrollerX.duration;
                if (time < duration) {
                    final float q = interpolator.getInterpolation(time / (float) duration);
                    scrollerX.interpolatePosition(q);
                    scrollerY.interpolatePosition(q);
                } else {
                    // Once time runs out, both axes snap to their final positions.
                    abortAnimation();
                }
                break;

            case MODE_SCROLL:
                // When update reports the phase is over, continueFling moves to the next phase
                // (spline, then deceleration, then cubic return). Only when no phase is left does
                // finish snap to finalPos.
                if (!scrollerX.finished && !scrollerX.update()) {
                    if (!scrollerX.continueFling()) {
                        scrollerX.finish();
                    }
                }
                if (!scrollerY.finished && !scrollerY.update()) {
                    if (!scrollerY.continueFling()) {
                        scrollerY.finish();
                    }
                }
                break;
        }

        // This also returns true on the call that finishes; the next call returns false.
        return true;
    }

    /**
     * Stops the animation. Contrary to {@link #setFinished(boolean)},
     * aborting the animating causes the scroller to move to the final x and y.
     *
     * @see #setFinished(boolean)
     */
    public void abortAnimation() {
        scrollerX.finish();
        scrollerY.finish();
    }

    /**
     * The amount of time (total) passed, in milliseconds, from when
     * {@link #startScroll(int, int, int, int)} or fling was called until now.
     *
     * @return The animation's "time", which is the time that has passed since
     * the animation started.
     */
    public int timePassed() {
        // Time is measured from the earlier of the two axis start times.
        final long time = AnimationUtils.currentAnimationTimeMillis() - Math.min(
                scrollerX.startTime, scrollerY.startTime
        );
        return (int) time;
    }

    public float getCurrVelocityY() {
        return scrollerY.getCurrentVelocity();
    }

    public int getFlingDistanceY() {
        return scrollerY.getFlingDistance();
    }

    public int getSplineFlingDistanceY() {
        return scrollerY.getSplineDistance();
    }

    private static class AxisScroller {

        private static final int MODE_FLING = 0;
        private static final int MODE_CUBIC = 1;
        private static final int MODE_DECELERATION = 2;
        /**
         * Along with the 0.84 factor in the constructor, this scales physicalCoeff, which with
         * friction sets spline distance and duration.
         */
        private static final float PHYSICS = 386.0878f;
        private static final float GRAVITY = 2000.0f;
        private static final float INFLEXION = 0.35f;
        private static final float HALF = 0.5f;
        private static final float SPLINE_P1 = 0.175f;
        private static final float SPLINE_P2 = 0.35000002f;

        private static final float[] SPLINE_POSITION = new float[101];
        private static final float[] SPLINE_TIME = new float[101];
        private static final int NB_SAMPLES = 100;
        /**
         * This is about 2.358, since ln 0.78 ≈ -0.2485 and ln 0.9 ≈ -0.1054. It is the exponent
         * base for spline distance and duration.
         */
        private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
        static {
            // These lower bounds are not reset per sample. Each search starts from the previous
            // sample's parameter, which is valid because both curves rise with the parameter.
            float xMin = 0.0f;
            float yMin = 0.0f;
            for (int i = 0; i < NB_SAMPLES; i++) {
                final float xAbsolute = i / (float) NB_SAMPLES;
                float xMax = 1.0f;
                float xMid;
                float coef;
                while (true) { // binary search for the spline parameter of the position sample
                    xMid = xMin + (xMax - xMin) / 2.0f;
                    coef = 3.0f * xMid * (1.0f - xMid);
                    final float yMid = coef * ((1.0f - xMid) * SPLINE_P1 + xMid * SPLINE_P2) + xMid * xMid * xMid;
                    if (Math.abs(yMid - xAbsolute) < 1e-05) {
                        break;
                    }
                    if (yMid > xAbsolute) {
                        xMax = xMid;
                    } else {
                        xMin = xMid;
                    }
                }
                // SPLINE_POSITION maps normalized time i/100 to normalized distance. The first
                // search finds the parameter whose time curve equals i/100.
                SPLINE_POSITION[i] = coef * ((1.0f - xMid) * HALF + xMid) + xMid * xMid * xMid;

                float yMax = 1.0f;
                float xMid2;
                float coef2;
                while (true) { // binary search for the spline parameter of the time sample
                    xMid2 = yMin + (yMax - yMin) / 2.0f;
                    coef2 = 3.0f * xMid2 * (1.0f - xMid2);
                    final float yMid2 = coef2 * ((1.0f - xMid2) * HALF + xMid2) + xMid2 * xMid2 * xMid2;
                    if (Math.abs(yMid2 - xAbsolute) < 1e-05) {
                        break;
                    }
                    if (yMid2 > xAbsolute) {
                        yMax = xMid2;
                    } else {
                        yMin = xMid2;
                    }
                }
                // SPLINE_TIME is the inverse table, mapping normalized distance i/100 to
                // normalized time. adjustDuration uses it.
                SPLINE_TIME[i] = coef2 * ((1.0f - xMid2) * SPLINE_P1 + xMid2 * SPLINE_P2) + xMid2 * xMid2 * xMid2;
            }
            // Both ends are pinned to exactly 1 so that lookups at index 99 read index 100.
            SPLINE_TIME[NB_SAMPLES] = SPLINE_POSITION[NB_SAMPLES] = 1.0f;
        }

        private int start;
        private int curr;
        private int finalPos;

        private boolean finished;
        private int flingDistance;

        private int duration;
        private long startTime;
        private int velocity;

        private int range;

        private float currentVelocity;
        private final float physicalCoeff;
        private int splineDistance;

        private int mode;
        private int splineDuration;
        private float acceleration;

        /**
         * Default friction comes from the platform; setFriction replaces it per axis.
         */
        private float friction = ViewConfiguration.getScrollFriction();

        AxisScroller(Context context) {
            this.mode = MODE_FLING;
            this.finished = true;
            // This is density times 160, e.g. density 2 gives 320 px per inch.
            float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
            physicalCoeff = ppi // pixels per inch
                    * PHYSICS // gravity in inches per second squared
                    * 0.84f;
        }

        /*
         * Get a signed deceleration that will reduce the velocity.
         */
        private static float getDeceleration(int velocity) {
            // The sign opposes the velocity. A zero velocity gets positive GRAVITY.
            return velocity > 0 ? -GRAVITY : GRAVITY;
        }


        /**
         * When a fling is clipped at a bound, this shortens its duration to the spline time needed
         * to cover the shorter distance. With x = 0.5, SPLINE_TIME[50] and [51] are blended. When
         * x ≥ 1, the index is 100 or more and the duration is unchanged.
         */
        private void adjustDuration(int start, int oldFinal, int newFinal) {
            final int oldDistance = oldFinal - start;
            final int newDistance = newFinal - start;
            final float x = Math.abs((float) newDistance / oldDistance);
            final int index = (int) (NB_SAMPLES * x);
            if (index < NB_SAMPLES) {
                final float xInf = (float) index / NB_SAMPLES;
                final float xSup = (float) (index + 1) / NB_SAMPLES;
                final float tInf = SPLINE_TIME[index];
                final float tSup = SPLINE_TIME[index + 1];
                final float timeCoef = tInf + (x - xInf) / (xSup - xInf) * (tSup - tInf);
                duration *= timeCoef;
                // splineDistance takes the clipped duration, so getCurrentVelocity reads the
                // spline at the fraction where the clipped fling ends.
                splineDistance = duration;
            }
        }



        /**
         * Only the speed's magnitude enters, so the result is never negative. A velocity of 0
         * makes the log negative infinity and the distance 0.
         */
        private double getSplineFlingDistance(int velocity) {
            final double l = getDecelerationLog(velocity);
            final double decelMinusOne = DECELERATION_RATE - 1.0;
            return friction * physicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
        }

        private int getSplineFlingDuration(int velocity) {
            final double l = getDecelerationLog(velocity);
            final double decelMinusOne = DECELERATION_RATE - 1.0;
            // The result is in milliseconds and truncated to int.
            return (int) (1000.0 * Math.exp(l / decelMinusOne));
        }
        private double getDecelerationLog(int velocity) {
            return Math.log(INFLEXION * Math.abs(velocity) / (friction * physicalCoeff));
        }

        private void startSpringback(int start, int end, int velocity) {
            finished = false;
            mode = MODE_CUBIC;
            this.start = this.curr = start;
            this.finalPos = end;

            final int delta = start - end;
            // delta > 0 gives -GRAVITY, so the quotient in the duration below stays positive.
            acceleration = getDeceleration(delta);
            // The cubic phase reads only the sign of velocity and takes the distance from range.
            this.velocity = -delta; // only sign is used

            range = Math.abs(delta);
            // For example, a delta of 100 px gives sqrt(200 / 2000) ≈ 0.316 s, i.e. 316 ms.
            duration = (int) (1000.0 * Math.sqrt(-2.0 * delta / acceleration));
        }

        private void startDeceleration() {
            final float velocitySquared = (float) velocity * velocity;
            // This is the stopping distance under the current deceleration.
            float d = velocitySquared / (2 * Math.abs(acceleration));
            final float delta = Math.signum(velocity);
            // If the speed would carry past the allowed range, deceleration is raised to stop
            // exactly at range. For v = 2000, a = 2000, range 100: d would be 1000, so a becomes
            // ∓20000 and the duration below is 100 ms.
            if (d > range) {
                acceleration = -delta * velocitySquared / (range * 2.0f);
                d = range;
            }
            // range is narrowed to the distance actually travelled, and the cubic return later
            // reuses it.
            range = (int)d;
            mode = MODE_DECELERATION;
            finalPos = start + (int) (velocity <= 0 ? -d : d);
            duration = -(int) (velocity * 1000.0f / acceleration);
        }

        // bounce back once overscroll was triggered
        private void startAfterEdge(int start, int min, int max, int velocity) {
            // A position strictly inside the bounds is rejected. A position equal to min or max
            // counts as at the edge.
            if (start > min && start < max) {
                Log.e("OverScroller", "startAfterEdge called from a valid position");
                finished = true;
                return;
            }
            final boolean positive = start > max;
            final int edge = positive ? max : min;
            final int overscroll = start - edge;
            // This is true when moving further out or standing still; both cases decelerate beyond
            // the edge and then return.
            boolean keepIncreasing = overscroll * velocity >= 0;
            if (keepIncreasing) {
                startFling(start, edge, velocity);
            } else {
                // Moving back inward: if the fling carries past the edge, the bounds are widened
                // to include the current position. The nested fling then takes the spline path
                // instead of re-entering here.
                double d = getSplineFlingDistance(velocity);
                if (d > Math.abs(overscroll)) {
                    fling(start, velocity, positive ? min : start,
                            positive ? start : max, range);
                } else {
                    startSpringback(start, edge, velocity);
                }
            }
        }

        /**
         * This leaves mode unchanged. Only interpolatePosition moves curr for this kind of scroll.
         */
        void startScroll(int start, int distance, int duration) {
            finished = false;
            this.start = start;
            curr = start;
            finalPos = start + distance;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            acceleration = 0.0f;
            velocity = 0;
        }

        void interpolatePosition(float q) {
            curr = start + Math.round(q * (finalPos - start));
        }

        boolean springback(int start, int min, int max) {
            // The flag is cleared only by startSpringback. An in-range start stays put and returns
            // false.
            finished = true;
            finalPos = start;
            this.start = start;
            curr = start;
            velocity = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 0;
            if (start < min) {
                startSpringback(start, min, 0);
            } else if (start > max) {
                startSpringback(start, max, 0);
            }
            return !finished;
        }

        void fling(int start, int velocity, int min, int max, int over) {
            // over becomes range, the distance allowed past a bound in the edge phases.
            range = over;
            finished = false;
            this.velocity = velocity;
            currentVelocity = velocity;
            splineDuration = 0;
            duration = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.start = start;
            curr = start;
            if (start > max || start < min) {
                startAfterEdge(start, min, max, velocity);
                return;
            }
            mode = MODE_FLING;
            double totalDistance = 0.0;

            if (velocity != 0) {
                splineDuration = getSplineFlingDuration(velocity);
                duration = splineDuration;
                // splineDistance holds the full duration in ms. With no clipping,
                // getCurrentVelocity then reads t = 1 and returns 0.
                splineDistance = splineDuration;
                totalDistance = getSplineFlingDistance(velocity);
            }

            // The distance is signed like the velocity; a velocity of 0 gives 0 and finalPos =
            // start.
            flingDistance = (int)(totalDistance * Math.signum(velocity));
            finalPos = start + flingDistance;

            // Adjust ending positions if we hit a boundary
            if (finalPos < min) {
                adjustDuration(this.start, finalPos, min);
                finalPos = min;
            }
            if (finalPos > max) {
                adjustDuration(this.start, finalPos, max);
                finalPos = max;
            }
        }

        public float getCurrentVelocity() {
            final float distance = (float) splineDistance;
            // For example, a clipped duration of 400 ms out of 800 gives t = 0.5, read from index
            // 50.
            final float t = distance / splineDuration;
            float dp = 0.0f;
            final int index = (int) (100.0f * t);
            if (index < 100) {
                final float t_Inf = index / 100.0f;
                final float t_Sup = (index + 1) / 100.0f;
                final float d_Inf = SPLINE_POSITION[index];
                final float d_Sup = SPLINE_POSITION[index + 1];
                dp = (d_Sup - d_Inf) / (t_Sup - t_Inf);
            }
            // dp is distance fraction per time fraction. Multiplying by flingDistance over
            // splineDuration in ms, times 1000, gives px/s.
            return dp * flingDistance / splineDuration * 1000.0f;
        }

        void setFriction(float friction) {
            this.friction = friction;
        }

        void finish() {
            curr = finalPos;
            finished = true;
        }

        void setFinalPosition(int position) {
            finalPos = position;
            finished = false;
        }

        void extendDuration(int extend) {
            final int elapsedTime = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            // The duration counts from the original start, e.g. 100 ms elapsed plus an extend of
            // 200 gives 300.
            duration = elapsedTime + extend;
            finished = false;
        }

        // restarts the bounce from the given edge while a spline fling is running
        void setScrollRange(int edge, int min, int max) {
            // min is passed as both bounds, so the in-range check never rejects and the edge is
            // always min. max only sets range, the distance allowed past it.
            if (mode == MODE_FLING) {
                range = max;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                startAfterEdge(edge, min, min, (int)currentVelocity);
            }
        }

        boolean continueFling() {
            switch (mode) {
                case MODE_FLING:
                    // duration is shorter only when adjustDuration clipped the fling at a bound.
                    // Otherwise the spline ran out and the fling ends.
                    if (duration >= splineDuration) {
                        return false;
                    }
                    curr = start = finalPos;
                    velocity = (int) currentVelocity;
                    acceleration = getDeceleration(velocity);
                    // The next phase's clock starts where the last one ended, not now, so a late
                    // frame keeps its overshoot.
                    startTime += duration;
                    startDeceleration();
                    break;
                case MODE_CUBIC:
                    return false;
                case MODE_DECELERATION:
                    startTime += duration;
                    // After the overshoot, the cubic phase returns from the stop point to the
                    // bound where the deceleration began.
                    startSpringback(finalPos, start, 0);
                    break;
            }
            // This runs at once so curr reflects the new phase in the same frame.
            update();
            return true;
        }

        boolean update() {
            final long time = AnimationUtils.currentAnimationTimeMillis();
            final long currentTime = time - startTime;

            // At zero elapsed time nothing moves; the result tells only whether any time remains.
            if (currentTime == 0) {
                return duration > 0;
            }
            // When the phase is over, false is returned without moving curr; continueFling's
            // update places it.
            if (currentTime > duration) {
                            return false;
                        }
            final double distance;
            switch (mode) {
                case MODE_FLING:
                    // Past the end of the spline the index reaches 100, the distance stays at 1 ×
                    // flingDistance and the velocity is 0.
                    final float t = currentTime / (float) splineDuration;
                    final int index = (int) (NB_SAMPLES * t);
                    float distanceCoef = 1.f;
                    float velocityCoef = 0.f;
                    if (index < NB_SAMPLES) {
                        final float t_Inf = (float) index / NB_SAMPLES;
                        final float t_Sup = (float) (index + 1) / NB_SAMPLES;
                        final float d_Inf = SPLINE_POSITION[index];
                        final float d_Sup = SPLINE_POSITION[index + 1];
                        velocityCoef = (d_Sup - d_Inf) / (t_Sup - t_Inf);
                        distanceCoef = d_Inf + (t - t_Inf) * velocityCoef;
                    }
                    distance = distanceCoef * flingDistance;
                    currentVelocity = velocityCoef * flingDistance / splineDuration * 1000.0f;
                    break;
                case MODE_CUBIC:
                    final float t1 = (float) currentTime / duration;
                    final float t2 = t1 * t1;
                    float sign = Math.signum(velocity);
                    // 3t² − 2t³ runs from 0 to 1, so the cubic phase ends exactly range away, at
                    // start plus the sign times range.
                    distance = sign * range * (3.0f * t2 - 2.0f * t1 * t2);
                     currentVelocity = sign * range * 6.0f * (-t1 + t2);
                    break;
                case MODE_DECELERATION:
                    final float timeCurve = currentTime / 1000.0f;
                    currentVelocity = velocity + acceleration * timeCurve;
                    distance = velocity * timeCurve + acceleration * timeCurve * timeCurve / 2.0f;
                    break;
                default:
                    distance = 0.0;
                    break;
            }

            // Every phase measures distance from its own start.
            curr = start + (int) Math.round(distance);
            return true;
        }
        public int getSplineDistance() {
            return splineDistance;
        }
        public int getFlingDistance() {
            return flingDistance;
        }
        // rewinds the start time so that the deceleration passes the boundary with the given velocity
        private void adjustEdge(int edge, int boundary, int velocity) {
            // This rebases the deceleration at the boundary as if it had passed it earlier. For
            // velocity 0 and an overscroll of 20 px, a = -2000, t1 = sqrt(40 / 2000) ≈ 0.141 s, so
            // startTime moves back 141 ms and velocity becomes about 282 px/s.
            final float t2 = -velocity / acceleration;
            final double totalDistance = HALF * velocity * velocity / Math.abs(acceleration) + Math.abs(edge - boundary);
            final float t1 = (float) Math.sqrt(2.0 * totalDistance / Math.abs(acceleration));
            startTime -= (int) (1000.0f * (t1 - t2));
            start = boundary;
            curr = boundary;
            this.velocity = (int)(-acceleration * t1);
        }
        // used adjust the distance to traverse if a boundary is hit and thereafter initiates the startDeceleration() method
        private void startFling(int edge, int boundary, int velocity) {
                        // With no velocity, the overscroll side sets the deceleration's sign.
                        acceleration = getDeceleration(velocity == 0 ? edge - boundary : velocity);
                        adjustEdge(edge, boundary, velocity);
                        startDeceleration();
                    }
    }

    static class ViscousInterpolator implements Interpolator {

        private static final float VISCOUS_SCALE = 8.0f;
        /**
         * This scales the curve so that input 1 maps to 1.
         */
        private static final float VISCOUS_NORMALIZE = 1.0f / viscousFluid(1.0f);
        private final static float VISCOUS_OFFSET = 1.0F - VISCOUS_NORMALIZE * viscousFluid(1.0f);

        private static float viscousFluid(float x) {
            x *= VISCOUS_SCALE;
            if (x < 1.0f) {
                x -= (1.0f - (float) Math.exp(-x));
            } else {
                // At scaled x = 1 both branches give about 0.3679, so the curve is continuous.
                x = (1.0f - (float) Math.exp(1.0f - x)) * 0.63212055f + 0.36787945f;
            }
            return x;
        }

        @Override
        public float getInterpolation(float input) {
            final float y = VISCOUS_NORMALIZE * viscousFluid(input);
            // The offset is added only to positive outputs, so input 0 still maps to 0.
            return y > 0.0F ? y + VISCOUS_OFFSET : y;
        }
    }
}
