package com.dortaria.backhome.common.network.util;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;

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
     * Works on the io thread, delivers on the main thread, and stops when the screen (an
     * Activity or Fragment) is destroyed. Any other object only gets the threads.
     */
    public static <T> ObservableTransformer<T, T> compose(Object screen) {
        return upstream -> upstream.compose(RxUtil.<T>applySchedulers())
                .takeUntil(destroyed(screen));
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits once when the screen is destroyed; never for an object without a lifecycle.
     */
    private static Observable<Object> destroyed(Object screen) {
        if (screen instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) screen).getLifecycle();
            return Observable.create(emitter -> {
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    emitter.onNext(screen);
                    return;
                }
                GenericLifecycleObserver observer = (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        emitter.onNext(screen);
                    }
                };
                lifecycle.addObserver(observer);
                emitter.setCancellable(() -> AndroidSchedulers.mainThread()
                        .scheduleDirect(() -> lifecycle.removeObserver(observer)));
            });
        }
        if (screen instanceof Activity) {
            Activity activity = (Activity) screen;
            return Observable.create(emitter -> {
                if (activity.isDestroyed()) {
                    emitter.onNext(screen);
                    return;
                }
                Application.ActivityLifecycleCallbacks callbacks = new DestroyCallbacks(activity, () -> emitter.onNext(screen));
                activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
                emitter.setCancellable(() -> activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks));
            });
        }
        return Observable.never();
    }

    private static class DestroyCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Runnable onDestroyed;

        DestroyCallbacks(Activity activity, Runnable onDestroyed) {
            this.activity = activity;
            this.onDestroyed = onDestroyed;
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                onDestroyed.run();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
