/*
 * Detects the soft keyboard by watching the window's visible height on every global layout of the
 * activity's content view. The first non-zero height is taken as the full height with no keyboard.
 * Later changes are turned into a keyboard height and reported through KeyboardCallback. Call
 * unregisterListener when done, since the constructor registers the listener.
 */
package app.editor.latex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import net.fenrezo.android.common.tools.StatusBarUtil;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ListenerHandler";

    private int fullHeight = 0;
    private int lastHeight = 0;
    private KeyboardCallback callback;
    private final Rect visibleFrame = new Rect();
    private View contentView;

    public KeyboardHeightListener(final Activity activity) {
        if (activity == null) {
            Log.i(TAG, "contextObj is null");
            // With no activity, contentView stays null and nothing is registered.
            return;
        }

        contentView = findContentView(activity);
        if (contentView != null) {
            registerListener();
        }
    }

    private void registerListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int currHeight = visibleFrame.height();

        if (currHeight == 0) {
            Log.i(TAG, "currHeight is 0");
            return;
        }

        boolean heightChanged = false;
        // 获取contentView的可视高度，并和之前的高度进行比较

        if (lastHeight == 0) {
            // The first measured height is assumed to be the keyboard-free height. Every later
            // height is compared against it.
            lastHeight = currHeight;
            fullHeight = lastHeight;
        } else if (lastHeight != currHeight) {
            heightChanged = true;
            lastHeight = currHeight;
        }

        if (heightChanged) {
            int keyboardHeight;
            boolean visible = true;
            if (fullHeight == currHeight) {
                visible = false;
                keyboardHeight = 0;
            } else {
                // For example, with a full height of 1920 and a current height of 1100, the
                // keyboard height is 820 and it is reported as visible.
                keyboardHeight = fullHeight - currHeight;
                //如果计算出来的高度小于0, 或者计算出来的键盘高度等于statusBar height, 则代表键盘没有被弹出
                if (keyboardHeight < 0 || keyboardHeight == StatusBarUtil.getStatusBarHeight()) {
                    keyboardHeight = 0;
                    visible = false;
                }
            }

            // The callback only fires when the height changes between layouts, not on every layout
            // pass.
            if (callback != null) {
                callback.onKeyboardChanged(visible, keyboardHeight);
            }
        }
    }

    private View findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public void unregisterListener() {
        if (contentView != null) {
            // removeOnGlobalLayoutListener exists from API 16. On older versions the listener
            // stays registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public interface KeyboardCallback {
        void onKeyboardChanged(boolean visible, int keyboardHeight);
    }
}
