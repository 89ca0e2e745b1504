/*
 * Hides or shows the soft keyboard through the InputMethodManager, working from a view's window
 * token. The activity and alias hide methods all end in hideSoftInput(View).
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /** Hides the soft keyboard from the activity's focused view, or its decor view. */
    public static void hideSoftInput(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still carries the window's token, which is all the
        // manager needs to close the keyboard.
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboardFrom(View view) {
        hideSoftInput(view);
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        // The manager only shows the keyboard for a view that has input focus, so focus is asked
        // for first. SHOW_IMPLICIT makes this a soft request that the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) (context != null ? context : view.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
