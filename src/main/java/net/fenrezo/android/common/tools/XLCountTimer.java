/*
 * Abstract periodic ticker: after start, onTick runs roughly every interval on the Looper of the
 * thread that created the timer, and it gets the active elapsed time, which leaves out time spent
 * paused. Ticks are chained one message at a time, and each is scheduled after the previous onTick
 * returns. The finished flag lets stray messages end the chain. With a LifecycleOwner, the owner's
 * pause, resume and destroy events pause, resume and cancel the timer. getElapsedTime and reset
 * keep a separate base time that the tick chain never reads.
 */
package net.fenrezo.android.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

//创建时不会开始计时, 事先调用start()
//可以用start手动重开计时
public abstract class XLCountTimer implements LifecycleObserver {

    private final long interval;

    private long startTime;//计时开始时间, 开始调用start时赋值
    private long pauseTime;//计时暂停开始时间, 调用pause时赋值
    private long pausedTotal;//暂停总时长，每次resume时叠加
    private long baseTime;

    private LifecycleOwner lifecycleOwner;

    private static final int MSG_TICK = 1;

    private boolean finished = true;

    private static final int TOLERANCE_MS = 30; // ms


    // handles ticking
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (XLCountTimer.this) {
                // A tick posted before cancel or pause arrives here and is dropped, which ends the
                // chain.
                if (finished) {
                    return;
                }

                long startMillis = SystemClock.elapsedRealtime();

                long elapsedMillis = startMillis - startTime - pausedTotal;
                // Snapping absorbs scheduling jitter: with an interval of 1000, both 2015 ms and
                // 1985 ms report 2000.
                elapsedMillis = alignToInterval(elapsedMillis);
                onTick(elapsedMillis);

                // take into account user's onTick taking time to execute
                long delay = SystemClock.elapsedRealtime() - startMillis;
                delay = interval - delay;

                // If onTick ran longer than an interval, the next tick skips ahead: an interval of
                // 1000 and a 1300 ms onTick give -300, which is raised to 700.
                while (delay < 0) {
                    delay += interval;
                }

                sendMessageDelayed(obtainMessage(MSG_TICK), delay);
            }
        }
    };


    public XLCountTimer() {
        this(1000);
    }

    public XLCountTimer(long interval) {
        this.interval = interval;
    }

    public XLCountTimer(LifecycleOwner lifecycleOwner) {
        this();
        this.lifecycleOwner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onLifeDestroy() {
        cancel();
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onLifePause() {
        pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onLifeResume() {
        resume();
    }

    /**
     * Callback fired on regular interval.
     *
     * @param time Elapsed time in milliseconds, excluding paused time.
     */
    public abstract void onTick(long time);


    public long getElapsedTime() {
        long curTime = SystemClock.elapsedRealtime();
        return curTime - baseTime;
    }

    /**
     * Start the timer.
     */
    public synchronized final XLCountTimer start() {
        finished = false;
        handler.removeMessages(MSG_TICK);
        // The first tick, at zero, is delivered synchronously before any message; startTime is
        // taken after it returns.
        onTick(0L);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), interval);
        startTime = SystemClock.elapsedRealtime();
        pauseTime = 0L;
        pausedTotal = 0L;
        return this;
    }

    /**
     * Cancel the timer.
     */
    public synchronized final void cancel() {
        // Clearing pauseTime means a cancelled timer cannot be resumed, unlike a paused one.
        finished = true;
        pauseTime = 0L;
        handler.removeMessages(MSG_TICK);
    }

    public synchronized final void pause() {
        if (!finished) {
            cancel();
            // pauseTime is recorded after cancel because cancel sets it back to zero.
            pauseTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized final void resume() {
        // finished is set by both pause and cancel, but only a paused timer resumes ticking.
        // Only time spent after pause is added to the paused total.
        if (finished && pauseTime != 0L) {
            if (pauseTime != 0L) {
                long pauseTimeInterval = SystemClock.elapsedRealtime() - pauseTime;
                pausedTotal += pauseTimeInterval;
            }
            pauseTime = 0L;
            finished = false;
            handler.removeMessages(MSG_TICK);
            // Ticking restarts a full interval after resume, not after the rest of the interrupted
            // interval.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), interval);
        }
    }

    private long alignToInterval(long duration) {
        long remainder = duration % interval;
        if (remainder > 0) {
            // Remainders within 30 ms of either interval boundary snap to it; others, such as 1500
            // with an interval of 1000, pass through unchanged.
            if (remainder <= TOLERANCE_MS) {
                return duration - remainder;
            } else if (remainder >= interval - TOLERANCE_MS) {
                return duration + interval - remainder;
            }
        }
        return duration;
    }

    public void reset() {
        baseTime = SystemClock.elapsedRealtime();
    }
}
