/*
 * Robolectric test feeding hand-built touch sequences to a GuideViewPager with no adapter. A
 * near-still tap must report page 0 to the click listener, while a leftward swipe sets isNext and
 * reports no tap.
 */
package com.dortaria.backhome.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideViewPagerTest {

    private static void touch(GuideViewPager pager, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Events are stamped with the current uptime at y 100; only x and the action vary between
        // calls.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void tapReportsThePageAndSwipeLeftCountsAsNext() {
        GuideViewPager pager = new GuideViewPager(Robolectric.setupActivity(Activity.class));
        List<Integer> taps = new ArrayList<>();
        pager.setOnClickGuideViewListener(taps::add);

        touch(pager, MotionEvent.ACTION_DOWN, 200);
        // One pixel of movement still counts as a tap.
        touch(pager, MotionEvent.ACTION_UP, 201);
        assertEquals(1, taps.size());
        assertEquals(0, (int) taps.get(0));
        assertFalse(pager.isNext());

        touch(pager, MotionEvent.ACTION_DOWN, 300);
        touch(pager, MotionEvent.ACTION_MOVE, 200);
        touch(pager, MotionEvent.ACTION_UP, 100);
        assertTrue(pager.isNext());
        assertEquals(1, taps.size());

        // A rightward swipe clears isNext again.
        touch(pager, MotionEvent.ACTION_DOWN, 100);
        touch(pager, MotionEvent.ACTION_UP, 300);
        assertFalse(pager.isNext());
    }
}
