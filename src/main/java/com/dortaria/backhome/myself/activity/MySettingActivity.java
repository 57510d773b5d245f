/*
 * Settings screen for push notifications, cache size and clearing, password change, feedback, the
 * about page, dialing the service line and logout. onCreate reads the push connection state, binds
 * the views and sends their clicks to onClick, then asks for external-storage write permission.
 * The permission result decides whether the cache size is measured (onGranted) or shown as absent
 * (onDenied). Clearing goes through a confirmation dialog created on first use, whose buttons also
 * report to onClick. The clearing itself deletes the cache directories on an I/O thread and
 * updates the label on the main thread, and its disposable is released in onDestroy.
 */
package com.dortaria.backhome.myself.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.util.GetFileSizeUtil;
import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.PopupWindowHelper;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.OptionView;
import com.dpower.st.owner.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * 我的设置-推送开关 清理缓存 修改密码 投诉/建议 关于我们
 */

public class MySettingActivity extends BaseAppActivity
        implements CompoundButton.OnCheckedChangeListener, PermissionUtil.OnPermissionResultListener {
    private static final String TAG = MySettingActivity.class.getSimpleName();

    private ToggleButton pushSwitch;
    private View clearCacheView;
    private TextView cacheSizeText;

    private OptionView changePasswordOption;
    private OptionView feedbackOption;
    private OptionView aboutUsOption;

    private View serviceLineView;

    private Button logoutButton;

    /**
     * Holds the label from the last measurement, either a formatted size or the not-exist text. It
     * stays null if permission was denied, and clearCache reads it to choose its toast.
     */
    private String cacheSize;
    /**
     * Created on first use and reused for later clicks.
     */
    private Dialog clearCacheDialog;

    /**
     * Holds the clear-cache job so onDestroy can dispose it and stop its callbacks from touching a
     * destroyed activity.
     */
    private Disposable loadDisposable;

    private boolean pushConnected = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews so the switch starts in the current push state.
        pushConnected = JPushInterface.getConnectionState(this);
        LayoutTitleViewHelper.handleSimpleTitleView(this, getResources().getString(R.string.setting));
        initViews();
        setListeners();
        // The cache-size label is filled in only once the result arrives in onGranted or onDenied.
        PermissionUtil.requestPermissions(this, this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override protected void onDestroy() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
        super.onDestroy();
    }

    private void initViews() {
        pushSwitch = findViewById(R.id.toggle_btn_push_switch);
        // Set before setListeners attaches the change listener, so this initial state does not
        // stop or resume push or show a toast.
        pushSwitch.setChecked(pushConnected);

        clearCacheView = findViewById(R.id.rl_clear_cache);
        cacheSizeText = findViewById(R.id.tv_cache_size);

        changePasswordOption = findViewById(R.id.option_change_password);

        feedbackOption = findViewById(R.id.option_feedback);

        aboutUsOption = findViewById(R.id.option_about_us);

        serviceLineView = findViewById(R.id.rl_service_line);
        logoutButton = findViewById(R.id.btn_logout);
    }

    private void setListeners() {
        pushSwitch.setOnCheckedChangeListener(this);
        clearCacheView.setOnClickListener(this);
        changePasswordOption.setOnClickListener(this);
        feedbackOption.setOnClickListener(this);
        aboutUsOption.setOnClickListener(this);
        serviceLineView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_logout:
                // Logout first removes the push alias. It sends message 3 to MainActivity's
                // handler when one exists, wipes the stored user and login flag, and closes every
                // activity before the login screen is started.
                JPushInterface.deleteAlias(this, 0);
                if (MainActivity.getHandler() != null) { MainActivity.getHandler().sendEmptyMessage(3); }
                UserInfoHolder.removeCurrentUser();
                UserUtil.clearAllUserInfo();
                UserUtil.setUserLogin(false);
                activityManager.finishAllActivities();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK together with CLEAR_TASK makes the login screen the root of a fresh
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.option_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.option_change_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.option_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.rl_clear_cache:
                // The label doubles as state. When it shows the not-exist text there is nothing to
                // clear, so a toast replaces the dialog.
                String cache = cacheSizeText.getText().toString();
                if (getString(R.string.setting_cache_not_exist).equals(cache)) {
                    showShortToast(R.string.setting_cache_not_exist);
                    return;
                }

                if (clearCacheDialog == null) {
                    // This activity is passed as the dialog's click listener, so the dialog's
                    // cancel and OK buttons arrive below as tv_cancel and tv_ok.
                    clearCacheDialog = PopupWindowHelper
                            .createDialog(this, getString(R.string.setting_cache_clear_tip),
                                    getString(R.string.setting_do_you_want_to_clear_cache), this);
                }
                clearCacheDialog.show();
                break;
            case R.id.rl_service_line:
                IntentUtil.startDial(this, getString(R.string.setting_service_line_phone_number));
                break;
            case R.id.tv_cancel:
                clearCacheDialog.dismiss();
                break;
            case R.id.tv_ok:
                clearCache();
                break;
            default:
                break;
        }
    }

    /**
     * Adds up four amounts and formats the total: the internal cache dir, the external cache dir
     * (only when external storage is mounted and not removable), the BackHome folder on external
     * storage, and GetFileSizeUtil.getCacheSize. The BackHome folder is created first if it is
     * absent. Any exception is printed and yields an empty string, which onGranted displays as it
     * is.
     */
    private String calculateCacheSize(File cacheDir) {
        GetFileSizeUtil getFileSizeUtil = new GetFileSizeUtil();
        try {
            File backHomeDir = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/BackHome");
            if (!backHomeDir.exists()) { backHomeDir.mkdir(); }
            long cacheSize = getFileSizeUtil.getFileSize(cacheDir);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && !Environment.isExternalStorageRemovable()) {
                File externalCacheDir = ContextHolder.getContext().getExternalCacheDir();
                cacheSize += getFileSizeUtil.getFileSize(externalCacheDir);
            }
            cacheSize += getFileSizeUtil.getFileSize(backHomeDir);
            cacheSize += getFileSizeUtil.getCacheSize(this);
            return getFileSizeUtil.formatFileSize(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Deletes the same locations that calculateCacheSize measures, plus the image loader's disk
     * cache, on an I/O thread, then finishes on the main thread. The confirmation dialog is closed
     * and the loading dialog shown before the work starts.
     */
    private void clearCache() {
        clearCacheDialog.dismiss();
        LoadDialog.show(this);
        loadDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    GetFileSizeUtil getFileSizeUtil = new GetFileSizeUtil();
                    File cacheDir = getCacheDir();
                    File backHomeDir = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/BackHome");
                    if (!backHomeDir.exists()) { backHomeDir.mkdir(); }
                    getFileSizeUtil.deleteFile(cacheDir);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                            && !Environment.isExternalStorageRemovable()) {
                        getFileSizeUtil.deleteFile(ContextHolder.getContext().getExternalCacheDir());
                    }
                    getFileSizeUtil.deleteFile(backHomeDir);
                    ImageLoader.clearDiskCache(MySettingActivity.this);
                    // A single item signals success to the main-thread consumer. Any exception
                    // goes to onError, so the error consumer closes the loading dialog and toasts
                    // the message instead.
                    e.onNext(new Object());
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override public void accept(Object o) throws Exception {
                // The memory cache is cleared here, after observeOn has moved to the main thread,
                // and not inside the background block.
                ImageLoader.clearMemoryCache(MySettingActivity.this);

                // cacheSize is the value set in onGranted and is not updated by clearing. If it
                // already read as the not-exist text the user is told so; otherwise success is
                // shown.
                if (getString(R.string.setting_cache_not_exist).equals(cacheSize)) {
                    showShortToast(R.string.setting_cache_not_exist);
                } else {
                    showShortToast(R.string.setting_clear_cache_success);
                }
                // Setting the label to the not-exist text makes later taps on the row show a toast
                // instead of the dialog.
                cacheSizeText.setText(R.string.setting_cache_not_exist);

                LoadDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                LoadDialog.dismiss();
                showShortToast(throwable.getMessage());
                Timber.tag(TAG).e(throwable);
            }
        });
    }

    /**
     * Fires only for user toggles, since the listener is attached after the initial setChecked.
     * Turning the switch off stops JPush and turning it on resumes it, each with a toast.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            //关闭推送
            JPushInterface.stopPush(this);
            showShortToast(R.string.setting_push_disable);
        } else {
            //重启推送
            JPushInterface.resumePush(this);
            showShortToast(R.string.setting_push_enable);
        }
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        cacheSize = calculateCacheSize(getCacheDir());
        // A formatted total of ".00B" is shown as the not-exist text instead, so tapping the row
        // shows a toast rather than the dialog.
        if (".00B".equals(cacheSize)) {
            cacheSize = getString(R.string.setting_cache_not_exist);
        }
        cacheSizeText.setText(cacheSize);
    }

    /**
     * Without the permission the size is never measured. The label shows the not-exist text and
     * cacheSize stays null.
     */
    @Override public void onDenied(List<String> deniedPermissions) {
        showShortToast(R.string.setting_cache_clear_permission);
        cacheSizeText.setText(R.string.setting_cache_not_exist);
    }

    @Override protected int getLayoutResId() { return R.layout.activity_my_setting; }
}
