package net.fenrezo.android.common.tools;

import android.view.View;

public class ViewUtil {

    /** Software layer, so that the view's clip paths draw on every device. */
    public static void initView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtils.hideSoftInput(view);
    }
}
