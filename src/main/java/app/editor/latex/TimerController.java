/*
 * Runs a subclass-supplied TimerTask once after a delay or periodically. Each start cancels any
 * earlier timer and builds a new Timer and task, since a cancelled Timer or an already scheduled
 * task cannot be scheduled again.
 */
package app.editor.latex;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器块
 */
public abstract class TimerController {
    private Timer timer;
    private TimerTask task;

    public void startPeriodic(final int delay, int period) {
        // Any run already scheduled is stopped before the new schedule starts.
        restart();
        timer.schedule(task, delay, period);
    }

    protected void restart() {
        cancel();
        timer = new Timer();
        // createTask is called on every start, so it must return a new task each time.
        task = createTask();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void startDelayed(final int delay) {
        restart();
        timer.schedule(task, delay);
    }

    protected abstract TimerTask createTask();
}
