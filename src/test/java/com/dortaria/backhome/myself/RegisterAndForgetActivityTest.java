/*
 * Drives RegisterAndForgetActivity in both of its modes, chosen by the "type" extra. The captcha
 * the server recorded for a phone is read back with sentCaptcha, so the test can fill the code
 * field without an SMS. Register mode rejects a too-short password locally, then stores the phone
 * and creates an account that logs in but is not yet verified. Forgot-password mode resets an
 * existing account's password, after which the new password logs in.
 */
package com.dortaria.backhome.myself;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.myself.activity.RegisterAndForgetActivity;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.api.result.LoginResponse;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndForgetActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersWithTheSmsCaptcha() {
        // Type 1 selects register mode; the second test uses 0 for password reset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAndForgetActivity.class).putExtra("type", 1);
        RegisterAndForgetActivity activity = Robolectric.buildActivity(RegisterAndForgetActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13700137000");
        // Asks the server to send a code. The confirming toast arrives asynchronously, and the
        // code button is disabled afterwards.
        activity.findViewById(R.id.btn_code).performClick();
        StandIn.waitFor(() -> activity.getString(R.string.code_receive_in_sms).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.btn_code).isEnabled());

        ((EditText) activity.findViewById(R.id.et_code)).setText(server.sentCaptcha("13700137000"));
        ((EditText) activity.findViewById(R.id.et_password)).setText("12345");
        activity.findViewById(R.id.btn_commit).performClick();
        // "12345" has 5 characters, below the 6 to 20 range formatted into psw_length_range. This
        // check is local, so the toast is read without waiting.
        assertEquals(activity.getString(R.string.psw_length_range, 6, 20), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_password)).setText("abc123");
        activity.findViewById(R.id.btn_commit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // A successful registration saves the phone through UserUtil.
        assertEquals("13700137000", UserUtil.getUserPhone());

        LoginResponse login = RetrofitManager.getInstance().get(UserApi.class).login("13700137000", "abc123").blockingFirst();
        assertEquals(0, login.code);
        // A fresh account logs in with code 0, but isCheck is false because it has not been
        // verified.
        assertFalse(login.data.isCheck);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCaptcha() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAndForgetActivity.class).putExtra("type", 0);
        RegisterAndForgetActivity activity = Robolectric.buildActivity(RegisterAndForgetActivity.class, intent).setup().get();
        // In reset mode the commit button shows the complete_btn text.
        assertEquals(activity.getString(R.string.complete_btn), ((Button) activity.findViewById(R.id.btn_commit)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900139000");
        activity.findViewById(R.id.btn_code).performClick();
        // No toast is checked here; the test waits until the server has recorded a code for this
        // phone.
        StandIn.waitFor(() -> server.sentCaptcha("13900139000") != null);

        ((EditText) activity.findViewById(R.id.et_code)).setText(server.sentCaptcha("13900139000"));
        ((EditText) activity.findViewById(R.id.et_password)).setText("newpass1");
        activity.findViewById(R.id.btn_commit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // The success toast text comes from the server's reply.
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The reset password now logs in successfully.
        assertEquals(0, RetrofitManager.getInstance().get(UserApi.class).login("13900139000", "newpass1").blockingFirst().code);
    }
}
