/*
 * Hosts the household home screen, where a two-item bottom bar switches between a community
 * fragment and a personal fragment by hiding and showing them in one container. On create it
 * checks the app version and refetches the user profile when the cached copy is over a minute old.
 * It may also show a rationale dialog before asking for camera and microphone. On start it starts
 * and binds a SIP core service, registers a status callback and a reply Messenger, sends video
 * parameters once, and posts the login state to a static handler that runs login, logout,
 * door-open and activity-launch commands against the bound service. Feed change notifications from
 * other screens are forwarded to the community fragment unless they name this class as their
 * source.
 */
package com.dortaria.backhome;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.activity.BaseDynamicFragmentActivity;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.fragment.CommunityFragment;
import com.dortaria.backhome.fragment.MyselfFragment;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.update.UpdateUtil;
import com.dortaria.backhome.util.OptionViewHelper;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.ScreenUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.util.ZBarQRCodeScanHelper;
import com.dortaria.backhome.video.MonitorActivity;
import com.dortaria.backhome.video.VideoActivity;
import com.dortaria.backhome.video.VideoParamBean;
import com.dortaria.backhome.widget.HomeBottomMenuItem;
import com.dortaria.backhome.widget.PermissionRationaleDialog;
import com.dortaria.frame.androidframe.ui.sysbar.SystemBarTintUtil;
import com.dortaria.frame.androidframe.util.log.DebugLog;
import com.dpower.dpsiplib.BinderFactoryAIDL;
import com.dpower.dpsiplib.CoreService;
import com.dpower.dpsiplib.Core_Service;
import com.dpower.dpsiplib.SipCallback;
import com.dpower.st.owner.R;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainActivity extends BaseDynamicFragmentActivity
        implements PermissionUtil.OnPermissionResultListener {

    protected static final String TAG = "MainActivity";
    private static final int REQUEST_CODE_SCAN = 100;            // 点击扫一扫跳转扫一扫页面的请求码
    private int userRoleType;

    /// 顶部
    private ImageView scanView;            // 扫一扫
    private ImageView newMsgIconView;      // 消息列表
    // 顶部新消息布局
    private View newMsgLayout;
    private TextView newMsgCountView;

    /// 底部
    private View bottomTabView;
    /**
     * Slot 0 is the community tab and slot 1 the personal tab; these indexes are the same ones
     * showFragment, updateTabSelection and currentPosition use.
     */
    private final HomeBottomMenuItem[] menuItems = new HomeBottomMenuItem[2];

    // 下侧导航栏一键开门按钮
    private ImageButton unlockButton;

    private CommunityFragment communityFragment;
    private MyselfFragment myselfFragment;

    private static final String KEY_POSITION = "position";

    /**
     * Declared volatile because the Timer thread clears it while the main thread reads it.
     */
    private volatile boolean exitPending;      // 退出应用监听 按返回键不退出而是先给出提示并暂停两秒操作

    /**
     * Saved under KEY_POSITION in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private int currentPosition;        // 底部导航栏

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注意顺序
        userRoleType = UserUtil.getUserRoleType();
        // The navigation bar colour is set before super.onCreate, and setNavigationBarColor exists
        // only from Lollipop, hence the version guard.
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.BLACK);
        }
        super.onCreate(savedInstanceState);
        // The handler and clientMessenger must exist before the service connects, because
        // onServiceConnected hands clientMessenger to the service and sendSipStatus posts to
        // handler.
        initHandler();
        // sipService is still null here because binding only starts in onStart, so
        // configureVideoParams returns early; the parameters are really sent from
        // onServiceConnected.
        applyStatusBarHeight();
        // 每次启动设置状态栏颜色和字体颜色
        SystemBarTintUtil.setStatusBarColor(this, R.color.c_FF0628, true);
        SystemBarTintUtil.setStatusBarDarkFont(this, false);

        checkAppVersion();

        // 如果距上次更新用户信息没有超过一分钟, 则不进行用户信息更新
        long sinceLastUpdate = System.currentTimeMillis() - UserUtil.getUserInfoLastUpdateTimestamp();
        // A create 45 s after the last fetch skips it; one 90 s after refetches.
        if (sinceLastUpdate > DateUtils.MINUTE_IN_MILLIS) {
            fetchUserInfo();
        }

        // After a recreation the fragment manager already holds the restored tabs; they are taken
        // over instead of adding new ones.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof CommunityFragment) {
                communityFragment = (CommunityFragment) fragment;
            } else if (fragment instanceof MyselfFragment) {
                myselfFragment = (MyselfFragment) fragment;
            }
        }

        // Views are looked up before listeners are bound, and both happen before the first
        // performClick, which reaches showFragment(0) through onClick and touches menuItems.
        initViews();
        bindClickListeners();
        // 默认选中邻里
        menuItems[0].performClick();

        // 动态权限申请 拍照和录音
        boolean isSameAppVersion = TextUtils.equals(UserUtil.getAppVersion(), UpdateUtil.getAppVersion(this));
        // The rationale dialog appears on the first launch or on any launch where the stored
        // version differs from the installed one; both markers are updated afterwards, so later
        // launches of the same version skip it.
        boolean isFirstRequest = UserUtil.isFirstRequestCameraAndRecordAudioPermissions();
        if (!isSameAppVersion || isFirstRequest) {
            showPermissionRationale();
            if (isFirstRequest) {
                UserUtil.setFirstRequestCameraAndRecordAudioPermissions(false);
            }
            if (!isSameAppVersion) {
                UserUtil.setAppVersion(UpdateUtil.getAppVersion(this));
            }
        }
    }

    /**
     * Builds the rationale text from a string template and colours each inserted phrase by finding
     * its first occurrence in the formatted text; the surrounding spaces are part of each phrase,
     * so they are matched as well.
     */
    private void showPermissionRationale() {
        String[] functions = {" 实时监控 ", " 呼叫功能 "};
        String[] devices = {" 摄像头 ", " 麦克风 "};

        String template = getString(R.string.permission_rationale_message,
                TextUtils.join("和", functions), TextUtils.join("与", devices));
        SpannableString spannableString = new SpannableString(template);
        int color = ContextCompat.getColor(this, R.color.c_FF0628);
        for (String function : functions) {
            int start = template.indexOf(function);
            int end = start + function.length();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (String device : devices) {
            int start = template.indexOf(device);
            int end = start + device.length();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The last two characters of the formatted message are coloured too, whatever the template
        // ends with.
        int start = template.length() - 2;
        int end = template.length();
        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The camera and microphone request is made only from the dialog's confirm callback, not
        // when the dialog is shown.
        PermissionRationaleDialog.showRationale(this, spannableString, () -> {
            PermissionUtil.requestPermissions(MainActivity.this, MainActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        });
    }

    private void checkAppVersion() {
        UpdateUtil.checkVersion(this);
    }

    private void fetchUserInfo() {
        // handleResponse turns the API response into the user info object, so anything it throws
        // reaches the error branch below instead of the success branch.
        RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(userInfo -> {
                    UserUtil.saveUserInfoJSON(userInfo); // 保存个人信息
                    UserInfoHolder.setCurrentUser(userInfo);

                    // 保存从服务器更新数据的时间戳
                    UserUtil.saveUserInfoLastUpdateTimestamp(System.currentTimeMillis());
                }, throwable -> {
                    // On failure no timestamp is written, so the old one stays and the next create
                    // that is over a minute after it fetches again.
                    Timber.tag("MainActivity").e(throwable);
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 顶部
        scanView = findViewById(R.id.iv_scan);
        newMsgIconView = findViewById(R.id.iv_new_msg);

        // 顶部消息跳转
        newMsgLayout = findViewById(R.id.rl_new_msg);
        newMsgCountView = findViewById(R.id.tv_new_msg_count);

        // 底部导航栏
        bottomTabView = findViewById(R.id.bottom_tab);
        menuItems[0] = findViewById(R.id.tab_community);
        menuItems[1] = findViewById(R.id.tab_myself);
        // 一键开门按钮
        unlockButton = findViewById(R.id.ibtn_unlock);
    }

    private void bindClickListeners() {
        scanView.setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
        // 底部导航栏
        for (HomeBottomMenuItem item : menuItems) {
            item.setOnClickListener(this);
        }
        unlockButton.setOnClickListener(this);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     *         每个tab页对应的下标。0表示邻里，1表示我的。
     */
    public void showFragment(int index) {
        // Every call hides both fragments first and then shows or adds only the chosen one, so
        // exactly one tab's content is visible after the commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏所有的fragment布局
        hideFragments(transaction);
        // An index other than 0 or 1 still gets stored; for example 2 hides both fragments,
        // selects no tab item and adds nothing.
        currentPosition = index;
        // 底部导航栏
        updateTabSelection(currentPosition);
        switch (index) {
            case 0:
                SystemBarTintUtil.setStatusBarColor(this, R.color.c_FF0628, true);
                SystemBarTintUtil.setStatusBarDarkFont(this, false);
                // Each fragment is created at most once per activity instance and shown again on
                // later switches, so its state survives tab changes.
                if (null == communityFragment) {
                    communityFragment = CommunityFragment.newInstance(OptionViewHelper.USER_TYPE_HOUSEHOLD);
                    transaction.add(R.id.home_frame_layout, communityFragment);
                } else {
                    transaction.show(communityFragment);
                }
                break;
            case 1:
                if (null == myselfFragment) {
                    myselfFragment = new MyselfFragment();
                    transaction.add(R.id.home_frame_layout, myselfFragment);
                } else {
                    transaction.show(myselfFragment);
                }
                SystemBarTintUtil.setStatusBarColor(this, R.color.c_FF0628, true);
                SystemBarTintUtil.setStatusBarDarkFont(this, false);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets this run after state has been saved (for example from
        // onRestoreInstanceState) without throwing, at the cost that such a change may not be kept
        // if the state is saved again.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 更新底部导航栏按钮
     */
    private void updateTabSelection(int index) {
        int size = menuItems.length;
        for (int i = 0; i < size; i++) {
            // For index 1, item 0 gets false and item 1 gets true.
            menuItems[i].setSelected(i == index);
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *         用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (communityFragment != null) {
            transaction.hide(communityFragment);
        }
        if (myselfFragment != null) {
            transaction.hide(myselfFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The position is read before super restores state, and showFragment then re-applies
        // visibility to the restored fragments that onCreate already picked up; a missing key
        // yields 0.
        currentPosition = savedInstanceState.getInt(KEY_POSITION);
        super.onRestoreInstanceState(savedInstanceState);
        showFragment(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * 实现返回键监听, 第一次按返回键提示再按一次退出客户端, 两秒钟之内如果没有再次按返回键就不退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        // Every key, back or not, returns false without calling super.onKeyDown.
        return false;
    }

    /**
     * The first press arms exit for 2000 ms and the second press within that window finishes. The
     * flag is cleared on the Timer's own thread, which then ends.
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            // Example: a press at 0 ms arms exit, and a second press at 1500 ms finishes; a second
            // press at 2500 ms finds the flag cleared and arms exit again with another toast.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // The scanner itself opens only in onGranted, once the camera grant arrives.
                PermissionUtil.requestPermissions(this, this,
                        new String[]{Manifest.permission.CAMERA});
                break;
            case R.id.tab_community:
                showFragment(0);
                break;
            case R.id.tab_myself:
                showFragment(1);
                break;
            case R.id.ibtn_unlock:
                // 点击一键开门
                if (communityFragment != null) {
                    // Unlocking is delegated to the community fragment; if that fragment has not
                    // been created, the click does nothing.
                    communityFragment.onUnlockClick();
                }
                break;
            default:
                break;
        }
    }

    public int getPosition() {
        return currentPosition;
    }

    /**
     * 更新顶部图标
     *
     * @param status
     *         0 或 255
     */
    public void updateTopIcons(int status) {
        // Any status other than 0 or 255 leaves both icons unchanged.
        if (status == 0) {           // 切换为正常图标
            scanView.setImageResource(R.mipmap.top_saoerweima);
            newMsgIconView.setImageResource(R.mipmap.top_xiaoxi);
        } else if (status == 255) {    // 切换为灰色图标
            scanView.setImageResource(R.mipmap.top_saoerweimahui);
            newMsgIconView.setImageResource(R.mipmap.top_xiaoxihui);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results from the scan request code with RESULT_OK are shown; a cancelled scan is
        // ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            showShortToast(ZBarQRCodeScanHelper.obtainScanResult(resultCode, intent));
        }
    }

    @Override
    public void onGranted(List<String> list) {
        // The check requires the granted list to be exactly CAMERA, so the two-permission request
        // from the rationale dialog (CAMERA plus RECORD_AUDIO, size 2) never opens the scanner.
        if (list != null && list.size() == 1 && Manifest.permission.CAMERA.equals(
                list.get(0))) {
            ZBarQRCodeScanHelper.openQRScanner(this, REQUEST_CODE_SCAN);
        }
    }

    /**
     * These static fields are shared by all instances; initHandler replaces handler on each
     * create, so sendSipStatus and getHandler use the most recently created activity's handler.
     */
    private static boolean isLoggedIn;
    private Core_Service sipService = null;
    private static MainHandler handler;
    private Messenger clientMessenger = null;    // 本地handler接收消息对象
    private Messenger activityMessenger = null;  // 接收一个服务端messager
    private String sipPhone = null;
    /**
     * Per-instance flag that keeps configureVideoParams to a single send.
     */
    private boolean paramsSent = false;

    @Override
    protected void onStart() {
        DebugLog.e(TAG, "==================>onStart");
        Intent intent = new Intent(this, CoreService.class);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onStop.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        DebugLog.e(TAG, "==================>onStop");
        // 移除Sip回调
        try {
            if (sipService != null) {
                // The callback is removed before unbinding so the service stops calling into this
                // activity while it is stopped.
                sipService.unregisterCallback(sipCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(serviceConnection);
        super.onStop();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.e("aa", "==================>onServiceConnected");
            BinderFactoryAIDL binderFactory = BinderFactoryAIDL.Stub.asInterface(service);
            try {
                // The service returns several binders by name: "impl_sip" gives the SIP interface
                // and "impl_activity" the Messenger target used below.
                sipService = Core_Service.Stub.asInterface(binderFactory.queryBinder("impl_sip"));
                sipService.registerCallback(sipCallback);

                // 获取状态栏高度
                int statusBarHeight = ScreenUtil.getStatusHeight(MainActivity.this);
                // A zero height becomes -1 so configureVideoParams returns without setting
                // paramsSent, leaving the parameters unsent on this connection.
                if (statusBarHeight == 0) {
                    statusBarHeight = -1;
                }
                configureVideoParams(statusBarHeight);
                activityMessenger = new Messenger(binderFactory.queryBinder("impl_activity"));
                // 向服务端注册本地Messenger
                Message reg = Message.obtain(null, 2049);
                reg.replyTo = clientMessenger;
                try {
                    activityMessenger.send(reg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Posts the current login state so the handler logs in or out to match it.
                sendSipStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.e("aa", "==================>onServiceDisconnected");
            try {
                sipService.unregisterCallback(sipCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private SipCallback.Stub sipCallback = new SipCallback.Stub() {
        @Override
        public int getLocalPort() throws RemoteException {
            // A fixed local port of 1234 is reported to the service.
            return 1234;
        }

        @Override
        public void onSipEvent(final int event, int extend, String param) throws RemoteException {
        }

        @Override
        public void onSipStatus(final int tag, final String message) throws RemoteException {
            // Status callbacks arrive on a binder thread; runOnUiThread moves handling to the main
            // thread, and only codes 2006, 2007 and 2008 are logged.
            runOnUiThread(() -> {
                switch (tag) {
                    case 2006:
                        Timber.tag(TAG).d("Sip登录成功");
                        break;
                    case 2007:
                        Timber.tag(TAG).e("Sip登录失败");
                        break;
                    case 2008:
                        Timber.tag(TAG).d("Sip退出登录");
                        break;
                    default:
                        break;
                }
            });
        }
    };

    public void initHandler() {
        // MainHandler holds the activity through a WeakReference, so the static handler does not
        // keep an old activity from being collected.
        handler = new MainHandler(this);
        clientMessenger = new Messenger(handler);
    }

    public static void sendSipStatus() {
        // The logged-in state is derived from whether the stored user token is non-empty.
        isLoggedIn = !TextUtils.isEmpty(UserUtil.getUserToken());
        boolean isGuide = (Boolean) SPUtil.get(ContextHolder.getContext(), "is_guide", false);
        // Message.obtain with the handler sets it as the target; what 1 selects the login branch,
        // arg1 is 1 or 0 for login or logout, and of the obj array only index 0, the phone, is
        // read.
        Message msg = Message.obtain(handler, 1);
        msg.arg1 = isLoggedIn ? 1 : 0;
        msg.obj = new Object[] {UserUtil.getUserPhone(), false, isGuide};
        handler.sendMessage(msg);
    }

    public static class MainHandler extends Handler {

        WeakReference<MainActivity> activityRef = null;

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public MainActivity getActivity() {
            return (activityRef == null) ? null : activityRef.get();
        }

        @Override
        public void handleMessage(Message mesg) {
            MainActivity activity = getActivity();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }

            switch (mesg.what) {
                case 1: { // Sip登录或退出登录
                    DebugLog.e(TAG, "-======-====SIP_LOGIN");
                    Object[] objs = (Object[]) mesg.obj;
                    // The phone is prefixed with "00" for login; for example "12345" logs in as
                    // "0012345".
                    if (mesg.arg1 == 1) {
                        activity.sipPhone = (String) objs[0];
                        try {
                            activity.sipService.login("00" + activity.sipPhone, "sip.service.example:8086");
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        try {
                            if (activity.sipService != null) {
                                activity.sipService.logout();
                            }
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                        activity.sipPhone = null;
                    }
                }
                break;

                case 2305: { // 启动服务端传来的界面
                    DebugLog.i(TAG, "MSG_COMMAND_STARTACTIVITY");
                    Bundle bundle = mesg.getData();
                    // The service passes the Intent to launch in the bundle; it is sent through a
                    // PendingIntent, and if that is cancelled it falls back to startActivity.
                    Intent i = bundle.getParcelable("activity_intent");
                    if (i != null) {
                        PendingIntent pi = PendingIntent.getActivity(activity, 0, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pi.send();
                        } catch (PendingIntent.CanceledException e) {
                            Timber.tag(TAG).e(e, "handleMessage: ");
                            activity.startActivity(i);
                        }
                    }
                }
                break;

                case 3: { // 退出Sip登录
                    if (activity.sipService != null) {
                        try {
                            activity.sipService.logout();
                        } catch (RemoteException e) {
                            Timber.tag(TAG).e(e, "handleMessage: ");
                        }
                    }
                }
                break;

                case 2: { // 开门
                    Bundle bundle = mesg.getData();
                    // Tries once more to send the video parameters before opening the door, in
                    // case they were not sent when the service connected.
                    activity.applyStatusBarHeight(); // 给video传递一个statusBar
                    try {
                        activity.sipService.openDoor(bundle.getString("door"),
                                bundle.getString("position"));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    public void sendDoorCommand(String doorId, String pos) {
        // what 2 selects the open-door branch in MainHandler; arg1 is set to 2 but that branch
        // does not read it, and only the "door" and "position" bundle entries are used.
        Message msg = Message.obtain(handler, 2);
        msg.arg1 = 2;
        Bundle data = new Bundle();
        data.putString("door", doorId);
        data.putString("position", pos);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public static MainHandler getHandler() {
        return handler;
    }

    /**
     * 给出视频的一些参数, 统一封装了一下
     */
    private void configureVideoParams(final int statusBarHeight) {
        // Runs at most once per instance, and only once sipService is bound.
        if (paramsSent || sipService == null) {
            return;
        }
        // A negative height returns before paramsSent is set, so a later call can still send.
        if (statusBarHeight < 0) {
            return;
        }
        paramsSent = true;
        // The work is posted to the handler, so it runs on the handler's thread after the current
        // message; the bean is serialized to JSON with Gson for the service.
        handler.post(() -> {
            VideoParamBean videoParamBean = new VideoParamBean();
            videoParamBean.callinActivityClassName = VideoActivity.class.getName();
            videoParamBean.monitorActivityClassName = MonitorActivity.class.getName();
            videoParamBean.statusBarHeight = statusBarHeight;
            // 这里给出参数内容
            videoParamBean.screenWidth = ScreenUtil.getScreenWidth(MainActivity.this);
            videoParamBean.notificationIconIDSuccess = R.mipmap.ic_launcher;
            videoParamBean.notificationIconIDFail = R.mipmap.ic_launcher;
            videoParamBean.notificationTitle = getString(R.string.notification_title);
            videoParamBean.notificationContent = getString(R.string.notification_content);
            try {
                sipService.setVideoParams(new Gson().toJson(videoParamBean));
                // 更新状态
                if (sipService.isLoginPending()) {
                    DebugLog.e(TAG, "修改Sip登录状态为true");
                    sendSipStatus();
                } else if (sipService.isLogoutPending()) {
                    DebugLog.e(TAG, "修改Sip登录状态为false");
                    sendSipStatus();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取状态栏高度并用于配置视频参数
     */
    private void applyStatusBarHeight() {
        configureVideoParams(ScreenUtil.getStatusHeight(MainActivity.this));
    }

    // ---------------------------------动态通信接口实现------------------------------------

    @Override
    public void updateDetail(String dynamicId, String source) {
        // Notifications whose source equals this class's simple name ("MainActivity") are skipped
        // so this screen does not re-apply its own changes; the same check opens each handler
        // below.
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        DynamicHelper.refreshDynamic(this, dynamicId, dynamic -> {
            if (communityFragment != null) {
                communityFragment.replaceDynamic(dynamic);
            }
        });
    }

    @Override
    public void removeDynamic(String dynamicId, int type, String source) {
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        // Only type 1 removals touch the community feed; other types are ignored here.
        if (type == 1) {
            if (communityFragment != null) {
                communityFragment.removeDynamic(dynamicId);
            }
        }
    }

    @Override
    public void updateLikeCount(String dynamicId, int likeCount, String source) {
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        if (communityFragment != null) {
            communityFragment.updateLikeCount(dynamicId, likeCount);
        }

    }

    @Override
    public void addDynamic(String dynamicId, int type, String source) {
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        // The dynamic is fetched for any type, but only type 1 is added to the community feed.
        DynamicHelper.fetchDynamic(this, dynamicId, dynamic -> {
            if (type == 1) {
                if (communityFragment != null) {
                    communityFragment.addDynamic(dynamic);
                }
            }
        });
    }

    @Override
    public void removeComment(String dynamicId, String commentId, int count,
                              String source) {
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        if (communityFragment != null) {
            communityFragment.removeComment(dynamicId, commentId, count);
        }
    }

}
