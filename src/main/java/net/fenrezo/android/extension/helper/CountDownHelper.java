/*
 * Wraps a CountDownTimer that remembers the time left, so a countdown stopped with cancelTimer can
 * resume with restart. Each tick copies millisUntilFinished into remaining before it reaches the
 * listener. onFinish leaves remaining at the last tick's value.
 */
package net.fenrezo.android.extension.helper;

import android.os.CountDownTimer;

@Deprecated
public class CountDownHelper {


    public interface Listener {
        void onTick2(long millisUntilFinished2);

        void onFinish2();
    }


    private CountDownTimer timer;

    /**
     * Tick interval in ms; only the two-argument constructor changes this default.
     */
    private long interval = 1000;

    private Listener listener = null;
    private long remaining;

    public CountDownHelper(long millisInFuture) {
        this(millisInFuture, 1000);
    }

    public void restart() {
        start2(remaining);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        this.remaining = millisInFuture;
        this.interval = countDownInterval;
    }

    /**
     * Cancels any running timer first, so at most one timer from this helper drives the listener.
     * A new CountDownTimer is built each time because its duration is fixed at construction.
     */
    public void start2(long remaining) {
        cancelTimer();
        this.remaining = remaining;
        timer = new CountDownTimer(this.remaining, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: start2(5000) with a 1000 ms interval, then cancelTimer after a tick
                // reporting about 3000; restart resumes from about 3000.
                CountDownHelper.this.remaining = millisUntilFinished;
                if (listener != null) {
                    listener.onTick2(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish2();
                }
            }
        };
        timer.start();
    }


    public long getRemaining() {
        return remaining;
    }

    /**
     * Only affects the next restart; a running timer keeps its own duration.
     */
    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
