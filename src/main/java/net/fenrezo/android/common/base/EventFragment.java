package net.fenrezo.android.common.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.bus.EventBusHelper;

/**
 * Description: 注册订阅的 Fragment
 */

public abstract class EventFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered after super.onCreate and unregistered before super.onDestroy, so the
        // subscription lives only between those calls.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
