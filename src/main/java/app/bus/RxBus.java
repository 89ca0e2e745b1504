/*
 * Deprecated in-process publish/subscribe hub built on RxJava PublishSubjects and keyed by event
 * class name. toObservable adds a new subject to the list for that name. post looks up the runtime
 * class name of the object, and dispatch pushes it into every subject in that list. Subjects keep
 * no history, so a subscriber only sees events posted after its toObservable call. Passing the
 * same observable back to unsubscribe drops it and removes a key once its list is empty.
 */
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
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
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
        // Keys are exact class names, so an event whose runtime class is a subclass never reaches
        // subscribers of its superclass.
        String key = clazz.getName();
        List<Subject> subjects = subscriptions.get(key);
        if (subjects == null) {
            subjects = new ArrayList<>();
            subscriptions.put(key, subjects);
        }
        PublishSubject<T> subject = PublishSubject.create();
        subjects.add(subject);
        return subject;
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(Class clazz, @NonNull Observable observable) {
        String key = clazz.getName();
        List<Subject> subjects = subscriptions.get(key);
        if (subjects != null) {
            subjects.remove(observable);
            if (subjects.isEmpty()) {
                subscriptions.remove(key);
            }
        }
    }

    /**
     * 发送事件
     */
    public void post(@NonNull Object o) {
        String key = o.getClass().getName();
        dispatch(key, o);
    }

    /**
     * 分发事件
     */
    public void dispatch(@NonNull Object key, @NonNull Object o) {
        List<Subject> subjects = subscriptions.get(key);
        if (subjects != null && !subjects.isEmpty()) {
            for (Subject subject : subjects) {
                //noinspection unchecked
                subject.onNext(o);
            }
        }
    }
}
