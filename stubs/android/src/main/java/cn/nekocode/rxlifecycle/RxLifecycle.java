/*
 * Stand-in for nekocode's RxLifecycle cn.nekocode.rxlifecycle.RxLifecycle: follows an activity's or a
 * fragment's lifecycle, and disposeObservableWhen(event) gives a transformer that ends a stream at
 * that event: the stream is disposed upstream and completes downstream.
 * Use: observable.compose(RxLifecycle.bind(activity).<T>disposeObservableWhen(LifecycleEvent.DESTROY))
 */
package cn.nekocode.rxlifecycle;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public class RxLifecycle {
    private final PublishSubject<LifecycleEvent> events = PublishSubject.create();

    private RxLifecycle() {
    }

    public static RxLifecycle bind(final Activity activity) {
        final RxLifecycle lifecycle = new RxLifecycle();
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                emit(a, LifecycleEvent.START);
            }

            @Override
            public void onActivityResumed(Activity a) {
                emit(a, LifecycleEvent.RESUME);
            }

            @Override
            public void onActivityPaused(Activity a) {
                emit(a, LifecycleEvent.PAUSE);
            }

            @Override
            public void onActivityStopped(Activity a) {
                emit(a, LifecycleEvent.STOP);
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                emit(a, LifecycleEvent.DESTROY);
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            private void emit(Activity a, LifecycleEvent event) {
                if (a == activity) {
                    lifecycle.events.onNext(event);
                }
            }
        });
        return lifecycle;
    }

    public static RxLifecycle bind(Fragment fragment) {
        final RxLifecycle lifecycle = new RxLifecycle();
        fragment.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            switch (event) {
                case ON_START:
                    lifecycle.events.onNext(LifecycleEvent.START);
                    break;
                case ON_RESUME:
                    lifecycle.events.onNext(LifecycleEvent.RESUME);
                    break;
                case ON_PAUSE:
                    lifecycle.events.onNext(LifecycleEvent.PAUSE);
                    break;
                case ON_STOP:
                    lifecycle.events.onNext(LifecycleEvent.STOP);
                    break;
                case ON_DESTROY:
                    lifecycle.events.onNext(LifecycleEvent.DESTROY);
                    break;
                default:
                    break;
            }
        });
        return lifecycle;
    }

    public <T> ObservableTransformer<T, T> disposeObservableWhen(final LifecycleEvent event) {
        return upstream -> upstream.takeUntil(events.filter(e -> e == event));
    }
}
