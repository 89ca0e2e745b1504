/*
 * Every call goes to KeyboardUtils. hideSoftKeyboard is the same as hideSoftInput(Activity), and
 * the view methods go to the view overloads.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** The same keyboard calls as KeyboardUtils, under the names some callers use. */
public class KeyboardUtil {

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public static void hideSoftInput(Context context, View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public static void showKeyboard(View view) {
        // The view's own context finds the input method service, and the view gets focus before
        // the keyboard shows.
        KeyboardUtils.showSoftInput(view.getContext(), view);
    }
}
