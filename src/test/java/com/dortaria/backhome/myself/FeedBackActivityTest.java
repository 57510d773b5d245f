/*
 * Checks the feedback screen's validation order and its send against the local server. A commit
 * with no type chosen shows the type warning. With a type but no content it shows the content
 * warning. Only with both does it send, show the thanks toast and finish.
 */
package com.dortaria.backhome.myself;

import android.widget.EditText;
import android.widget.RadioButton;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.myself.activity.FeedBackActivity;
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

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Sending needs a signed-in user, so one is logged in before each test.
        StandIn.loginSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackNeedsTypeAndContentThenIsSent() {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.feedback_select_type_warning), ShadowToast.getTextOfLatestToast());
        ((RadioButton) activity.findViewById(R.id.radio_btn_2)).setChecked(true);
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.feedback_input_content_warning), ShadowToast.getTextOfLatestToast());
        // Refused commits leave the screen open.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_content)).setText("电梯经常停运");
        activity.findViewById(R.id.btn_commit).performClick();
        // The send is asynchronous, so the test waits until the screen finishes.
        StandIn.waitFor(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
