/*
 * Marker event with no data; sendRefresh posts a fresh instance through EventBusHelper.
 */
package app.model;

import app.bus.EventBusHelper;

/**
 * 刷新事件,使用EventBus
 */
public class RefreshEvent {

    public static void sendRefresh() {
        EventBusHelper.post(new RefreshEvent());
    }
}
