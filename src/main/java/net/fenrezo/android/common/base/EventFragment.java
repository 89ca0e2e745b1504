package net.fenrezo.android.common.base;

import android.os.Bundle;

import androidx.annotation.k0;

import app.bus.EventBusHelper;

/**
 * Description: 注册订阅的 Fragment
 */

public abstract class EventFragment extends BaseFragment {
    @Override
    public void c(@k0 Bundle bundle) {
        super.c(bundle);
        // Registered after super.c and unregistered before super.u0, so the subscription lives
        // only between those calls.
        EventBusHelper.register(this);
    }

    @Override
    public void u0() {
        EventBusHelper.unregister(this);
        super.u0();
    }
}
