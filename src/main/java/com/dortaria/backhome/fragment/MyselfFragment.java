/*
 * Shows the signed-in user's profile tab and keeps it in step with the server. Once the view
 * exists it finds the views, wires their clicks and fetches the user detail. Each successful fetch
 * stores the user in a field, saves the avatar and a timestamp through UserUtil, and redraws the
 * name, gender icon and signature. A fetch starts again on a sticky UserInfoChangedEvent, received
 * only between onStart and onStop. It also starts when the fragment is shown again and the saved
 * timestamp is over a minute old. The status bar is recoloured only while MainActivity reports
 * position 1.
 */
package com.dortaria.backhome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.activity.PersonalDynamicActivity;
import com.dortaria.backhome.myself.activity.MoreServicesActivity;
import com.dortaria.backhome.myself.activity.MySettingActivity;
import com.dortaria.backhome.myself.activity.UserDetailActivity;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.event.UserInfoChangedEvent;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.OptionView;
import com.dortaria.frame.androidframe.ui.sysbar.SystemBarTintUtil;
import com.dpower.st.owner.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 我的
 */
public class MyselfFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for the Timber error log written when a fetch fails.
     */
    private static final String TAG = "MyselfFragment";

    private UserInfo userInfo;
    /**
     * Read by onResume and onHiddenChanged for the host's current position.
     */
    private MainActivity mainActivity;

    private LinearLayout infoLayout;
    private ImageView headImage;
    private TextView nameText;
    private TextView signText;
    private OptionView settingOption;
    private OptionView dynamicOption;
    private OptionView moreServicesOption;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is a MainActivity.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myself_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews assigns the view fields, bindClickListeners uses them, and
        // fetchUserInfo's result fills them, so a different order reaches null fields.
        initViews();
        bindClickListeners();
        fetchUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky event posted earlier is delivered as soon as register runs, so a fetch can
        // start here as well as in onViewCreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so no events reach a stopped fragment.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The field starts from the cached value and is set again by each successful fetch. Until
        // then it stays null when nothing is cached, and onClick ignores taps on the profile and
        // dynamic entries.
        if (UserUtil.getUserInfo() != null) {
            userInfo = UserUtil.getUserInfo();
        }

        // getView() already returns the inflated layout here because this runs from onViewCreated.
        View root = getView();
        if (null == root) return;
        View titleView = root.findViewById(android.support.v4.R.id.title);
        TextView titleText = root.findViewById(R.id.tv_title);
        infoLayout = root.findViewById(R.id.ll_my_info);
        headImage = root.findViewById(R.id.iv_head);
        nameText = root.findViewById(R.id.tv_name);
        signText = root.findViewById(R.id.tv_sign);
        settingOption = root.findViewById(R.id.option_setting);
        dynamicOption = root.findViewById(R.id.option_dynamic);
        moreServicesOption = root.findViewById(R.id.option_more_services);


        // The title bar uses the same colour resource that onResume and onHiddenChanged apply to
        // the status bar.
        titleView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.c_FF0628));

        titleText.setText(R.string.main_bottom_tab_myself);
        titleText.setTextColor(Color.WHITE);
    }

    private void bindClickListeners() {
        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        signText.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        settingOption.setOnClickListener(this);
        dynamicOption.setOnClickListener(this);
        moreServicesOption.setOnClickListener(this);
    }

    private void showUserInfo(UserInfo userInfo) {
        // An empty avatar leaves whatever image headImage already shows.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            ImageLoader.loadImageCircle(headImage, userInfo.avatar);
        }
        // Verified users get no suffix; others get one appended, so the nickname "Ann" becomes
        // "Ann[未认证]".
        String checked = UserUtil.isUserChecked() ? "" : "[未认证]";
        nameText.setText(TextUtils.concat(userInfo.nickname, checked));

        // setCompoundDrawables draws a drawable at its own bounds, so each icon is given a 16 dp
        // square before it is attached.
        int size = DensityUtil.dp2px(getActivity(), 16);
        Drawable genderDrawable = null;
        if (TextUtils.equals(userInfo.gender, "1")) {
            //男
            genderDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.xingbie_boy);
            if (genderDrawable != null) {
                genderDrawable.setBounds(0, 0, size, size);
            }
        } else if (TextUtils.equals(userInfo.gender, "2")) {
            //女
            genderDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.xingbie_girl);
            if (genderDrawable != null) {
                genderDrawable.setBounds(0, 0, size, size);
            }
        }
        // Only "1" and "2" pick an icon. Any other gender clears the one already on nameText.
        nameText.setCompoundDrawables(null, null, genderDrawable, null);
        // A null or empty signature shows the placeholder text instead.
        String signature = TextUtils.isEmpty(userInfo.signature) ? "未填写" : userInfo.signature;
        signText.setText(signature);
    }


    @Override
    public void onClick(View v) {
        // The four profile views share one branch and open the detail screen only once a user is
        // known.
        switch (v.getId()) {
            case R.id.iv_head:
            case R.id.tv_sign:
            case R.id.tv_name:
            case R.id.ll_my_info:
                if(userInfo!=null){
                    startActivity(new Intent(getActivity(), UserDetailActivity.class));
                }
                break;
            case R.id.option_setting:
                startActivity(new Intent(getActivity(), MySettingActivity.class));
                break;
            case R.id.option_more_services:
                startActivity(new Intent(getActivity(), MoreServicesActivity.class));
                break;
            case R.id.option_dynamic:
                if (userInfo != null) {
                    // The numeric user id is passed as a string, together with the fixed value 1.
                    PersonalDynamicActivity.start(getContext(), String.valueOf(userInfo.user_id), 1);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding and showing a fragment does not call onResume, so onHiddenChanged repeats this
        // status bar setup.
        if (mainActivity.getPosition() == 1) {
            SystemBarTintUtil.setStatusBarColor(mainActivity,R.color.c_FF0628,true);
            SystemBarTintUtil.setStatusBarDarkFont(mainActivity,false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mainActivity.getPosition() == 1) {
                SystemBarTintUtil.setStatusBarColor(mainActivity,R.color.c_FF0628,true);
                SystemBarTintUtil.setStatusBarDarkFont(mainActivity,false);

            }
            // refresh when the cached user info is older than one minute
            long timeStamp = UserUtil.getUserInfoLastUpdateTimestamp();
            // If the saved timestamp is 90,000 ms old, that exceeds 60,000 ms and a fetch starts;
            // if it is 30,000 ms old, nothing is fetched.
            if (System.currentTimeMillis() - timeStamp > DateUtils.MINUTE_IN_MILLIS) {
                fetchUserInfo();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void fetchUserInfo() {
        // The loading dialog is shown before the request and dismissed in both the success and
        // error callbacks.
        LoadDialog.show(getActivity());
        RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(userInfo -> {
                    LoadDialog.dismiss();
                    // Setting the field here lets onClick open the profile and dynamic screens.
                    this.userInfo = userInfo;
                    // A null avatar is stored as an empty string.
                    UserUtil.saveUserAvatar(userInfo.avatar == null ? "" : userInfo.avatar);
                    showUserInfo(userInfo);
                    // The timestamp is saved only on success, so after a failed fetch the next
                    // time the fragment is shown, the fetch runs again.
                    UserUtil.saveUserInfoLastUpdateTimestamp(System.currentTimeMillis());
                }, throwable -> {
                    // On failure the previous user and views stay as they were; the error is
                    // logged and its message shown as a toast.
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Runs on the main thread; the event's contents are ignored and the user is always fetched
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserInfoChangedEvent(UserInfoChangedEvent event) {
        fetchUserInfo();
    }
}
