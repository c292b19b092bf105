package com.belravel.common.android.util;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: posted events reach the listeners registered for their class, on the main
 * thread.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();
    private static final Map<String, RxBus> NAMED = new HashMap<>();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** A bus of its own for one area's events, such as "LOYALTY_BUS". */
    public static synchronized RxBus getNamedInstance(String name) {
        RxBus bus = NAMED.get(name);
        if (bus == null) {
            bus = new RxBus();
            NAMED.put(name, bus);
        }
        return bus;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> onEvent) {
        return bus.ofType(eventClass).observeOn(AndroidSchedulers.mainThread()).subscribe(onEvent);
    }
}
