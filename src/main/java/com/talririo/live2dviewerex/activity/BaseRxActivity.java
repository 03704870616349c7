/*
 * Subscribes to RxEventData from RxBus for the activity's lifetime, hands each event to
 * onEventReceived on the main thread, and prints stream errors.
 */
package com.talririo.live2dviewerex.activity;

import android.os.Bundle;

import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.view.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A screen that receives the app's events on the main thread while it exists.
 */
public abstract class BaseRxActivity extends BaseActivity {
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribing before super.onCreate means the subscription exists before the base class's
        // creation steps run.
        subscription = RxBus.get().toObservable(RxEventData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxEventData>() {
                    @Override
                    public void accept(RxEventData data) throws Exception {
                        onEventReceived(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops delivery, so no event reaches onEventReceived after destroy.
        subscription.dispose();
        super.onDestroy();
    }

    /**
     * Called on the main thread for every event; subclasses switch on data.event.
     */
    protected abstract void onEventReceived(RxEventData data);
}
