package app.bus;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    public static <T> T getSticky(Class<T> clz) {
        return EventBus.getDefault().c(clz);
    }

    public static void post(Object event) {
        EventBus.getDefault().c(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().d(event);
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().b(subscriber)) {
            EventBus.getDefault().e(subscriber);
        }
    }

    private static boolean removeStickyEvent(Object event) {
        return EventBus.getDefault().f(event);
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().b(subscriber)) {
            EventBus.getDefault().g(subscriber);
        }
    }

    private static void cancelDelivery(Object event) {
        EventBus.getDefault().a(event);
    }
}
