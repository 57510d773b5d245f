/*
 * Runs the screen for one SIP video call, either dialled out (intent extra "video_mode" equal to
 * 2009) or incoming (any other value, or none). onCreate reads the intent through initCall and
 * builds callConfig. It then inflates the layout and either dials or starts the ring. onStart
 * binds CoreService and registers sipCallback once connected, and the service pushes call,
 * snapshot and unlock events through it that show or hide the video, raise dialogs and schedule
 * finishRunnable. onStop undoes the binding and receiver, and hangs up. The answer buttons set
 * callConfig.answered and isVideoMode, which the ready state reads later.
 */
package com.dortaria.backhome.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.frame.androidframe.ui.sysbar.SystemBarTintUtil;
import com.dpower.dpsiplib.BinderFactoryAIDL;
import com.dpower.dpsiplib.CallConfig;
import com.dpower.dpsiplib.CoreService;
import com.dpower.dpsiplib.Core_Service;
import com.dpower.dpsiplib.SipCallback;
import com.dpower.dpsiplib.SipClient;
import com.dpower.dpsiplib.SipUser;
import com.dpower.dpsiplib.utils.MediaPlayerUtil;
import com.dpower.dpsiplib.utils.VibratorUtil;
import com.dpower.st.owner.R;
import com.google.gson.Gson;

import java.io.File;

import timber.log.Timber;

public class VideoActivity extends Activity implements View.OnClickListener {
    private static String TAG = "VideoActivity";

    /**
     * Intent extra with the remote SIP user name; without it initCall returns false and the screen
     * finishes at once.
     */
    public static final String EXTRA_REMOTE_USER = "remote_user";

    /**
     * True only when "video_mode" is 2009. It decides whether onCreate dials or rings, whether the
     * answer buttons show, and whether sendRinging runs after binding. State 2010 sets it back to
     * false.
     */
    private boolean isCallOutMode = false;
    private KeyguardManager keyguardManager = null;

    private SurfaceView videoSurface = null;
    private ImageView captureImage = null;
    private Button unlockButton;
    private TextView statusLabel = null;
    
    private LinearLayout hangupLayout;
    private TextView middleLabel;

    private LinearLayout videoLayout;
    private LinearLayout speakerLayout;

    private SipClient sipClient = null;
    private CallConfig callConfig = null;

    /**
     * Latest snapshot file from event 1005. Each hangUpCall deletes the file and nulls this field.
     */
    private File captureFile = null;
    private AudioManager audioManager = null;

    /**
     * Music stream volume read before the ring raises it, so stopRinging can put it back.
     */
    private int savedVolume = 0;

    private BroadcastReceiver homeKeyReceiver = null;
    private AlertDialog alertDialog = null;
    private AlertDialog unlockDialog = null;
    private SipServiceConnection serviceConnection = null;
    /**
     * Stays null until onServiceConnected, so onStop checks it before unregistering.
     */
    private Core_Service coreService = null;

    /**
     * Created with the activity on the main thread, so delayed posts run there. Every delayed task
     * goes through it, so onDestroy can drop them all with one call.
     */
    private final Handler handler = new Handler();
    /**
     * Read as an Android vibration pattern in milliseconds: no delay, 1000 on, 1000 off. With
     * repeat index 0 in startRinging it loops until cancelled.
     */
    private final long[] vibratePattern = { 0, 1000, 1000 };

    /**
     * Set by whichever answer button is tapped. State 2011 reads it to pick the video surface or
     * the capture image.
     */
    private boolean isVideoMode = true;

    /**
     * Registered with the core service in onServiceConnected and unregistered in onStop or on
     * disconnect. Only onSipStatus moves its work onto the UI thread.
     */
    private SipCallback.Stub sipCallback = new SipCallback.Stub() {

        // Only logs account states 2005 to 2008; any other flag does nothing.
        @Override
        public void onSipStatus(final int stateFlag, final String errorStr) throws RemoteException {
            VideoActivity.this.runOnUiThread(() -> {
                switch (stateFlag){
                    case 2005:
                        Timber.tag(TAG).d( "FLAG_STATE_ACCOUNT ACCOUNT_LOGIN_START");
                        break;
                    case 2006:
                        Timber.tag(TAG).d( "FLAG_STATE_ACCOUNT ACCOUNT_LOGIN_SUCCESS");
                        break;
                    case 2007:
                        Timber.tag(TAG).d( "FLAG_STATE_ACCOUNT ACCOUNT_LOGIN_FAIL %s", errorStr);
                        break;
                    case 2008:
                        Timber.tag(TAG).d( "FLAG_STATE_ACCOUNT ACCOUNT_LOGOUT");
                        break;
                    default:
                        break;
                }
            });
        }

        // Flag 1004 carries a call state in state, 1005 a snapshot path in param, and 1006 an
        // unlock result in state.
        @Override
        public void onSipEvent(int flag, int state, String param) throws RemoteException {
            switch (flag) {
                // call state changed
                case 1004:{
                    switch (state){
                        case 2009:{
                            Timber.tag(TAG).d( "----------------------------CALL_RING_CALLOUT");
                            break;
                        }
                        case 2010:{
                            Timber.tag(TAG).d( "----------------------------CALL_RING_CALLIN");

                            // When sipClient.hasIncomingCall() is false the call is hung up and the rest of this
                            // case is skipped, including cancelling finishRunnable.
                            if (!sipClient.hasIncomingCall()) {
                                hangUpCall();
                                return;
                            }
                            // A ring that arrives while a busy or offline dialog is still up
                            // closes that dialog before the call goes on.
                            if(null != alertDialog) {
                                if (!isFinishing()) {
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                            }
                            // The ring turns this into an incoming call. It also cancels a finish
                            // that an earlier hang-up state scheduled, so the screen stays open
                            // for the new call.
                            isCallOutMode = false;
                            handler.removeCallbacks(finishRunnable);
                            break;
                        }
                        case 2011:{
                            //连接上了
                            Timber.tag(TAG).d( "----------------------------CALL_READY");
                            // callConfig.answered becomes true only once the user taps the video or
                            // speaker button.
                            if(callConfig.answered) {
                                if (isVideoMode) {
                                    //延迟2秒，显示video
                                    handler.postDelayed(() -> {
                                        // sipClient.isCallConnected() is checked again when the delay ends, not
                                        // when it is posted.
                                        if(sipClient.isCallConnected()) {
                                            videoSurface.setVisibility(View.VISIBLE);
                                        }
                                    }, 2000);
                                    // The capture image is hidden at once, while the surface
                                    // appears only after the 2000 ms delay.
                                    captureImage.setVisibility(View.GONE);
                                } else {
                                    captureImage.setVisibility(View.VISIBLE);
                                    videoSurface.setVisibility(View.GONE);
                                }
                            }
                            // Applied on every ready state, whether or not the call was answered.
                            keepScreenOn();
                            break;
                        }

                        // Logged as a hang-up and shown as busy. The screen finishes after 2000 ms
                        // even if the dialog's button is never tapped, unless a 2010 ring cancels
                        // finishRunnable first.
                        case 2013: {
                            String text = getString(R.string.monitor_busy);
                            //如果被叫忙,finish
                            Timber.tag(TAG).d( "----------------------------CALL_HANGUP");
                            // INVISIBLE rather than GONE, so the surface keeps its place in the
                            // layout behind the dialog.
                            videoSurface.setVisibility(View.INVISIBLE);
                            if (!isFinishing()) {
                                alertDialog =
                                        new AlertDialog.Builder(VideoActivity.this)
                                                .setTitle(getString(R.string.dialog_alert_title))
                                                .setMessage(text)
                                                .setCancelable(true)
                                                .setPositiveButton(getString(R.string.scan_ok), (dialog, which) -> {
                                                    VideoActivity.this.finish();
                                                })
                                                .create();
                                alertDialog.show();
                            }
                            stopRinging();
                            clearKeepScreenOn();
                            hangUpCall();
                            handler.postDelayed(finishRunnable, 2000);
                            break;
                        }

                        // Same steps as state 2013, but with the offline message.
                        case 2014:
                        case 2015: {
                            String text = getString(R.string.monitor_offline);
                            Timber.tag(TAG).d( "----------------------------CALL_HANGUP");
                            videoSurface.setVisibility(View.INVISIBLE);

                            if (!isFinishing()) {
                                alertDialog =
                                        new AlertDialog.Builder(VideoActivity.this)
                                                .setTitle(getString(R.string.dialog_alert_title))
                                                .setMessage(text)
                                                .setCancelable(true)
                                                .setPositiveButton(getString(R.string.scan_ok), (dialog, which) -> {
                                                    VideoActivity.this.finish();
                                                })
                                                .create();
                                alertDialog.show();
                            }
                            stopRinging();
                            clearKeepScreenOn();
                            hangUpCall();
                            handler.postDelayed(finishRunnable, 2000);
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                case 1005:{
                    Timber.tag(TAG).d( "----------------------------FLAG_RECEIVE_CAPTURE -->%s",param);
                    //接收到截屏图片，更新预览
                    captureFile = new File(param);
                    updateCapturePreview();
                    break;
                }

                case 1006: {
                    //请求开锁的结果
                    Timber.tag(TAG).d( "----------------------------FLAG_RESULT_UNLOCK");
                    // Only a result of 1 shows anything; any other value is ignored.
                    if(state == 1){
                        if (!isFinishing()) {
                            // A field of its own, so onDestroy dismisses it but a new ring does not,
                            // and a busy or offline dialog does not replace it.
                            unlockDialog =
                                    new AlertDialog.Builder(VideoActivity.this)
                                            .setTitle(getString(R.string.dialog_alert_title))
                                            .setMessage(getString(R.string.monitor_unlock_success))
                                            .setCancelable(true)
                                            .create();
                            // The method reference below binds this dialog object when it is
                            // posted. A later reassignment of unlockDialog does not change which
                            // dialog shows again, and it reappears even if it was dismissed in the
                            // meantime.
                            unlockDialog.show();
                            //延迟1秒，再显示一次
                            handler.postDelayed(unlockDialog::show, 1000);
                        }
                    }
                    break;
                }
                default: break;
            }
        }

        @Override
        public int getLocalPort() throws RemoteException {
            return sipCallback.hashCode();
        }
    };

    /**
     * Kept as one instance so that removeCallbacks in state 2010 can cancel exactly this pending
     * finish.
     */
    private Runnable finishRunnable = () -> finish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.tag(TAG).d( "----------------------------onCreate");
        super.onCreate(savedInstanceState);
        // initCall must come first because initViews and the dial or ring below use callConfig. On
        // failure, finish and return before any view is set up.
        if(initCall()) {
            setTranslucentStatus();
            keepScreenOn();
            // Android requires this before setContentView; calling it after the content is added
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_callout);
        } else {
            finish();
            return;
        }
        initViews();
        // Needs videoSurface and captureImage, so it must follow initViews.
        adjustVideoSize();

        SystemBarTintUtil.setStatusBarColor(this, R.color.c_F6F6F6, true);
        SystemBarTintUtil.setStatusBarDarkFont(this, true);

        // startRinging may itself finish the screen when there is no incoming call and none
        // connected.
        if(isCallOutMode) {
            sipClient.makeCall(callConfig);
        } else {
            startRinging();
        }
    }

    /**
     * Sizes both video views from the JSON extra: width is screenWidth, height is screenWidth/4*3
     * in integer maths. Example: 1080 gives 270*3 = 810, and 1082 also gives 810. With no extra,
     * or an empty one, the layout sizes stay as they are. A JSON without screenWidth leaves it 0,
     * which gives both views zero size. Both views must sit in a FrameLayout for the casts to
     * work.
     */
    private void adjustVideoSize() {
        String param = getIntent().getStringExtra(CoreService.EXTRA_VIDEO_PARAMS);
        if( (null == param) || (param.equals("")) ){
            return;
        }
        VideoParamBean videoParam = new Gson().fromJson(param, VideoParamBean.class);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        layoutParams.width = videoParam.screenWidth;
        layoutParams.height = videoParam.screenWidth/4*3;
        videoSurface.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) captureImage.getLayoutParams();
        layoutParams.width = videoParam.screenWidth;
        layoutParams.height = videoParam.screenWidth/4*3;
        captureImage.setLayoutParams(layoutParams);

    }

    /**
     * Lets the call show over the lock screen and wake the display. clearKeepScreenOn removes the
     * same four flags.
     */
    private void keepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void clearKeepScreenOn(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    }

    /**
     * Registers the receiver and binds the service on every start. onStop undoes both, so they
     * pair up per start/stop cycle.
     */
    @Override
    protected void onStart() {
        Timber.tag(TAG).d( "----------------------------onStart");

        homeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(homeKeyReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent intent = new Intent(VideoActivity.this, CoreService.class);
        serviceConnection = new SipServiceConnection();
        bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);

        super.onStart();
    }

    @Override
    protected void onRestart() {
        Timber.tag(TAG).d( "----------------------------onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Timber.tag(TAG).d( "----------------------------onStop");
        // The callback is unregistered while the binding is still held, before unbindService.
        try{
            if(null != coreService) {
                coreService.unregisterCallback(sipCallback);
            }
        } catch (RemoteException e) {
            Timber.tag(TAG).e(e);
        }
        if(null != serviceConnection) {
            unbindService(serviceConnection);
        }
        // Cleared so that a second onStop without an onStart between them does not unbind again.
        serviceConnection = null;

        if(null != homeKeyReceiver){
            unregisterReceiver(homeKeyReceiver);
        }
        homeKeyReceiver = null;

        // Leaving the screen ends the call, whether it was answered or not.
        hangUpCall();

        // A ring still going is stopped with the music volume put back. The two calls below run
        // without the MediaPlayerUtil.isPlaying() check that stopRinging uses, so they run on
        // every stop.
        stopRinging();
        VibratorUtil.cancel();
        MediaPlayerUtil.stop();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Timber.tag(TAG).d( "----------------------------onDestroy");

        // The dialogs held in the fields are dismissed here, and delayed work such as showing
        // the unlock dialog again is dropped.
        if(null != alertDialog){
            if(alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        if(null != unlockDialog){
            if(unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * The flag is added only on API 19 and above.
     */
    @TargetApi(19)
    private void setTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * init views
     */
    private void initViews(){

        videoSurface = this.findViewById(R.id.monitor_surface_video);
        // The surface goes to callConfig here, before onCreate calls makeCall or a tap calls
        // answer.
        callConfig.setVideoSurface(videoSurface);
        //btn挂断
        hangupLayout = findViewById(R.id.ll_monitor_hangup);
        hangupLayout.setOnClickListener(this);
        middleLabel = findViewById(R.id.tv_middle);

        // btn视频通话
        videoLayout = findViewById(R.id.ll_monitor_video);
        videoLayout.setOnClickListener(this);
        videoLayout.setClickable(true);
        // btn语音通话
        speakerLayout = findViewById(R.id.ll_monitor_speaker);
        speakerLayout.setOnClickListener(this);
        speakerLayout.setClickable(true);

        unlockButton = findViewById(R.id.btn_unlock);
        unlockButton.setOnClickListener(this);
        // Only incoming calls offer the video and speaker answer buttons.
        if(isCallOutMode){
            videoLayout.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.VISIBLE);
        }
        //监视标签
        statusLabel = findViewById(R.id.tv_label);

        captureImage = findViewById(R.id.monitor_iv_capture);
        // captureFile is still null at creation, so this only makes the image visible when no call
        // is connected.
        updateCapturePreview();
    }


    /**
     * Returns false only when EXTRA_REMOTE_USER is missing; in that case sipClient is hung up
     * first. If "video_mode" is absent it defaults to 2010, which means incoming.
     */
    private boolean initCall(){
        sipClient = SipClient.getInstance();
        // CallConfig对象封装了视频通话必须的参数以及附加数据
        callConfig = new CallConfig(VideoActivity.this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        //获取目标User，供视频呼叫
        Intent intent = getIntent();
        isCallOutMode = intent.getIntExtra("video_mode", 2010)
                == 2009;
        String user = intent.getStringExtra(EXTRA_REMOTE_USER);

        // 检查目标呼叫是否存在
        if (null == user) {
            hangUpCall();
            return false;
        }

        //设置来话人sipProfile
        callConfig.remoteUser = new SipUser(user, "stlx", 1);
        return true;
    }

    /**
     * Does nothing while the call is connected. A missing file leaves the current image. If the
     * file cannot be decoded, BitmapFactory returns null and the image is cleared.
     */
    private void updateCapturePreview(){
        if(! sipClient.isCallConnected()) {
            captureImage.setVisibility(View.VISIBLE);
            if (null != captureFile && (captureFile.exists()) && (captureFile.isFile())) {
                Bitmap bitmap = BitmapFactory.decodeFile(captureFile.getAbsolutePath());
                captureImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts on key-up only and consumes the event, so the default back handling never runs. The
        // call is hung up, but the screen is not finished here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hangUpCall();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unlock://点击开锁按钮
                // The result comes back as event 1006.
                sipClient.unlock(callConfig.remoteUser.getUserName());
                break;

            case R.id.ll_monitor_hangup://点击挂断按钮
            case R.id.monitor_btn_back:
                // 挂断视频通话
                hangUpCall();
                finish();
                break;
            case R.id.ll_monitor_video://视频通话发起
                isVideoMode = true;
                // Setting callConfig.answered here is what lets the 2011 state show video or the capture
                // image.
                callConfig.answered = true;
                statusLabel.setText(getResources().getText(R.string.monitor_videoing));
                // When the call is already connected the surface shows at once; otherwise state
                // 2011 reveals it after its delay.
                if(sipClient.isCallConnected()) {
                    videoSurface.setVisibility(View.VISIBLE);
                    Timber.tag(TAG).d( "onCall: true");
                }
                // The ringing stops only when sipClient.answer(callConfig) returns true.
                if(sipClient.answer(callConfig)) {
                    stopRinging();
                }
                // Hang-up is made clickable, and its label set, only after answering.
                hangupLayout.setClickable(true);
                middleLabel.setText(R.string.monitor_hangup);
                captureImage.setVisibility(View.GONE);
                break;

            case R.id.ll_monitor_speaker://监听模式
                isVideoMode = false;
                callConfig.answered = true;
                statusLabel.setText(getResources().getText(R.string.monitor_speakering));
                // Speaker mode puts a fixed background picture where the video would be.
                videoSurface.setVisibility(View.GONE);
                captureImage.setVisibility(View.VISIBLE);
                captureImage.setImageResource(R.mipmap.mj_yuyinbeij);
                hangupLayout.setClickable(true);
                middleLabel.setText(R.string.monitor_hangup);
                if(sipClient.answer(callConfig)) {
                    stopRinging();
                }
                break;
        }
    }


    /**
     * Acts on ACTION_CLOSE_SYSTEM_DIALOGS, but only while the keyguard restricts input: it then
     * hangs up and finishes. Otherwise the broadcast is ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                Timber.tag(TAG).d( "----------------------------ACTION_CLOSE_SYSTEM_DIALOGS");
                if(keyguardManager.inKeyguardRestrictedInputMode()){
                    hangUpCall();
                    finish();
                }
            }
        }
    }


    /**
     * Called from many paths (back, hang-up button, busy or offline states, onStop), so it can run
     * more than once per call. Deleting and nulling the snapshot keeps a later preview from
     * showing an old image.
     */
    private void hangUpCall() {
        sipClient.hangUp();
        if(null != captureFile){
            captureFile.delete();
            captureFile = null;
        }
    }

    private void startRinging(){
        Timber.tag(TAG).d( "----------------------------showMedia");
        // When sipClient.hasIncomingCall() is false and sipClient.isCallConnected() is false, the screen closes without
        // ringing.
        if(sipClient.hasIncomingCall()  ) {
            // This guard stops a second start from overwriting savedVolume with the already raised
            // volume.
            if(MediaPlayerUtil.isPlaying()){
                return;
            }
            savedVolume = MediaPlayerUtil.getStreamVolume(audioManager, AudioManager.STREAM_MUSIC);
            Timber.tag(TAG).d( "----------------------------STREAM_MUSIC %s", savedVolume);

            // Before the looped ringtone plays, the music stream is set to the ring stream's
            // volume ratio.
            float volume = MediaPlayerUtil.getStreamVolumeRatio(audioManager, AudioManager.STREAM_RING);
            MediaPlayerUtil.setStreamVolume(audioManager,AudioManager.STREAM_MUSIC,volume);
            VibratorUtil.vibrate(this, vibratePattern, 0);
            MediaPlayerUtil.play(this, R.raw.ringin,true);
        } else {
            if(! sipClient.isCallConnected()) {
                finish();
            }
        }
    }

    private void stopRinging(){

        Timber.tag(TAG).d( "----------------------------hideMedia");
        // When MediaPlayerUtil.isPlaying() is false, savedVolume is not applied and the stop calls are
        // skipped.
        if(!MediaPlayerUtil.isPlaying()){
            return;
        }
        Timber.tag(TAG).d( "----------------------------STREAM_MUSIC %s", savedVolume);
        MediaPlayerUtil.setStreamVolume(audioManager, AudioManager.STREAM_MUSIC, savedVolume);
        VibratorUtil.cancel();
        MediaPlayerUtil.stop();
    }

    private class SipServiceConnection
            implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.tag(TAG).e( "----------------------------onServiceDisconnected");
            try{
                coreService.unregisterCallback(sipCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Timber.tag(TAG).d( "----------------------------onServiceConnected");
            // The SIP service binder is looked up by the name "impl_sip" through the factory
            // binder. If that throws, the ringing reply below is still sent.
            BinderFactoryAIDL binderFactory = BinderFactoryAIDL.Stub.asInterface(binder);
            try{
                coreService = Core_Service.Stub.asInterface(binderFactory.queryBinder("impl_sip"));
                coreService.registerCallback(sipCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs on each connect, so on every onStart of an incoming call.
            if(!isCallOutMode)
                sipClient.sendRinging(sipClient.getIncomingCallId());
        }
    }

}
