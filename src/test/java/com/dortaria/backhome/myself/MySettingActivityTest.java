package com.dortaria.backhome.myself;

import android.content.Intent;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.myself.activity.MySettingActivity;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.loginSeedUser();
        UserUtil.saveUserPhone("13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutForgetsTheUserAndOpensLoginOnAFreshTask() {
        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        activity.findViewById(R.id.btn_logout).performClick();

        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("", UserUtil.getUserToken());
        assertEquals("", UserUtil.getUserPhone());
        assertTrue(GlobalTokenHolder.getToken() == null || GlobalTokenHolder.getToken().isEmpty());
    }
}
