package app.bus;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 进行事件的发布和订阅
 *
 * 已过期
 */
@Deprecated
public class RxBus {
    private static volatile RxBus INSTANCE;

    private ConcurrentHashMap<Object, List<Subject>> subscriptions;

    private RxBus() {
        subscriptions = new ConcurrentHashMap<>();
    }

    public static RxBus getInstance() {
        if (INSTANCE == null) {
            synchronized (RxBus.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RxBus();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 订阅事件源
     *
     * @param clazz 传入的类  T只是为了类型推导
     */
    public <T> Observable<T> toObservable(@NonNull final Class<T> clazz) {
        String key = clazz.getName();
        List<Subject> logs = subscriptions.get(key);
        if (logs == null) {
            logs = new ArrayList<>();
            subscriptions.put(key, logs);
        }
        PublishSubject<T> rxLog = PublishSubject.create();
        logs.add(rxLog);
        return rxLog;
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(Class clazz, @NonNull Observable observable) {
        String key = clazz.getName();
        List<Subject> logs = subscriptions.get(key);
        if (logs != null) {
            logs.remove(observable);
            if (logs.isEmpty()) {
                subscriptions.remove(key);
            }
        }
    }

    /**
     * 发送事件
     */
    public void post(@NonNull Object o) {
        String logKey = o.getClass().getName();
        dispatch(logKey, o);
    }

    /**
     * 分发事件
     */
    public void dispatch(@NonNull Object logKey, @NonNull Object o) {
        List<Subject> logs = subscriptions.get(logKey);
        if (logs != null && !logs.isEmpty()) {
            for (Subject log : logs) {
                //noinspection unchecked
                log.onNext(o);
            }
        }
    }
}
