/*
 * Checks that a nickname edit travels from the detail screen through the editor and back, and
 * reaches the server. The detail screen loads the seed user's profile, and a click on the nickname
 * row starts ChangeNickAndSignatureActivity for a result. Saving in the editor returns RESULT_OK
 * with an intent, which is handed back to the detail screen. The detail screen must then show the
 * new nickname, and the server must return it too.
 */
package com.dortaria.backhome.myself;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.myself.activity.ChangeNickAndSignatureActivity;
import com.dortaria.backhome.myself.activity.UserDetailActivity;
import com.dortaria.backhome.myself.api.UserApi;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.loginSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nicknameChangeIsShownAndStored() {
        UserDetailActivity detail = Robolectric.setupActivity(UserDetailActivity.class);
        TextView nick = detail.findViewById(R.id.tv_nick);
        // The profile loads asynchronously, so the test waits for the seed nickname before reading
        // other fields.
        StandIn.waitFor(() -> "李明".equals(nick.getText().toString()));
        assertEquals("男", ((TextView) detail.findViewById(R.id.tv_gender)).getText().toString());

        detail.findViewById(R.id.rl_nick).performClick();
        // The recorded request keeps the exact intent, so the editor is built with the same extras
        // the detail screen sent.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        ChangeNickAndSignatureActivity editor = Robolectric.buildActivity(ChangeNickAndSignatureActivity.class,
                request.intent).setup().get();
        EditText name = editor.findViewById(R.id.et_name);
        assertEquals("李明", name.getText().toString());
        // With the field prefilled with the current nickname, the clear icon is visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_clear).getVisibility());
        name.setText("老李");
        editor.findViewById(R.id.btn_right).performClick();
        // Saving sets RESULT_OK on the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        Intent result = shadowOf(editor).getResultIntent();
        // The editor's result is delivered to the detail screen by hand with receiveResult, using
        // the original request intent.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, result);
        StandIn.waitFor(() -> "老李".equals(nick.getText().toString()));
        // Confirms the new nickname was sent to the server, not just shown on screen.
        assertEquals("老李", RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken()).blockingFirst().data.nickname);
    }
}
