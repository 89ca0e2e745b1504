package net.fenrezo.android.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * <p>Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.</p>
 *
 * <p>The calls to {@link #onTick(long, long)} are synchronized to this object so that
 * one call to {@link #onTick(long, long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long, long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.</p>
 */
public abstract class CountDownHelper {

    /**
     * Margin (ms) for rounding tick times to the interval
     */
    private static final int TICK_MARGIN = 30;
    private static final int MSG_TICK = 1;
    /**
     * Elapsed realtime when the countdown should stop.
     */
    private long stopTimeMillis;
    private long millisInFuture;
    // 暂停时的时间点
    private long countDownInterval, pauseTime;
    private boolean cancelled = false;

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage( Message msg ) {
            // The tick runs under the same monitor as start, resume and cancel, so those calls
            // cannot interleave with a tick.
            synchronized (CountDownHelper.this) {
                if (cancelled) {
                    return;
                }
                final long now = SystemClock.elapsedRealtime();
                final long millisRemaining = stopTimeMillis - now;
                // Example: total 10000, stop time 3400 ms away, so remaining is 3400 and passed is
                // 6600.
                final long passedMillis = millisInFuture - millisRemaining;
                // The last tick reports the full duration passed and zero remaining, then
                // onFinish. cancel drops any tick still queued.
                if (millisRemaining <= 0) {
                    onTick(millisInFuture, 0);
                    onFinish();
                    cancel();
                    return;
                } else {
                    onTick(roundToInterval(passedMillis), roundToInterval(millisRemaining));
                }

                // Calculate time it took execute the onTick() method above
                long tookMillisToTick = SystemClock.elapsedRealtime() - now;
                // Calculate next tick by adjusting time remaining with tick duration
                long deltaMillis = Math.min(millisRemaining, countDownInterval) - tookMillisToTick;
                // If onTick() took longer than the interval, skip ahead to the next tick
                while (deltaMillis < 0) {
                    // Needs countDownInterval > 0, or this loop never ends. Example: interval 1000
                    // and onTick taking 2300 gives -1300, which becomes 700.
                    deltaMillis += countDownInterval;
                }

                sendMessageDelayed(obtainMessage(MSG_TICK), deltaMillis);
            }
        }
    };

    /**
     * @param countDown seconds
     */
    public CountDownHelper( int countDown ) {
        // Seconds become milliseconds with one-second ticks. For example, 60 gives 60000 ms total.
        this(TimeUnit.SECONDS.toMillis(countDown), TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * @param millisInFuture      The number of millis in the future from the call
     *                            to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                            is called.
     * @param countDownInterval   The interval along the way to receive {@link #onTick(long, long)} callbacks.
     */
    public CountDownHelper( long millisInFuture, long countDownInterval ) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Snaps a value within TICK_MARGIN (30 ms) of an interval multiple onto it. With interval
     * 1000: 2980 gives 3000, 3020 gives 3000, 3500 is unchanged. An exact multiple or a negative
     * value is returned as is. An interval of 0 makes % throw.
     */
    private long roundToInterval( long timeMillis ) {
        long remainder = timeMillis % countDownInterval;
        if (remainder <= 0) {
            return timeMillis;
        } else if (remainder <= TICK_MARGIN) {
            return timeMillis - remainder;
        } else if (remainder >= countDownInterval - TICK_MARGIN) {
            return timeMillis + (countDownInterval - remainder);
        }
        return timeMillis;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisPassed    milliseconds passed
     * @param millisRemaining milliseconds remaining
     */
    public abstract void onTick( long millisPassed, long millisRemaining );

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    /**
     * Time since the last pause(), on elapsedRealtime. If pause was never called, pauseTime is 0
     * and this is the time since boot.
     */
    public long getPausedElapsed() {
        return SystemClock.elapsedRealtime() - pauseTime;
    }

    /**
     * 重头开始，继续
     */
    public final synchronized CountDownHelper resume() {
        cancelled = false;
        // Unschedule any pending messages in handler maybe previously queue
        handler.removeMessages(MSG_TICK);
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        // Schedule next tick message
        final Message msg = handler.obtainMessage(MSG_TICK);
        handler.sendMessageDelayed(msg, countDownInterval);
        return this;
    }

    /**
     * 重新设置一个数值，开始。（用于暂停之后，服务端未及时返回时间）
     */
    public void restart( long newMillisFuture ) {
        // Non-positive values are ignored and the current countdown is left untouched.
        if (newMillisFuture <= 0) {
            return;
        }
        millisInFuture = newMillisFuture;
        start();
    }

    /**
     * 暂停
     */
    public void pause() {
        // Only records the moment. Ticks keep coming until cancel.
        pauseTime = SystemClock.elapsedRealtime();
    }

    public final synchronized CountDownHelper start() {
        // The handler needs this monitor, so the tick queued by resume cannot read stopTimeMillis
        // before it is set below.
        resume();
        onTick(0, millisInFuture);
        // Set time when to stop counting
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        return this;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

}
