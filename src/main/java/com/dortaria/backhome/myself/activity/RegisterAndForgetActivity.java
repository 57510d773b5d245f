/*
 * Shared screen for registering and for resetting a forgotten password, chosen by the int extra
 * "type": 0 means forgot password and any other value means register. The user enters a phone
 * number, requests an SMS code, then submits phone, code and password. Requesting a code validates
 * the phone, sends the request and starts a 60-second countdown on the get-code button. A Handler
 * drives the countdown by reposting a Runnable each second. Submitting validates every field and
 * posts to the register or reset endpoint. A successful reset closes the screen, and registering
 * closes it once a token comes back.
 */
package com.dortaria.backhome.myself.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.exception.ApiAccessException;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.api.result.RegisterResponse;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.MD5Util;
import com.dortaria.backhome.util.MatcherUtil;
import com.dortaria.backhome.util.PatternUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * type 0是忘记密码还是1是注册
 * 注册忘记密码界面
 */
public class RegisterAndForgetActivity extends BaseAppActivity implements TextWatcher {

    private static final String TAG = "RegisterAndForget";

    /**
     * These request kinds are passed to submitForm and differ from the extra's values. onClick
     * maps extra 0 to TYPE_FORGET_PASSWORD and anything else to TYPE_REGISTER.
     */
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_FORGET_PASSWORD = 2;

    private RelativeLayout phoneLayout;
    private EditText phoneEdit;
    private ImageView clearPhoneIcon;

    private EditText codeEdit;
    private RelativeLayout codeLayout;
    private Button getCodeButton;

    private RelativeLayout passwordLayout;
    private EditText passwordEdit;
    private ImageView displayPasswordIcon;

    private Button commitButton;

    private TextView protocolText;

    /**
     * The shake is played on the row of the first field that fails validation.
     */
    private Animation shakeAnimation;
    private Handler handler;

    private boolean passwordVisible = false;

    /**
     * Seconds left on the get-code button. It is reset to 60 when the countdown ends, so the next
     * request starts from the full count.
     */
    private int countdownSeconds = 60;
    /**
     * Each run schedules the next tick one second later, shows the current value with an S suffix,
     * then decrements it. Started at 60, it shows 60S at once, then 59S down to 1S. The following
     * run, about 60 seconds in, sees 0, restores the button's text, background and enabled state,
     * and stops reposting.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds < 1) {
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_default);
                getCodeButton.setText(getResources().getString(R.string.get_code));
                countdownSeconds = 60;
                return;
            }
            handler.postDelayed(countdownRunnable, 1000);
            getCodeButton.setText(TextUtils.concat(String.valueOf(countdownSeconds--), "S"));
        }
    };

    /**
     * Value of the "type" extra, 0 when the extra is absent. It picks the layout, the SMS type and
     * the submit endpoint.
     */
    private int type = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        type = getIntent().getIntExtra("type", 0);
        initViews();
        setListeners();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
    }

    private void initViews() {
        String title;
        phoneLayout = findViewById(R.id.rl_phone);
        phoneEdit = findViewById(R.id.et_phone);
        clearPhoneIcon = findViewById(R.id.iv_clear_phone);

        codeLayout = findViewById(R.id.rl_code);
        codeEdit = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.btn_code);

        passwordLayout = findViewById(R.id.rl_password);
        passwordEdit = findViewById(R.id.et_password);
        displayPasswordIcon = findViewById(R.id.iv_display_password);

        commitButton = findViewById(R.id.btn_commit);
        LinearLayout protocolLayout = findViewById(R.id.ll_protocol);
        protocolText = findViewById(R.id.tv_protocol);

        // Forgot-password mode changes the password hint and button text and hides the protocol
        // row. Register mode keeps the layout defaults.
        if (type == 0) {
            title = getString(R.string.forget_psw);
            passwordEdit.setHint(getResources().getString(R.string.newpsw_hint));
            commitButton.setText(getResources().getString(R.string.complete_btn));
            // INVISIBLE rather than GONE, so the protocol row still takes up its space.
            protocolLayout.setVisibility(View.INVISIBLE);
        } else {
            title = getString(R.string.register);
        }

        LayoutTitleViewHelper.handleSimpleTitleView(this, title);
    }

    private void setListeners() {
        clearPhoneIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        displayPasswordIcon.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        // All three fields are read on every click, whichever view was tapped.
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String code = codeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.btn_code:  //获取验证码
                if (TextUtils.isEmpty(phone)) {
                    showShortToast(R.string.phone_hint);
                    phoneLayout.startAnimation(shakeAnimation);
                    return;
                }
                // The get-code path validates with MatcherUtil.checkPhone, while submit uses
                // PatternUtil.isMobile. A change to the phone rules has to be made in both places.
                if (!MatcherUtil.checkPhone(phone)) {
                    showShortToast(R.string.phone_input_correct);
                    phoneLayout.startAnimation(shakeAnimation);
                    return;
                }
                // The button is disabled and the countdown started right after this call, whether
                // or not sendVerificationCode actually sends a request. The delay of 0 queues the
                // first tick at once, so 60S appears immediately.
                sendVerificationCode(phone);
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.shape_login_btn_focus);
                handler.postDelayed(countdownRunnable, 0);
                break;
            case R.id.btn_commit:  //确认
                if (TextUtils.isEmpty(phone)) {
                    showShortToast(R.string.phone_hint);
                    phoneLayout.startAnimation(shakeAnimation);
                    return;
                }
                if (!PatternUtil.isMobile(phone)) {
                    showShortToast(R.string.phone_input_correct);
                    phoneLayout.startAnimation(shakeAnimation);
                    return;
                }
                // Checks run in field order and stop at the first failure, so only one row shakes
                // per tap.
                if (TextUtils.isEmpty(code)) {
                    showShortToast(R.string.code_hint);
                    codeLayout.startAnimation(shakeAnimation);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showShortToast(R.string.psw_hint);
                    passwordLayout.startAnimation(shakeAnimation);
                    return;
                }

                int pswLength = password.length();
                // Length must be 6 to 20 characters inclusive: 5 is rejected, 6 and 20 pass, and
                // 21 is rejected. The same bounds fill the toast's format arguments.
                if (pswLength < 6 || pswLength > 20) {
                    showShortToast(getString(R.string.psw_length_range, 6, 20));
                    passwordLayout.startAnimation(shakeAnimation);
                    return;
                }
                if (type == 0) {
                    submitForm(phone, password, code, TYPE_FORGET_PASSWORD);
                } else {
                    submitForm(phone, password, code, TYPE_REGISTER);
                }
                break;
            case R.id.iv_clear_phone:  //清空
                phoneEdit.setText("");
                break;
            case R.id.iv_display_password:  //显示或者隐藏密码
                // Switches between the masking transformation and plain display. The flag records
                // the current state so the next tap reverses it.
                if (passwordVisible) {
                    displayPasswordIcon.setBackgroundResource(R.mipmap.login_mima_zhengyan);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    displayPasswordIcon.setBackgroundResource(R.mipmap.login_mima_biyan);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only type 1 (register) and type 0 (forgot password) map to an SMS type. Any other value
     * returns before the loading dialog is shown or the server is called.
     */
    private void sendVerificationCode(String phone) {
        String SMSType = null;
        if (type == TYPE_REGISTER) {
            SMSType = "reg";
        } else if (type == 0) {
            SMSType = "modifyPwd";
        }
        if (SMSType == null) { return; }

        LoadDialog.show(this);
        // The request carries the phone number plus an MD5 digest of the phone joined with a fixed
        // suffix.
        String md5Phone = MD5Util.getMd5String(phone + "YOUR_SMS_SIGN_SALT");
        RetrofitManager.getInstance().get(UserApi.class).sendCaptcha(phone, md5Phone, SMSType)
                .compose(RxUtil.<BaseResponse>compose(this)).map(new Function<BaseResponse, BaseResponse>() {
            @Override public BaseResponse apply(BaseResponse baseResponse) throws Exception {
                // A null body becomes a network-error exception, and an unsuccessful one becomes
                // an ApiAccessException with the server's code and message. Either way the error
                // consumer closes the dialog and toasts the message.
                if (baseResponse == null) {
                    throw new Exception(getString(R.string.common_str_network_error));
                }
                if (!baseResponse.isSuccessful()) {
                    throw new ApiAccessException(baseResponse.code, baseResponse.msg);
                }
                return baseResponse;
            }
        }).subscribe(new Consumer<BaseResponse>() {
            @Override public void accept(BaseResponse baseResponse) throws Exception {
                LoadDialog.dismiss();
                showShortToast(R.string.code_receive_in_sms);
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                LoadDialog.dismiss();
                Timber.tag(TAG).e(throwable);
                showShortToast(throwable.getMessage());
            }
        });
    }

    /**
     * Sends phone, password and code as a three-entry map. The type argument picks the endpoint
     * and the response handling, and any value other than TYPE_REGISTER or TYPE_FORGET_PASSWORD
     * just closes the loading dialog.
     */
    private void submitForm(String phone, String password, String code, final int type) {
        Map<String, String> params = new HashMap<>(3);
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        LoadDialog.show(this);
        switch (type) {
            case TYPE_REGISTER:
                RetrofitManager.getInstance().get(UserApi.class).register(params)
                        .map(new Function<BaseResponse<RegisterResponse.DataBean>, RegisterResponse.DataBean>() {
                            @Override public RegisterResponse.DataBean apply(
                                    BaseResponse<RegisterResponse.DataBean> dataBeanBaseResponse) throws Exception {
                                return ResponseHandler.handleResponse(dataBeanBaseResponse);
                            }
                        }).compose(RxUtil.<RegisterResponse.DataBean>compose(this))
                        .subscribe(new Consumer<RegisterResponse.DataBean>() {
                            @Override public void accept(RegisterResponse.DataBean dataBean) throws Exception {
                                LoadDialog.dismiss();
                                // A non-empty token means registration succeeded: the token goes
                                // to GlobalTokenHolder, the phone is saved and the screen closes.
                                // An empty token shows a register-failed toast and keeps the
                                // screen open.
                                if (dataBean != null) {
                                    if (!TextUtils.isEmpty(dataBean.token)) {
                                        GlobalTokenHolder.setToken(dataBean.token);
                                        UserUtil.saveUserPhone(phone);
                                        finish();
                                    } else {
                                        showShortToast("注册失败，请重试");
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override public void accept(Throwable throwable) throws Exception {
                                Timber.tag(TAG).e(throwable);
                                LoadDialog.dismiss();
                                showShortToast(throwable.getMessage());
                            }
                        });
                break;
            case TYPE_FORGET_PASSWORD:
                RetrofitManager.getInstance().get(UserApi.class).resetPassword(params)
                        .map(new Function<BaseResponse, BaseResponse>() {
                            @Override public BaseResponse apply(BaseResponse baseResponse) throws Exception {
                                return ResponseHandler.handleBaseResponse(baseResponse);
                            }
                        }).compose(RxUtil.<BaseResponse>compose(this)).subscribe(new Consumer<BaseResponse>() {
                    @Override public void accept(BaseResponse baseResponse) throws Exception {
                        LoadDialog.dismiss();
                        // The server's msg text is shown as the result before the screen closes.
                        showShortToast(baseResponse.msg);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        Timber.tag(TAG).e(throwable);
                        LoadDialog.dismiss();
                        showShortToast(throwable.getMessage());
                    }
                });
                break;
            default:
                LoadDialog.dismiss();
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The clear icon is visible only while the phone field has text.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            clearPhoneIcon.setVisibility(View.INVISIBLE);
        } else {
            clearPhoneIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override public void afterTextChanged(Editable s) {

    }


    @Override protected int getLayoutResId() { return R.layout.activity_regist_and_forget; }
}
