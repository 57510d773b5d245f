/*
 * Changes the logged-in user's password. Two toggles switch each field between masked and plain
 * text, each tracked by its own flag. Submit requires both fields to be filled and the new
 * password to be 6 to 20 characters, then sends old and new passwords with the current token. On
 * success it clears stored user info and restarts at login in a fresh task; on failure it stays
 * and shows the error.
 */
package com.dortaria.backhome.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseAppActivity {
    private EditText oldPasswordInput; // 原密码
    private EditText newPasswordInput; // 新密码
    private ImageView oldPasswordToggle; // 原密码显示开关
    private ImageView newPasswordToggle; // 新密码显示开关
    private Button submitButton; // 设置新密码

    /**
     * Both start false, so the first tap on a toggle shows that field's text.
     */
    private boolean oldPasswordVisible; //记录原密码是否可见
    private boolean newPasswordVisible; //记录新密码是否可见

    private static final String logTag = "ModifyPasswordActivity";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();

    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.setting_change_password));

        oldPasswordInput = findViewById(R.id.et_old_password);
        oldPasswordToggle = findViewById(R.id.iv_old_display);
        newPasswordInput = findViewById(R.id.et_new_password);
        newPasswordToggle = findViewById(R.id.iv_new_display);
        submitButton = findViewById(R.id.btn_submit);
    }

    private void bindListeners() {
        oldPasswordToggle.setOnClickListener(this);
        newPasswordToggle.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles shared clicks first, such as the title bar set up by
        // LayoutTitleViewHelper.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_new_display:
                // Visible switches back to masking with the view icon, and hidden switches to
                // plain text with the hide icon.
                if (newPasswordVisible) {
                    newPasswordToggle.setBackgroundResource(R.mipmap.chakanmima);
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordVisible = false;
                } else {
                    newPasswordToggle.setBackgroundResource(R.mipmap.yincangmima);
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordVisible = true;
                }
                break;

            case R.id.iv_old_display:
                if (oldPasswordVisible) {
                    oldPasswordToggle.setBackgroundResource(R.mipmap.chakanmima);
                    oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPasswordVisible = false;
                } else {
                    oldPasswordToggle.setBackgroundResource(R.mipmap.yincangmima);
                    oldPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPasswordVisible = true;
                }
                break;

            case R.id.btn_submit:
                final String oldPwd = oldPasswordInput.getText().toString();
                final String newPwd = newPasswordInput.getText().toString();

                // Checks run in order: old filled, new filled, then new length. The first failure
                // toasts and returns, and the old password's length is not checked.
                if (TextUtils.isEmpty(oldPwd)) {
                    showShortToast(R.string.password_old_empty_error);
                    return;
                }

                if (TextUtils.isEmpty(newPwd)) {
                    showShortToast(R.string.password_new_empty_error);
                    return;
                }

                // length counts UTF-16 chars, so 5 fails, 6 and 20 pass, and 21 fails.
                if (newPwd.length() < 6 || newPwd.length() > 20) {
                    // The same bounds fill the message's format arguments.
                    showShortToast(getString(R.string.password_length_range, 6, 20));
                    return;
                }

                submitPasswordChange(oldPwd, newPwd);
                break;
        }
    }

    private void submitPasswordChange(String oldPwd, String newPwd) {
        // Capacity 2 fits the two keys: the old password goes under "oldPassword" and the new one
        // under "password".
        Map<String, Object> params = new HashMap<>(2);
        params.put("oldPassword", oldPwd);
        params.put("password", newPwd);

        LoadDialog.show(this);

        // An exception thrown by handleBaseResponse in map goes to the error handler, which leaves
        // the user on this screen.
        RetrofitManager.getInstance().get(UserApi.class)
                .changePassword(GlobalTokenHolder.getToken(), params)
                .map((response) -> ResponseHandler.handleBaseResponse(response))
                .compose(RxUtil.<BaseResponse>compose(this))
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    showShortToast("修改成功");
                    // Stored user info is cleared before login opens.
                    UserUtil.clearAllUserInfo();
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from
                    // login cannot return to the screens behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }, e -> {
                    Timber.tag(logTag).e(e);
                    LoadDialog.dismiss();
                    showShortToast(e.getMessage());
                });
    }
}
