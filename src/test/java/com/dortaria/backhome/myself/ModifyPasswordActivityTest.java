/*
 * Exercises the change-password screen with the seed user already logged in on a fresh server. A
 * wrong old password keeps the screen open and shows the server's message. A correct one finishes
 * the screen, opens LoginActivity on a cleared task and empties the stored token. The test then
 * confirms through the API that only the new password is accepted.
 */
package com.dortaria.backhome.myself;

import android.content.Intent;
import android.widget.EditText;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.myself.activity.ModifyPasswordActivity;
import com.dortaria.backhome.myself.api.UserApi;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Runs after start() so that a logged-in session exists before any screen under test is
        // created.
        StandIn.loginSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns nothing, because every outcome of this form arrives asynchronously and the test
     * waits for the matching toast or finish.
     */
    private static void submit(ModifyPasswordActivity activity, String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(newPassword);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void changedPasswordLogsOutAndIsTheOneThatWorks() {
        ModifyPasswordActivity activity = Robolectric.setupActivity(ModifyPasswordActivity.class);
        // "000000" is not the seed password "123456", so the server rejects the change and the
        // screen must stay open.
        submit(activity, "000000", "654321");
        StandIn.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        submit(activity, "123456", "654321");
        StandIn.waitFor(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", UserUtil.getUserToken());
        // Calls the API directly with blockingFirst to inspect the server's state without going
        // through the UI. Code 0 marks success.
        UserApi api = RetrofitManager.getInstance().get(UserApi.class);
        assertEquals(0, api.login("13800138000", "654321").blockingFirst().code);
        // The old password now gets the same reply as any wrong login.
        assertEquals("密码错误", api.login("13800138000", "123456").blockingFirst().msg);
    }
}
