/*
 * Turns a stream of handleClick() calls into single and double clicks. Every click that does not
 * complete a pair calls onSingleClick() at once. A click within intervalMillis of a pending first
 * click calls onDoubleClick().
 */
package app.ui.base;

public abstract class DoubleClickGuard {

    public static final long SHORT_INTERVAL_MS = 300;
    public static final long MEDIUM_INTERVAL_MS = 1000;
    public static final long LONG_INTERVAL_MS = 2000;

    private long lastClickTime = 0;
    private long intervalMillis;
    private boolean pending;

    public DoubleClickGuard() {
        this(SHORT_INTERVAL_MS);
    }

    public DoubleClickGuard(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    protected abstract void onSingleClick();

    protected abstract void onDoubleClick();

    public void handleClick() {
        long currentTime = System.currentTimeMillis();
        // With 300 ms, clicks at 0, 200 and 350 give single, double, single, because the double
        // click clears pending.
        if (pending && currentTime - lastClickTime < intervalMillis) {
            onDoubleClick();
            pending = false;
        } else {
            pending = true;
            onSingleClick();
        }

        lastClickTime = currentTime;
    }
}
