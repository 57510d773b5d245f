/*
 * Robolectric tests of app start-up through the real activities. The first test starts with no
 * saved state: the splash opens the guide after its delay, and a tap on the guide's last page
 * opens login. A second splash in the same test then goes straight to login because of what the
 * first run saved. The second test points the network layer at a fresh StandInServer, signs in and
 * saves the user's state, then follows the splash's advert through AdvActivity to MainActivity.
 */
package com.dortaria.backhome;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.adv.AdvActivity;
import com.dortaria.backhome.application.BackHomeApplication;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsTheGuideAndItsEndOpensLogin() {
        // This confirms that Robolectric created the app's own Application class, so its start-up
        // code has run before the splash.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BackHomeApplication);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // After 2.9 s of main-looper time nothing has been started yet, which pins the lower bound
        // of the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 200 ms (3.1 s in all) crosses the delay, and the splash starts the next screen
        // and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The guide is built from the exact intent the splash sent, not from a new one.
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // The test jumps to the last of the three pages without animation, and the idle lets the
        // pager settle before it is touched.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A down/up pair at (10,10) on the last page counts as a tap, and that tap opens login.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // the guide is shown once: the next launch goes straight to login
        SplashActivity second = Robolectric.setupActivity(SplashActivity.class);
        // 3.1 s is again past the splash delay. The guide is skipped because of state saved during
        // the first run in this same test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInLaunchShowsTheAreaAdvertWhoseTapOpensItsPage() throws InterruptedException {
        StandInServer server = StandIn.start();
        try {
            // These calls stand for a signed-in, checked user with a chosen room who has already
            // seen the guide, so the splash takes the advert path.
            StandIn.loginSeedUser();
            UserUtil.saveUserChecked(true);
            UserUtil.saveSelectedRoomInfo("101", "1");
            SPUtil.put(RuntimeEnvironment.getApplication(), "is_guide", false);

            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            // the splash's 3 s pass while the advert request is answered
            for (int i = 0; i < 30; i++) {
                // Each round advances main-looper time by 100 ms and then sleeps 30 ms of real
                // time, so the advert response can come back from the network threads. Thirty
                // rounds add up to the splash's 3 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            TextView skip = splash.findViewById(R.id.tv_skip);
            // The test waits until the skip label ends in a digit, meaning the countdown is shown,
            // or until the splash has already finished.
            StandIn.waitFor(() -> splash.isFinishing() || skip.getText().toString().matches(".*\\d"));
            assertEquals(View.VISIBLE, skip.getVisibility());
            // A tap on the splash image opens AdvActivity and passes the advert page through the
            // "parameters" extra.
            splash.findViewById(R.id.iv_splash).performClick();
            Intent adv = shadowOf(splash).getNextStartedActivity();
            assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
            assertTrue(((WebViewParameter) adv.getSerializableExtra("parameters")).url.endsWith("/files/notice.html"));

            // leaving the advert enters the app
            AdvActivity page = Robolectric.buildActivity(AdvActivity.class, adv).setup().get();
            // The back button of the advert page leads into MainActivity.
            page.findViewById(R.id.iv_back).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running for
            // later tests.
            server.stop();
        }
    }
}
