/*
 * Animates a float from its current value toward a target in fixed steps on a TimerController
 * timer. Each tick passes the new value to applyValue, and the timer cancels itself once the
 * target is reached. Call setTarget, setCurrent and setStep before starting the timer.
 */
package app.editor.latex;

import java.util.TimerTask;

/**
 * 值动画
 */
@Deprecated
public abstract class AnimatedValueTimer extends TimerController {
    private float target;
    private float current;
    private float step = 0.02F;

    public void setTarget(float target) {
        this.target = target;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public void setStep(float step) {
        this.step = step;
    }

    @Override
    protected TimerTask createTask() {
        // Each tick adds step and clamps the result to target. For example, with current 0.95,
        // target 1 and step 0.02, the ticks give 0.97, 0.99, then 1.01 clamped to 1, and the timer
        // is cancelled. The task runs on the Timer's background thread, so applyValue is called
        // off the UI thread.
        return new TimerTask() {
            @Override
            public void run() {
                current += step;
                if (step > 0) {
                    current = Math.min(current, target);
                } else {
                    current = Math.max(current, target);
                }

                applyValue(current);
                if (step > 0 && current >= target
                        || step < 0 && current <= target) {
                    AnimatedValueTimer.this.cancel();
                }
            }
        };
    }

    protected abstract void applyValue(float current);
}
