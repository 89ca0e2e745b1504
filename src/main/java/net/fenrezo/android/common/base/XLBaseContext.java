package net.fenrezo.android.common.base;

import android.content.Context;

/**
 * A screen that jobs run in: its loading dialog, lifecycle and context. XLBaseActivity is one.
 */
public interface XLBaseContext extends BaseView {

    default void showLoading() {
        showDefaultLoading();
    }

    default Context getMyContext() {
        return getHostContext();
    }
}
