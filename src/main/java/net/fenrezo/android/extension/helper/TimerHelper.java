/*
 * Runs one TimerTask repeatedly on a java.util.Timer background thread. schedule2 ignores new
 * tasks while a timer exists.
 */
package net.fenrezo.android.extension.helper;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
    private Timer timer;

    public void schedule2(TimerTask task, long delay, long period) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, delay, period);
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets a later schedule2 create a new Timer, because a cancelled
            // Timer cannot schedule again.
            timer = null;
        }
    }

    public boolean isScheduled() {
        return timer != null;
    }
}
