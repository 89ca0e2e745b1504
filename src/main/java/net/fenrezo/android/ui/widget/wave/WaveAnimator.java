/*
 * Steps several wave views together through positions 0 to count - 1, one step every duration /
 * count milliseconds, using a handler message that reposts itself after each step until stopWave
 * or hideWave removes it.
 */
package net.fenrezo.android.ui.widget.wave;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class WaveAnimator {
    private static final int WHAT_WAVE = 0xCE4;
    private final int delay;
    private final int count;
    private final MultiRoundRectWaveView[] views;
    private int currentIndex;

    public WaveAnimator(int count, int duration, MultiRoundRectWaveView... views) {
        this.count = count;
        // Per-step delay: a 600 ms cycle over 6 steps gives 100 ms.
        this.delay = (int) (duration * 1f / count);
        this.views = views;
    }

    /**
     * currentIndex is not reset, so a restarted wave continues from where it stopped; the first
     * step runs immediately.
     */
    public void startWave() {
        for (MultiRoundRectWaveView view : views) {
            view.setVisibility(View.VISIBLE);
        }
        scheduleNextFrame();
    }

    public void scheduleNextFrame() {
        // Clearing first keeps a single message chain, so repeated calls do not speed up the wave.
        handler.removeMessages(WHAT_WAVE);
        handler.sendEmptyMessage(WHAT_WAVE);
    }

    public void stopWave() {
        handler.removeMessages(WHAT_WAVE);
    }

    public void hideWave() {
        for (MultiRoundRectWaveView view : views) {
            view.setVisibility(View.GONE);
        }
        stopWave();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_WAVE) {
                for (MultiRoundRectWaveView view : views) {
                    view.setCurPos(currentIndex);
                }

                currentIndex++;
                // Wraps to 0 after count steps; views with fewer bars clamp larger steps to their
                // last bar.
                if (currentIndex >= count) {
                    currentIndex = 0;
                }
            }
            // Reposts after any message it handles, keeping the loop alive until removeMessages
            // clears it.
            sendEmptyMessageDelayed(WHAT_WAVE, delay);
        }
    };
}
