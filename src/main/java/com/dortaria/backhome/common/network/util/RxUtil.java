/*
 * Builds Rx transformers for screens. compose chains applySchedulers with a lifecycle binding
 * chosen by the screen's type, and the two parts can also be used on their own.
 */
package com.dortaria.backhome.common.network.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.nekocode.rxlifecycle.LifecycleEvent;
import cn.nekocode.rxlifecycle.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx helpers for requests made by a screen.
 */
public class RxUtil {

    private RxUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Works on the io thread, delivers on the main thread, and ends when the screen (an Activity
     * or a Fragment) is destroyed. Any other object only gets the threads.
     */
    public static <T> ObservableTransformer<T, T> compose(Object screen) {
        return upstream -> {
            // The schedulers are applied first, so the lifecycle binding wraps the stream that has
            // already been moved onto its threads.
            Observable<T> observable = upstream.compose(RxUtil.<T>applySchedulers());
            // An Activity or a support Fragment ends the stream on DESTROY. An android.app
            // Fragment, a View or null matches neither check and gets only the threads.
            if (screen instanceof Activity) {
                return observable.compose(RxUtil.<T>bindLifeCycle((Activity) screen, LifecycleEvent.DESTROY));
            }
            if (screen instanceof Fragment) {
                return observable.compose(RxLifecycle.bind((Fragment) screen).<T>disposeObservableWhen(LifecycleEvent.DESTROY));
            }
            return observable;
        };
    }

    /**
     * subscribeOn(io) starts the upstream work on an io thread, and observeOn delivers the results
     * on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ends the stream when the activity reaches the event.
     */
    public static <T> ObservableTransformer<T, T> bindLifeCycle(Activity activity, LifecycleEvent event) {
        return RxLifecycle.bind(activity).disposeObservableWhen(event);
    }
}
