/*
 * Reports elapsed time in fixed steps through a Handler on the looper of the thread that
 * constructs it, which must have a Looper. start resets the count and posts a delayed MSG_TICK.
 * Each handled message adds interval, notifies the listener and posts the next, until stop removes
 * pending messages. elapsedTime counts intervals, not wall-clock time.
 */
package net.fenrezo.android.extension.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.IntRange;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class PeriodicTicker {
    private static final int MSG_TICK = 1;

    /**
     * Held weakly: the caller must keep its own strong reference, or ticks stop reaching the
     * listener.
     */
    private WeakReference<TickListener> listener;
    private long interval;

    private boolean running;
    private long elapsedTime;
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A stopped ticker neither notifies nor reschedules, so any message still delivered
            // after stop ends the chain.
            if (!running) {
                return;
            }

            // Example with the default 1000 ms: onTick receives 1000, then 2000, then 3000.
            elapsedTime += interval;
            if (CollectionUtil2.hasValue(listener)) {
                listener.get().onTick(elapsedTime);
            }
            sendEmptyMessageDelayed(MSG_TICK, interval);
        }
    };

    public PeriodicTicker() {
        this(1000);
    }

    public PeriodicTicker(@IntRange(from = 1000) long interval) {
        super();
        this.interval = interval;
    }

    public void start() {
        // Stopping first keeps a restart from running two message chains and restarts elapsedTime
        // from 0.
        stop();

        running = true;
        handler.sendEmptyMessageDelayed(MSG_TICK, interval);
    }

    public void stop() {
        running = false;
        elapsedTime = 0;
        handler.removeMessages(MSG_TICK);
    }

    public void setListener(TickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public interface TickListener {
        void onTick(long elapsedTime);
    }
}
