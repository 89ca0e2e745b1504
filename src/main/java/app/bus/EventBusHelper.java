/*
 * Thin static wrapper over the default EventBus instance for posting, sticky posting, sticky
 * lookup and registration. register and unregister first check whether the subscriber is already
 * registered, so a repeated call is skipped instead of reaching the library twice.
 */
package app.bus;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * Returns the latest sticky event of exactly this class, or null when none has been posted or
     * it was removed.
     */
    public static <T> T getSticky(Class<T> clz) {
        return EventBus.getDefault().getStickyEvent(clz);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    private static boolean removeStickyEvent(Object event) {
        return EventBus.getDefault().removeStickyEvent(event);
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static void cancelDelivery(Object event) {
        EventBus.getDefault().cancelEventDelivery(event);
    }
}
