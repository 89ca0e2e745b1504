/*
 * Accumulates running time across several start/stop pairs: each stop adds the span since the
 * matching start to elapsed, and getElapsedTime adds the live span while running. A repeated start
 * or stop call is ignored.
 */
package net.fenrezo.android.common.tools;

import android.os.SystemClock;

import java.io.Serializable;

public class PausableStopwatch implements Serializable {

    private long startedAt;
    private long elapsed;
    private boolean running;

    public long getElapsedTime() {
        if (running) {
            return elapsed + SystemClock.elapsedRealtime() - startedAt;
        } else {
            return elapsed;
        }
    }

    public void reset() {
        // Only the stored total is cleared; if the stopwatch is running, the current span since
        // startedAt still counts.
        elapsed = 0;
    }

    public void start() {
        if (!running) {
            startedAt = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    public void stop() {
        if (running) {
            elapsed += SystemClock.elapsedRealtime() - startedAt;
            running = false;
        }
    }

}
