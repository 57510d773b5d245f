/*
 * Shows another user's profile. onCreate checks the intent's extras, loadUserInfo requests the
 * user by id with the current token, and bindUserInfo fills the views when the answer arrives on
 * the main thread. Clicking the dynamics row opens that user's feed with the same user id and
 * dynamic type.
 */
package com.dortaria.backhome.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * 用户的个人资料, 可进入其动态列表
 */
public class PersonalInformationActivity extends BaseAppActivity {
    private static final String TAG = "PersonalInformation";
    private String userId;
    private int dynamicType;

    /**
     * Both extras are required: onCreate throws when userId is empty or when the type is neither
     * school nor household.
     */
    public static void start(Context context, String userId, int dynamicType) {
        Intent intent = new Intent(context, PersonalInformationActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are checked before super.onCreate, so a bad intent fails before the base
        // class builds anything.
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            throw new NullPointerException("user cannot be null or empty");
        }
        // The default -1 is neither type, so a missing extra also throws.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.community_personal_information));
        findViewById(R.id.ll_dynamic).setOnClickListener(this);
        loadUserInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_information;
    }

    private void loadUserInfo() {
        LoadDialog.show(this);
        // The response is unwrapped by ResponseHandler before the threads are switched, and RxUtil
        // ends the request when this activity is destroyed.
        RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetailById(userId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(userInfo -> {
                    LoadDialog.dismiss();
                    bindUserInfo(userInfo);
                }, throwable -> {
                    // On any failure the dialog is closed and the exception's message is shown as
                    // a toast.
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    private void bindUserInfo(UserInfo userInfo) {
        ImageLoader.loadImageCircle(findViewById(R.id.iv_head), userInfo.avatar);
        // The nickname is shown first; an empty nickname falls back to the real name.
        setText(R.id.tv_name, TextUtils.isEmpty(userInfo.nickname) ? userInfo.name : userInfo.nickname);
        // Gender "1" shows 男, any other non-empty value shows 女, and an empty value shows nothing;
        // for example, both "2" and "0" show 女.
        setText(R.id.tv_gender, TextUtils.isEmpty(userInfo.gender) ? "" : ("1".equals(userInfo.gender) ? "男" : "女"));
        setText(R.id.tv_community, userInfo.community_name);
        setText(R.id.tv_sign, userInfo.signature);
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dynamic) {
            PersonalDynamicActivity.start(this, userId, dynamicType);
        } else {
            // Clicks on other views go to the base class.
            super.onClick(v);
        }
    }
}
