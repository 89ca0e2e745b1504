/*
 * Registers the activity with EventBusHelper from onCreate until onDestroy. It registers after the
 * base class has set up and unregisters before the base class tears down. Subclasses that override
 * either method must call super to keep registration and unregistration paired.
 */
package net.fenrezo.android.common.router;

import android.os.Bundle;

import app.bus.EventBusHelper;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;

public class XLBaseEventSwipeBackActivity extends XLBaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
