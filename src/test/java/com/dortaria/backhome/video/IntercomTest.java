/*
 * Robolectric tests driving the intercom flow end to end. setUp starts the StandIn server, logs in
 * the seed user, binds CoreService and registers a SipCallback whose status tags fill statuses;
 * tests poll that list with StandIn.waitFor. Every SIP action waits until MainActivity is set up
 * and tag 2006 has arrived. An incoming call via onStartCommand must start VideoActivity, and
 * sendDoorCommand must start MonitorActivity. tearDown hangs up before stopping the server.
 */
package com.dortaria.backhome.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.myself.activity.MySettingActivity;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.dpsiplib.BinderFactoryAIDL;
import com.dpower.dpsiplib.CoreService;
import com.dpower.dpsiplib.Core_Service;
import com.dpower.dpsiplib.SipCallback;
import com.dpower.dpsiplib.SipClient;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    private StandInServer server;
    private CoreService service;
    /**
     * Tags from onSipStatus, in arrival order. JUnit makes a fresh test instance per method, so
     * tags from an earlier test can't satisfy a later wait.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.loginSeedUser();
        UserUtil.saveUserPhone("13800138000");
        service = StandIn.bindIntercomService();
        // onBind(null) gives the factory binder, and queryBinder with impl_sip returns the SIP
        // binder on which the recording callback is registered.
        Core_Service.Stub.asInterface(BinderFactoryAIDL.Stub.asInterface(service.onBind(null)).queryBinder("impl_sip"))
                .registerCallback(new SipCallback.Stub() {
                    @Override
                    public int getLocalPort() {
                        // The callback only records status tags: events are dropped and the port
                        // is fixed at 1.
                        return 1;
                    }

                    @Override
                    public void onSipEvent(int event, int extend, String param) {
                    }

                    @Override
                    public void onSipStatus(int tag, String message) {
                        statuses.add(tag);
                    }
                });
    }

    @After
    public void tearDown() {
        // SipClient is a singleton, so a call left connected would carry into the next test.
        // Hanging up before server.stop() ends it while the server still runs.
        SipClient.getInstance().hangUp();
        server.stop();
    }

    /** Main logs in to SIP, then a door station calls: the service asks MainActivity to start the call screen. */
    private Intent incomingCall() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The call is sent only after the service has reported status tag 2006.
        StandIn.waitFor(() -> statuses.contains(2006));
        service.onStartCommand(new Intent(CoreService.ACTION_INCOMING_CALL)
                .putExtra(CoreService.EXTRA_REMOTE_USER, "door01"), 0, 1);
        // Runs the work the service posted to the main looper, so the activity start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mainLogsInToSipAndAnIncomingCallIsAnsweredAndUnlocks() {
        Intent call = incomingCall();
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());
        // Exactly one activity start is allowed; a second screen for the same call would show up
        // here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, call).setup();
        VideoActivity video = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        video.findViewById(R.id.ll_monitor_video).performClick();
        // The label changes at once. The surface and the connected call are asserted only after
        // 2100 ms of looper time, so whatever shows them runs with a delay within that span.
        assertEquals(video.getString(R.string.monitor_videoing), ((TextView) video.findViewById(R.id.tv_label)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, video.findViewById(R.id.monitor_surface_video).getVisibility());
        assertTrue(SipClient.getInstance().isCallConnected());

        video.findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // VideoActivity reports a successful unlock in an AlertDialog, while MonitorActivity in
        // the door test uses a toast.
        assertEquals(video.getString(R.string.monitor_unlock_success), shadowOf(dialog).getMessage().toString());

        video.findViewById(R.id.ll_monitor_hangup).performClick();
        assertTrue(video.isFinishing());
        assertFalse(SipClient.getInstance().isCallConnected());
        // the closed screen takes the unlock message with it, and it doesn't come back a second later
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void speakerModeKeepsItsImageWhenTheCallIsReady() {
        Intent call = incomingCall();

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Speaker mode connects the call but keeps the captured still image and leaves the video
        // surface hidden, unlike the video button in the first test.
        video.findViewById(R.id.ll_monitor_speaker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SipClient.getInstance().isCallConnected());
        assertEquals(View.VISIBLE, video.findViewById(R.id.monitor_iv_capture).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.monitor_surface_video).getVisibility());
    }

    @Test
    public void aCallScreenWithoutARemoteUserCloses() {
        // With no intent there is no remote user, so the screen finishes during setup; destroy()
        // then completes its teardown.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class).setup();
        assertTrue(video.get().isFinishing());
        video.destroy();
    }

    @Test
    public void doorMonitorShowsTheDoorUnlocksAndHangsUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> statuses.contains(2006));
        // sendDoorCommand, given an address-like id and a name, must start MonitorActivity, as
        // checked next.
        main.sendDoorCommand("00:1A:2B:3C:4D:01", "小区东门");
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), open.getComponent().getClassName());

        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The monitor shows video right after setup and one idle, with no click or delay, unlike
        // VideoActivity.
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.monitor_surface_video).getVisibility());
        monitor.findViewById(R.id.btn_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(monitor.getString(R.string.monitor_unlock_success), ShadowToast.getTextOfLatestToast());

        monitor.findViewById(R.id.ll_monitor_hangup).performClick();
        assertTrue(monitor.isFinishing());
        assertFalse(SipClient.getInstance().isCallConnected());
    }

    @Test
    public void logoutFromSettingsLogsOutOfSip() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> statuses.contains(2006));
        // Logout is triggered from the settings screen while MainActivity is alive; the SIP logout
        // is seen only as status tag 2008.
        MySettingActivity settings = Robolectric.setupActivity(MySettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        StandIn.waitFor(() -> statuses.contains(2008));
        // logout finished MainActivity: destroyed, its requests (now without a token) end with it
        main.pause().stop().destroy();
    }
}
