/*
 * Counts in 1000 ms steps, upward or, when countingBack is set, downward, and shows whole seconds
 * with an S suffix. A Timer fires every second, and the count changes in a runnable posted to the
 * handler, which is dropped if its task is no longer current. Counting down to zero or below calls
 * onFinish and resets; other down ticks call onTick, and below 10 seconds the text turns a warning
 * color. setPassedTime and addPassedTime set the starting value, and start shows it at once.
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

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ViewStateUtils;

/**
 * 提供只管的计时功能的文字控件,带正向和反向计时的能力
 * 提供自动保存状态哟
 */

public class CircleClockTimerViewV2 extends AppCompatTextView {

    private static final int TICK_INTERVAL = 1000;
    private static final String PASSED_TIME_KEY = "KEY_PASSED_TIME";
    private static final String SYSTEM_CLOCK_KEY = "KEY_SYSTEM_CLOCK_TIME";
    /**
     * Below this count, in milliseconds, the count-down text uses the warning color.
     */
    public static final long CUT_BACK_WARNING_MS = TimeUnit.SECONDS.toMillis(10);

    private long passedTime;

    private Timer timer;
    private TimerTask timerTask;
    private final Handler handler;
    /**
     * Read after the parent constructor has applied any XML text color; updateText returns to it
     * whenever it is not warning.
     */
    private final int defaultTextColor;

    private OnCutDownFinishListener cutDownListener;
    private boolean countingBack;

    public CircleClockTimerViewV2(Context context) {
        this(context, null, 0);
    }

    public CircleClockTimerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClockTimerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        handler = new Handler();
        defaultTextColor = getCurrentTextColor();
    }

    public String getPassedTime() {
        return DateUtil2.formatTime((int) passedTime);
    }

    public long getPassedTimeInLong() {
        return passedTime;
    }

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
     * Neither this nor setPassedTime refreshes the text; the next tick or an updateText call shows
     * the value.
     */
    public void addPassedTime(long increasedTime) {
        passedTime += increasedTime;
    }

    public void setPassedTime(long passedTime) {
        this.passedTime = passedTime;
    }

    public void reset() {
        cancelTask();
        passedTime = 0;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                @UiThread
                public void run() {
                    // countingBack is read on every tick, so setCutBack takes effect on the next
                    // tick without a restart. passedTime itself changes only in the posted
                    // runnables, on the thread that built the view.
                    if (countingBack) {
                        countDown(this);
                    } else {
                        countUp(this);
                    }
                }
            };
            timer.schedule(timerTask, TICK_INTERVAL, TICK_INTERVAL);
        }
        // Shows the current value at once instead of waiting for the first tick.
        updateText();
    }

    private void countUp(final TimerTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timerTask != task) {
                    return;
                }
                passedTime += TICK_INTERVAL;
                updateText();
            }
        });
    }

    private void countDown(final TimerTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timerTask != task) {
                    return;
                }
                // Example: from 3000, ticks show 2S, then 1S, then reach 0 and finish, so 0S is
                // never shown. From 2500, ticks reach 1500 (1S), 500 (0S, with onTick) and then
                // -500, which finishes.
                passedTime -= TICK_INTERVAL;
                if (passedTime <= 0) {
                    if (cutDownListener != null) {
                        // Runs before the task is cancelled, so a start call made inside onFinish
                        // finds the task still set and schedules nothing.
                        cutDownListener.onFinish();
                    }
                    // reset cancels again, which by then does nothing, and zeroes the count. The
                    // Timer is kept for a later start, and the text keeps its last value.
                    cancelTask();
                    reset();
                } else {
                    updateText();
                    if (cutDownListener != null) {
                        cutDownListener.onTick(passedTime);
                    }
                }

            }
        });
    }

    //以秒显示，倒计时剩余不足 10 秒时使用警示色
    public void updateText() {
        // toSeconds truncates, so 9999 ms shows 9S.
        setText(String.format(Locale.CHINESE, "%dS", TimeUnit.MILLISECONDS.toSeconds(passedTime)));
        if (passedTime < CUT_BACK_WARNING_MS && countingBack) {
            setTextColor(0xFFFF6060);
        } else {
            setTextColor(defaultTextColor);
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
        // Counting up adds the gap, counting down subtracts it. Example: 5000 ms saved at clock
        // 100000 and restored at clock 102000 gives 7000 ms up, or 3000 ms down.
        long gap = SystemClock.elapsedRealtime() - tmpRec;
        // countingBack is not saved, so the direction comes from the flag's value when restore
        // runs, which is false by default.
        passedTime = countingBack ? Math.max(0L, tmpPassedTime - gap) : (tmpPassedTime + gap);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle ss = ViewStateUtils.wrapViewState(super.onSaveInstanceState());

        if (ss != null) {
            ss.putLong(PASSED_TIME_KEY, passedTime);
            ss.putLong(SYSTEM_CLOCK_KEY, SystemClock.elapsedRealtime());
        }
        return ss;
    }

    //endregion

    public void setCutBack(boolean cutBack) {
        // Changes neither count nor text. Turning it on with a count of 0 makes the next tick
        // reach -1000 and finish at once.
        countingBack = cutBack;
    }

    public void setOnCutDownFinishListener(OnCutDownFinishListener cutDownListener) {
        this.cutDownListener = cutDownListener;
    }

    /**
     * Only count-down ticks reach this listener; counting up notifies no one.
     */
    public interface OnCutDownFinishListener {
        void onFinish();

        void onTick(long timeMills);
    }

}
