/*
 * Mutable boolean event that publish sends on two buses, first to RxBus subscribers of this class
 * and then to EventBus subscribers. The no-arg constructor leaves enabled false.
 */
package app.model;

import app.bus.EventBusHelper;
import app.bus.RxBus;

/**
 * 同时通过RxBus和EventBus发送的事件
 */
public class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void publish() {
        RxBus.getInstance().post(this);
        EventBusHelper.post(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ToggleEvent() {
    }
}
