/*
 * Counts elapsed time upward in 1000 ms steps and shows it through DateUtil2.formatTime. start
 * builds a Timer and one TimerTask whose ticks are posted to the handler, so the count and text
 * change on the view's thread. A tick belonging to a task that is no longer current is dropped.
 * stopTimer ends both task and timer, while cancelTask and reset keep the timer so the next start
 * reuses it. Saved state holds the count and a clock reading, so a restore adds the time spent
 * away.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ViewStateUtils;

/**
 * 提供只管的计时功能的文字控件
 * 提供自动保存状态哟
 */

public class CircleClockTimerView extends AppCompatTextView {

    private static final int TICK_INTERVAL = 1000;
    private static final String PASSED_TIME_KEY = "KEY_PASSED_TIME";
    private static final String SYSTEM_CLOCK_KEY = "KEY_SYSTEM_CLOCK_TIME";

    /**
     * In milliseconds; changed only in the posted tick runnable, in reset and in restore.
     */
    private long passedTime;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * The no-argument Handler binds to the looper of the thread running the constructor.
     */
    private final Handler handler;
    private OnTimerListener timerListener;

    public CircleClockTimerView(Context context) {
        this(context, null, 0);
    }

    public CircleClockTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClockTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        handler = new Handler();
    }

    public String getPassedTime() {
        return DateUtil2.formatTime((int) passedTime);
    }

    public long getPassedTimeInLong() {
        return passedTime;
    }

    /**
     * Afterwards timer is null, so the next start makes a new Timer, since a cancelled Timer
     * accepts no new tasks.
     */
    public void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Stops counting but leaves the shown text as it was; start must be called to count again.
     */
    public void reset() {
        cancelTask();
        passedTime = 0;
    }

    /**
     * Does nothing while a task is running. The first tick, and so the first text update, comes
     * 1000 ms after scheduling.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                @UiThread
                public void run() {
                    // Runs on the Timer thread. The count, text and listener are updated through the
                    // handler, which posts to the looper of the thread that built the view.
                    final TimerTask task = this;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A runnable posted just before cancelTask, reset or stopTimer can
                            // still run afterwards; comparing it with the current task drops it,
                            // so the count does not move after a stop.
                            if (timerTask != task) {
                                return;
                            }
                            passedTime += TICK_INTERVAL;
                            setText(DateUtil2.formatTime((int) passedTime));
                            if (timerListener != null) {
                                timerListener.onTick(CircleClockTimerView.this, passedTime);
                            }
                        }
                    });
                }
            };
            timer.schedule(timerTask, TICK_INTERVAL, TICK_INTERVAL);
        }
    }

    //region 状体保持

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!ViewStateUtils.hasViewState(state)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(ViewStateUtils.unwrapViewState(state));

        Bundle ss = (Bundle) state;
        //这里需要计算时间差
        long tmpPassedTime = ss.getLong(PASSED_TIME_KEY);
        long tmpRec = ss.getLong(SYSTEM_CLOCK_KEY);
        // Example: 60000 ms saved at clock 500000 and restored at 530000 gives 90000 ms. The timer
        // is not restarted and the text is not refreshed here.
        passedTime = (tmpPassedTime + SystemClock.elapsedRealtime() - tmpRec);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle ss = ViewStateUtils.wrapViewState(super.onSaveInstanceState());

        // When the wrapper returns null, the count is not saved.
        if (ss != null) {
            ss.putLong(PASSED_TIME_KEY, passedTime);
            ss.putLong(SYSTEM_CLOCK_KEY, SystemClock.elapsedRealtime());
        }
        return ss;
    }

    //endregion

    public void setTimerListener(OnTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public interface OnTimerListener {
        void onTick(CircleClockTimerView timerView, long timeMills);
    }

}
