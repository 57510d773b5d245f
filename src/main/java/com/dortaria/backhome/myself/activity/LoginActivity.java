/*
 * Signs a user in with phone and password, or skips the form when a token is already stored. A
 * successful login stores the token, the verification flag and the phone, and registers the phone
 * as the push alias. Verified users then load their details, while others go straight to identity
 * verification. Login paths end in navigateAfterLogin, which opens the main screen or
 * IdentityAuthActivity and then finishes this activity. The form also toggles password visibility,
 * clears the phone field, opens the register or reset screen, and needs two back presses within
 * two seconds to close.
 */
package com.dortaria.backhome.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.NetworkUtil;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.event.LoginEvent;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.MatcherUtil;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 *  用户登录
 */
public class LoginActivity extends BaseAppActivity implements TextWatcher {
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private RelativeLayout passwordLayout;
    private EditText passwordInput;
    private ImageView displayPasswordToggle;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;

    /**
     * Set to true only after fetchUserInfo stores the details; notifyMainHandler sends it as arg1.
     */
    private boolean userInfoLoaded;
    private boolean passwordVisible = false; //记录密码是否可见
    /**
     * True during the two seconds after a first back press. The Timer thread writes it and the
     * main thread reads it, hence volatile.
     */
    private volatile boolean exitPending; //防止乱退出

    private static final String logTag = "LoginActivity";
    /**
     * The sequence number passed to JPushInterface.setAlias.
     */
    private static final int aliasSequence = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored token means an earlier login, so the saved verification flag picks the next
        // screen. In this branch the form views are never looked up.
        if (!TextUtils.isEmpty(UserUtil.getUserToken())) {
            navigateAfterLogin(UserUtil.isUserChecked());
        } else {
            initViews();
            bindListeners();
        }
    }

    private void initViews() {
        phoneLayout = findViewById(R.id.rl_phone);
        phoneInput = findViewById(R.id.et_phone);
        clearPhoneButton = findViewById(R.id.iv_clear_phone);

        passwordLayout = findViewById(R.id.rl_password);
        passwordInput = findViewById(R.id.et_password);
        displayPasswordToggle = findViewById(R.id.iv_display_password);

        loginButton = findViewById(R.id.btn_login);

        registerView = findViewById(R.id.tv_register);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
    }

    private void bindListeners() {
        phoneInput.addTextChangedListener(this);
        clearPhoneButton.setOnClickListener(this);
        displayPasswordToggle.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * compose is applied before map. Inside map, a null user becomes an exception with a message,
     * so the error handler shows it as a toast.
     */
    private void fetchUserInfo() {
        RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(LoginActivity.this))
                .map(baseResponse -> {
                    UserInfo userInfo = ResponseHandler.handleResponse(baseResponse);
                    if (userInfo == null) throw new Exception("未能获取到用户信息");
                    return userInfo;
                })
                .subscribe(response -> {
                    disLoadDialog();
                    UserUtil.saveUserInfoJSON(response);
                    UserInfoHolder.setCurrentUser(response);
                    UserUtil.saveUserInfoLastUpdateTimestamp(System.currentTimeMillis());
                    EventBus.getDefault().postSticky(new LoginEvent(response));
                    userInfoLoaded = true;
                    // This is reached only from loginWithCredentials when isCheck was true and
                    // that flag was saved, so it normally opens the main screen.
                    navigateAfterLogin(UserUtil.isUserChecked());
                }, e -> {
                    userInfoLoaded = false;
                    Timber.tag(logTag).e(e);
                    disLoadDialog();
                    showShortToast(e.getMessage());
                });
    }

    /**
     * Sends what=1 to MainActivity's handler. arg1 is 1 when details loaded and 0 otherwise, and
     * obj is an array of the phone, false, and the guide flag. getHandler must return a handler,
     * or sendMessage fails.
     */
    public void notifyMainHandler() {
        MainActivity.MainHandler mHandler = MainActivity.getHandler();

        // Read from preferences under "is_guide", defaulting to false when the key is unset.
        boolean isGuide = (boolean) SPUtil.get(this, "is_guide", false);
        Message message = Message.obtain(mHandler, 1);
        message.arg1 = userInfoLoaded ? 1 : 0;
        Object[] objs = new Object[3];
        objs[0] = UserUtil.getUserPhone();
        objs[1] = false;
        objs[2] = isGuide; // 是否存在引导
        message.obj = objs;
        mHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        // The base class handles shared clicks first; ids not listed below are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_phone:
                phoneInput.setText("");
                break;

            case R.id.iv_display_password:
                // The flag records the current state. Visible switches to masking with the
                // open-eye icon, and hidden switches to plain text with the closed-eye icon.
                if (passwordVisible) {
                    displayPasswordToggle.setBackgroundResource(R.mipmap.login_mima_zhengyan);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    displayPasswordToggle.setBackgroundResource(R.mipmap.login_mima_biyan);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;

            case R.id.btn_login:
                // Checked before the fields are read, so a tap while offline gives only the
                // network toast.
                if (!NetworkUtil.isConnectInternet(LoginActivity.this)) {
                    showShortToast(R.string.disconnected_from_the_network);
                    return;
                }
                final String account = phoneInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // One shake animation is loaded for each tap and played on the row that failed.
                Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake_animation);
                if (TextUtils.isEmpty(account)) {
                    showShortToast(R.string.phone_cannot_be_null);
                    phoneLayout.startAnimation(animation);
                    return;
                }

                // The phone format rule lives in MatcherUtil.checkPhone.
                if (!MatcherUtil.checkPhone(account)) {
                    showShortToast(R.string.phone_input_correct);
                    phoneLayout.startAnimation(animation);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showShortToast(R.string.psw_cannot_be_null);
                    passwordLayout.startAnimation(animation);
                    return;
                }

                loginWithCredentials(account, password);
                break;

            case R.id.tv_forget_password:
                Intent forgetIntent = new Intent(this, RegisterAndForgetActivity.class);
                // RegisterAndForgetActivity serves both flows: reset sends type 0 and register
                // sends type 1.
                forgetIntent.putExtra("type", 0);
                startActivity(forgetIntent);
                break;

            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterAndForgetActivity.class);
                registerIntent.putExtra("type", 1);
                startActivity(registerIntent);
                break;
        }
    }

    private void loginWithCredentials(String account, String password) {
        // A null result only closes the dialog and leaves the form as it is.
        showLoadingDialog("登录中", R.drawable.progressbar);

        RetrofitManager.getInstance().get(UserApi.class)
                .login(account, password)
                .map((response) -> ResponseHandler.handleResponse(response))
                .compose(RxUtil.compose(this))
                .subscribe(data -> {
                    disLoadDialog();
                    if (data != null) {
                        GlobalTokenHolder.setToken(data.token);
                        UserUtil.saveUserChecked(data.isCheck);
                        // The phone is read again from the field when the response arrives,
                        // instead of using the account argument.
                        UserUtil.saveUserPhone(phoneInput.getText().toString());
                        UserUtil.setUserLogin(true);

                        // 设置极光推送别名
                        JPushInterface.setAlias(this, aliasSequence, phoneInput.getText().toString());

                        // Verified users fetch their details before entering. Others go to
                        // identity verification, which loads details itself after a verified
                        // submit.
                        if (data.isCheck) {
                            fetchUserInfo();
                        } else {
                            navigateAfterLogin(false);
                        }
                    }
                }, e -> {
                    Timber.tag(logTag).e(e);
                    disLoadDialog();
                    showShortToast(e.getMessage());
                });
    }

    /**
     * finish takes login off the back stack, and the zoom transition is applied after it.
     */
    private void navigateAfterLogin(boolean userChecked) {
        /*
        账号未验证，进入身份证验证页面；否则直接进入首页
         */
        if (userChecked) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, IdentityAuthActivity.class));
        }

        finish();
        overridePendingTransition(R.anim.yin_zoom_in, R.anim.yin_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the phone saved by an earlier login, including on return from the register or
        // reset screens.
        final String userPhone = UserUtil.getUserPhone();
        if (!TextUtils.isEmpty(userPhone)) {
            phoneInput.setText(userPhone);
        }
    }

    /**
     * Back presses go to confirmExit. super is not called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return false;
    }

    /**
     * The first press sets the flag and schedules its reset, and a second press inside 2000 ms
     * finishes the activity.
     */
    private void confirmExit() {
        if (!exitPending) {
            exitPending = true;
            showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
            // A new Timer is made for each first press. Its task clears the flag on the timer's
            // thread after 2000 ms, then ends that thread.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            };
            timer.schedule(task, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE keeps the button's space, so the phone field does not shift
        // as text comes and goes.
        if (TextUtils.isEmpty(s)) {
            clearPhoneButton.setVisibility(View.INVISIBLE);
        } else {
            clearPhoneButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
