/*
 * Checks the profile tab in MainActivity for a freshly registered user. setUp registers the phone,
 * fetches that user's detail with the resulting token and saves it through UserUtil, then binds
 * the intercom service before any activity is built. One test reads the profile from that saved
 * copy; the other clears all saved user data except the token, so the fragment has to fetch the
 * profile itself. Both tests then open UserDetailActivity from the profile row.
 */
package com.dortaria.backhome.myself;

import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.myself.activity.UserDetailActivity;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // registerUser leaves a token in GlobalTokenHolder, and the detail request on the next
        // line uses it.
        StandIn.registerUser(server, "13500135000");
        // as the login screen keeps it
        UserUtil.saveUserInfoJSON(RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken()).blockingFirst().data);
        StandIn.bindIntercomService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserSeesTheProfileAndOpensItsDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching to the tab creates the profile views; until then findViewById returns null,
        // hence the null checks while waiting.
        main.findViewById(R.id.tab_myself).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.tv_sign) != null
                && "未填写".equals(((TextView) main.findViewById(R.id.tv_sign)).getText().toString()));
        // The generated name ends with the last four digits of the phone (13500135000 gives 5000)
        // and is followed by the unverified marker.
        assertEquals("用户5000[未认证]", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        main.findViewById(R.id.ll_my_info).performClick();
        assertEquals(UserDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNothingCachedTheFetchedProfileOpensItsDetails() {
        String token = GlobalTokenHolder.getToken();
        // clearAllUserInfo also wipes the token, so the token is restored to keep the session
        // while leaving no cached profile.
        UserUtil.clearAllUserInfo();
        GlobalTokenHolder.setToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_myself).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.tv_name) != null
                && ((TextView) main.findViewById(R.id.tv_name)).getText().toString().startsWith("用户5000"));

        main.findViewById(R.id.ll_my_info).performClick();
        assertEquals(UserDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
