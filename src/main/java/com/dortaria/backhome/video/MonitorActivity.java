/*
 * Holds a monitor session with a door intercom over the SIP service. onCreate reads the door id
 * and builds a CallConfig with the video surface, and onStart binds CoreService. Once the binder
 * arrives, the callback is registered and the call is placed, at most once per screen instance.
 * Events come back through sipCallback: the call state switches from the captured still to live
 * video or closes the screen, captures fill the still while no call is connected, and unlock
 * results raise a toast. onStop unregisters, unbinds and hangs up.
 */
package com.dortaria.backhome.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaria.frame.androidframe.ui.sysbar.SystemBarTintUtil;
import com.dpower.dpsiplib.BinderFactoryAIDL;
import com.dpower.dpsiplib.CallConfig;
import com.dpower.dpsiplib.CoreService;
import com.dpower.dpsiplib.Core_Service;
import com.dpower.dpsiplib.SipCallback;
import com.dpower.dpsiplib.SipClient;
import com.dpower.dpsiplib.SipUser;
import com.dpower.st.owner.R;
import com.google.gson.Gson;

import timber.log.Timber;

/**
 * 门口机监视
 * <p>
 * The intercom service opens this screen (its class name is handed over as
 * monitorActivityClassName) for a door asked for with Core_Service.openDoor. It calls the door,
 * shows its live picture and offers unlock and hang up; leaving the screen ends the call, as in
 * {@link VideoActivity}.
 */
public class MonitorActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MonitorActivity";

    private SurfaceView videoSurface;
    private ImageView captureImage;
    private TextView statusLabel;

    private SipClient sipClient;
    private CallConfig callConfig;
    private Core_Service coreService;
    private ServiceConnection serviceConnection;
    private boolean callPlaced;

    /**
     * Receives service events on a binder thread, so onSipEvent moves to the UI thread before it
     * touches views.
     */
    private SipCallback.Stub sipCallback = new SipCallback.Stub() {
        @Override
        public int getLocalPort() throws RemoteException {
            return sipCallback.hashCode();
        }

        @Override
        public void onSipStatus(int tag, String message) throws RemoteException {
            Timber.tag(TAG).d("sip status %d %s", tag, message);
        }

        @Override
        public void onSipEvent(int event, int extend, String param) throws RemoteException {
            runOnUiThread(() -> {
                switch (event) {
                    // State 2011 shows live video in place of the still. 2013 toasts busy, 2014
                    // and 2015 toast offline, and those three close the screen.
                    case 1004: // call state
                        if (extend == 2011) {
                            videoSurface.setVisibility(View.VISIBLE);
                            captureImage.setVisibility(View.GONE);
                        } else if (extend == 2013 || extend == 2014 || extend == 2015) {
                            Toast.makeText(MonitorActivity.this, extend == 2013 ? R.string.monitor_busy
                                    : R.string.monitor_offline, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        break;
                    case 1005: // capture received
                        // A capture replaces the still only before the call connects; param is the
                        // image file's path, and an empty one is ignored.
                        if (!sipClient.isCallConnected() && !TextUtils.isEmpty(param)) {
                            captureImage.setImageBitmap(BitmapFactory.decodeFile(param));
                        }
                        break;
                    case 1006: // unlock result
                        // Only extend 1 gives feedback, and any other value passes silently.
                        if (extend == 1) {
                            Toast.makeText(MonitorActivity.this, R.string.monitor_unlock_success,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a door id there is nothing to call, so the screen closes before any layout is
        // set.
        String door = getIntent().getStringExtra(VideoActivity.EXTRA_REMOTE_USER);
        if (door == null) {
            finish();
            return;
        }
        // requestWindowFeature must run before setContentView, and the flag keeps the screen on
        // while watching.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_monitor);
        SystemBarTintUtil.setStatusBarColor(this, R.color.c_F6F6F6, true);
        SystemBarTintUtil.setStatusBarDarkFont(this, true);

        videoSurface = findViewById(R.id.monitor_surface_video);
        captureImage = findViewById(R.id.monitor_iv_capture);
        statusLabel = findViewById(R.id.tv_label);
        findViewById(R.id.ll_monitor_hangup).setOnClickListener(this);
        findViewById(R.id.btn_unlock).setOnClickListener(this);
        // Runs after the views are found, since it resizes them.
        adjustVideoSize();

        sipClient = SipClient.getInstance();
        callConfig = new CallConfig(this);
        callConfig.remoteUser = new SipUser(door, "stlx", 1);
        // The surface travels with the config, so the call draws into it once video starts.
        callConfig.setVideoSurface(videoSurface);
        statusLabel.setText(R.string.monitor_watching);
    }

    /**
     * Video width from the params the service passes on, 4:3 height, as in VideoActivity.
     */
    private void adjustVideoSize() {
        String param = getIntent().getStringExtra(CoreService.EXTRA_VIDEO_PARAMS);
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // Integer division comes first: a screenWidth of 1080 gives 1080 / 4 * 3 = 810, and 1081
        // also gives 810.
        VideoParamBean videoParam = new Gson().fromJson(param, VideoParamBean.class);
        for (View view : new View[]{videoSurface, captureImage}) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The video and the still get the same size, so each covers the other exactly when
            // they swap.
            layoutParams.width = videoParam.screenWidth;
            layoutParams.height = videoParam.screenWidth / 4 * 3;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh connection is made on each onStart, since onStop unbinds and clears it.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    // The bound binder is a factory, and the Core_Service binder is fetched from
                    // it under "impl_sip".
                    coreService = Core_Service.Stub.asInterface(
                            BinderFactoryAIDL.Stub.asInterface(binder).queryBinder("impl_sip"));
                    coreService.registerCallback(sipCallback);
                    // Watching a door is a call to it; placed once its answers can reach this screen.
                    if (!callPlaced) {
                        // The flag is set before the call, so a later rebind, which runs this code
                        // again, places no second call.
                        callPlaced = true;
                        sipClient.makeCall(callConfig);
                    }
                } catch (RemoteException e) {
                    Timber.tag(TAG).e(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that onStop skips unregistering on a lost service.
                coreService = null;
            }
        };
        bindService(new Intent(this, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unregistering comes first, while the service is still bound.
        try {
            if (coreService != null) {
                coreService.unregisterCallback(sipCallback);
            }
        } catch (RemoteException e) {
            Timber.tag(TAG).e(e);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        // Leaving the screen ends the monitor session.
        if (sipClient != null) {
            sipClient.hangUp();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Unlock sends the door's user name from the config; hang up ends the call and then closes
        // the screen.
        switch (v.getId()) {
            case R.id.btn_unlock:
                // The result comes back as event 1006.
                sipClient.unlock(callConfig.remoteUser.getUserName());
                break;
            case R.id.ll_monitor_hangup:
                sipClient.hangUp();
                finish();
                break;
            default:
                break;
        }
    }
}
