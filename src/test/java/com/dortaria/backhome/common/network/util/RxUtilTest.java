/*
 * Checks that the transformer from RxUtil.compose, bound to a live activity, hands values to the
 * main looper instead of delivering them inline, and drops the subscription once the activity is
 * destroyed.
 */
package com.dortaria.backhome.common.network.util;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxUtilTest {

    @After
    public void tearDown() {
        // Removes the io scheduler handler installed by the test, which would otherwise stay in
        // place for every later test in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void aScreensStreamDeliversOnTheMainThreadUntilTheScreenIsDestroyed() {
        // Trampoline runs io work on the calling thread, so the main-thread hop is the only
        // deferral left, and the first empty-list assertion depends on that.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        PublishSubject<String> answers = PublishSubject.create();
        List<String> shown = new ArrayList<>();
        answers.compose(RxUtil.<String>compose(screen.get())).subscribe(shown::add);

        answers.onNext("first");
        assertEquals(Collections.emptyList(), shown);   // not before the main thread runs
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), shown);

        screen.pause().stop().destroy();
        answers.onNext("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first"), shown);
        // Destroying the screen must dispose the subscription: no observers left shows that the
        // upstream was released, not only that the late value was dropped.
        assertFalse(answers.hasObservers());
    }
}
