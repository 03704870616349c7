package com.talririo.live2dviewerex.view;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: every post reaches each current subscriber of its type.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus get() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
