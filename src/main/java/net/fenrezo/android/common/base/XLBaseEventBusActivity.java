/*
 * Registers the activity with EventBusHelper after base creation and unregisters it before base
 * destruction, so events only reach it while it is set up.
 */
package net.fenrezo.android.common.base;

import android.os.Bundle;

import app.bus.EventBusHelper;

public abstract class XLBaseEventBusActivity extends XLBaseActivity {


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
