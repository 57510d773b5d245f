/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.CoreService: the service the app binds to for
 * SIP. Its binder is a BinderFactoryAIDL handing out the Core_Service ("impl_sip") and a Messenger
 * ("impl_activity") that takes a client's Messenger (what 2049) and sends it the screens to start
 * (what 2305, the Intent under "activity_intent"). Screens come from the video params: the monitor
 * screen for openDoor, the call-in screen for a door station's call (ACTION_INCOMING_CALL). Requests
 * made before the video params are set wait for them: a door is opened once they come, a login or
 * logout is asked again by the app (isLoginPending / isLogoutPending).
 */
package com.dpower.dpsiplib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dpower.dpsiplib.bean.VideoParamBean;
import com.google.gson.Gson;

public class CoreService extends Service {
    /** Extras of the screens the service starts. */
    public static final String EXTRA_VIDEO_PARAMS = "video_params";
    public static final String EXTRA_REMOTE_USER = "remote_user";
    public static final String EXTRA_POSITION = "position";
    /** 2009 calling out (the monitor), 2010 called in. */
    public static final String EXTRA_VIDEO_MODE = "video_mode";
    /** A door station calls the logged-in account: startService with EXTRA_REMOTE_USER. */
    public static final String ACTION_INCOMING_CALL = "com.dpower.dpsiplib.INCOMING_CALL";

    private static final int MSG_REGISTER_CLIENT = 2049;
    private static final int MSG_START_ACTIVITY = 2305;

    private final SipClient sipClient = SipClient.getInstance();
    private String videoParams;
    private VideoParamBean videoParamBean;
    private boolean loginPending;
    private boolean logoutPending;
    private String pendingDoor;
    private String pendingPosition;
    private Messenger client;

    private final Messenger activityMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER_CLIENT) {
                client = msg.replyTo;
            }
        }
    });

    private final Core_Service.Stub sipBinder = new Core_Service.Stub() {
        @Override
        public void registerCallback(SipCallback callback) {
            sipClient.addCallback(callback);
        }

        @Override
        public void unregisterCallback(SipCallback callback) {
            sipClient.removeCallback(callback);
        }

        @Override
        public void login(String account, String server) {
            logoutPending = false;
            if (videoParamBean == null) {
                loginPending = true;
                return;
            }
            loginPending = false;
            sipClient.login(account, server);
        }

        @Override
        public void logout() {
            loginPending = false;
            if (videoParamBean == null) {
                logoutPending = true;
                return;
            }
            logoutPending = false;
            sipClient.logout();
        }

        @Override
        public void openDoor(String door, String position) {
            if (videoParamBean == null) {
                pendingDoor = door;
                pendingPosition = position;
                return;
            }
            startScreen(videoParamBean.monitorActivityClassName, door, position, SipClient.CALL_RING_OUT);
        }

        @Override
        public void setVideoParams(String json) {
            videoParams = json;
            videoParamBean = new Gson().fromJson(json, VideoParamBean.class);
            if (pendingDoor != null) {
                openDoor(pendingDoor, pendingPosition);
                pendingDoor = null;
            }
        }

        @Override
        public boolean isLoginPending() {
            return loginPending;
        }

        @Override
        public boolean isLogoutPending() {
            return logoutPending;
        }
    };

    private final BinderFactoryAIDL.Stub factory = new BinderFactoryAIDL.Stub() {
        @Override
        public IBinder queryBinder(String name) {
            if ("impl_sip".equals(name)) {
                return sipBinder;
            }
            if ("impl_activity".equals(name)) {
                return activityMessenger.getBinder();
            }
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return factory;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INCOMING_CALL.equals(intent.getAction())) {
            String remoteUser = intent.getStringExtra(EXTRA_REMOTE_USER);
            if (videoParamBean != null && sipClient.ringIn(remoteUser) != -1) {
                startScreen(videoParamBean.callinActivityClassName, remoteUser, null, SipClient.CALL_RING_IN);
            }
        }
        return START_NOT_STICKY;
    }

    /** Through the registered client when there is one, else directly. */
    private void startScreen(String className, String remoteUser, String position, int mode) {
        Intent intent = new Intent()
                .setClassName(this, className)
                .putExtra(EXTRA_REMOTE_USER, remoteUser)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_VIDEO_MODE, mode)
                .putExtra(EXTRA_VIDEO_PARAMS, videoParams)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (client != null) {
            Message msg = Message.obtain(null, MSG_START_ACTIVITY);
            Bundle data = new Bundle();
            data.putParcelable("activity_intent", intent);
            msg.setData(data);
            try {
                client.send(msg);
                return;
            } catch (RemoteException e) {
                client = null;
            }
        }
        startActivity(intent);
    }
}
