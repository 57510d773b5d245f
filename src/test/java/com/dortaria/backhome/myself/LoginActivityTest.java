/*
 * Drives the login screen under Robolectric by filling the phone and password fields, clicking
 * login and reading the latest toast or the next started activity. Each test runs against a server
 * returned by StandIn.start() and stopped afterwards. The tests check three things: local
 * validation runs in a set order before any request, a correct seed login opens MainActivity and
 * persists the token and profile through UserUtil, and a rejected login leaves the screen open
 * with nothing stored.
 */
package com.dortaria.backhome.myself;

import android.widget.EditText;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.myself.activity.IdentityAuthActivity;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so every test gets its own server instance.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the newest toast text. The result belongs to this click only when the click shows
     * its toast synchronously, as validation errors do. Server replies arrive later, so for those
     * callers poll with StandIn.waitFor instead of using the returned value.
     */
    private static String submit(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formIsCheckedInOrderBeforeAnyRequest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The checks run in order: an empty phone is reported first, then a 7-digit phone fails
        // the format check even with a valid password, and only an 11-digit phone gets as far as
        // the empty-password check.
        assertEquals(activity.getString(R.string.phone_cannot_be_null), submit(activity, "", ""));
        assertEquals(activity.getString(R.string.phone_input_correct), submit(activity, "1380013", "123456"));
        assertEquals(activity.getString(R.string.psw_cannot_be_null), submit(activity, "13800138000", ""));
        // No started activity proves none of the three submissions got past validation.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void seedAccountLandsOnMainAndTheLoginIsKept() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "13800138000", "123456");
        // The login request completes asynchronously, so the test waits until the activity has
        // handled the reply and finished itself.
        StandIn.waitFor(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The in-memory token and the one persisted through UserUtil must be the same value.
        assertEquals(GlobalTokenHolder.getToken(), UserUtil.getUserToken());
        assertEquals("李明", UserUtil.getUserInfo().nickname);
        // a second start skips the form
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "13800138000", "654321");
        // The toast text comes from the server's reply, so the test polls until exactly that
        // message appears.
        StandIn.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After a rejected login the stored token is still the empty string.
        assertEquals("", UserUtil.getUserToken());
    }
}
