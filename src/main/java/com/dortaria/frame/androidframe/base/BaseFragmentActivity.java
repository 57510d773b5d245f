/*
 * Base FragmentActivity that offers the same helper set as BaseFragment, with the Activity itself
 * as context: toasts, progress and loading dialogs, alert dialogs, Activity launching, DebugLog
 * logging and scale animations. Its lifecycle ties each instance to the MyActivityManager
 * singleton: onCreate pushes the Activity onto the manager's stack and onDestroy removes it. That
 * stack is what lets exitApp finish every live subclass instance. On KitKat and later, onCreate
 * also makes the status and navigation bars translucent. The loading dialog and the custom toast
 * are held in fields and reused, while plain toasts and alert dialogs are built per call.
 */
package com.dortaria.frame.androidframe.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaria.frame.androidframe.R;
import com.dortaria.frame.androidframe.util.ResourceUtils;
import com.dortaria.frame.androidframe.util.log.DebugLog;

/**
 * Activity基类.
 */
public class BaseFragmentActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    //FragmentManager，便于指定Fragment
    public FragmentManager fragmentManager;

    //Activity管理器
    private MyActivityManager myActivityManager;
    //加载框
    public Dialog loadingDialog;
    //进度条
    protected ProgressDialog progressDialog;
    //Toast
    private Toast toast;
    //是否活跃
    private boolean isActive = false;
    //弹出效果的动画倍数
    private float scale = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached in onCreate, so subclasses can use fragmentManager once super.onCreate has
        // returned.
        fragmentManager = getSupportFragmentManager();
        // onDestroy and exitApp both use this reference, so both depend on onCreate having run
        // first.
        myActivityManager = MyActivityManager.getInstance();
        // Registration happens before super.onCreate, so the Activity is already on the stack
        // while the framework restores state and while subclass setup runs.
        myActivityManager.pushActivity(this);
        //4.4以上设置透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These flags exist from API 19, and they are added before super.onCreate so they are
            // on the window before a subclass that calls super first sets its content view;
            // translucent bars let the content draw behind the status and navigation bars.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the manager no longer holds this destroyed Activity;
        // if the manager already removed it while finishing it, Stack.remove just returns false.
        myActivityManager.removeActivity(this);
        super.onDestroy();
    }


    /**
     * 显示进度条
     */
    public void showProgress() {
        // Acts only when progressDialog has been assigned and is hidden; nothing in this class
        // assigns it.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 显示进度条，传入文本
     *
     * @param message 显示文本
     */
    public void showProgressWithMessage(String message) {
        // The message and cancelable flag are set only on the hidden-to-shown transition, so a
        // call while the dialog is visible keeps the old text.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /***
     * 显示自定义的Toast，传入文本
     *
     * @param text 显示文本
     */
    public void showCustomToast(String text, int duration, int layoutId) {
        LayoutInflater inflater = getLayoutInflater();
        if (toast == null) {
            // Created once with this Activity as context and reused by every later call; made by
            // makeText so that setText finds its message view (a custom layout names its own
            // text view android:id/message).
            toast = Toast.makeText(this, text, duration);
        }
        // A layout id of 0 or below keeps the toast's current view, which is the makeText default
        // or the layout from an earlier call.
        if (layoutId > 0) {
            toast.setView(inflater.inflate(layoutId, null));
        }
        // Reapplied on each call because the cached toast otherwise keeps the previous call's
        // text, gravity and duration; CENTER with 0,0 offsets places it in the middle of the
        // screen.
        toast.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 显示短时间的Toast
     *
     * @param msg 显示文本的id
     */
    protected void showShortToast(int msg) {
        // Resolves the id with getString, which throws Resources.NotFoundException for an id that
        // is not a string resource.
        Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 显示短时间的Toast
     *
     * @param msg 显示文本
     */
    protected void showShortToastText(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的Toast
     *
     * @param msg 显示文本的id
     */
    protected void showLongToast(int msg) {
        Toast.makeText(this, getString(msg), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * 显示长时间的Toast
     *
     * @param msg 显示文本
     */
    protected void showLongToastText(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 调试信息
     *
     * @param tag 标签
     * @param msg 信息内容
     */
    protected void logDebug(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    /**
     * 错误信息
     *
     * @param tag 标签
     * @param msg 信息内容
     */
    protected void logError(String tag, String msg) {
        DebugLog.e(tag, msg);
    }

    /**
     * Empty listener bodies, so a subclass overrides only the click or page callbacks it needs.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 开启新的Activity
     *
     * @param clazz activity的class类型
     */
    protected void openActivity(Class<?> clazz) {
        openActivityWithExtras(clazz, null);
    }

    /**
     * 开启新的Activity
     *
     * @param clazz  activity的class类型
     * @param bundle 传入参数
     */
    protected void openActivityWithExtras(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        // Explicit intent built from this Activity and the target class, so the system starts
        // exactly that component.
        intent.setClass(this, clazz);
        // A null bundle means no extras; openActivity relies on this by passing null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 启动某个Action
     *
     * @param action action的名称
     */
    protected void openAction(String action) {
        openActionWithExtras(action, null);
    }

    /**
     * 启动某个Action
     *
     * @param action action的名称
     * @param bundle 传入参数
     */
    protected void openActionWithExtras(String action, Bundle bundle) {
        Intent intent = new Intent();
        // Implicit intent: the system picks the handler from intent filters, and startActivity
        // throws ActivityNotFoundException when nothing matches.
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 弹出对话框
     *
     * @param title   标题
     * @param message 内容
     */
    protected AlertDialog showAlert(String title, String message) {
        // show() creates and displays the dialog; the returned AlertDialog is the handle to pass
        // to dismissDialog.
        return new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).show();
    }

    /**
     * 移除对话框
     *
     * @param activity
     * @param dialog
     */
    protected void dismissDialog(Activity activity, AlertDialog dialog) {
        // Skips dismissal when the activity is null or finishing, or when the dialog is null.
        if (activity != null && !activity.isFinishing() && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 弹出对话框
     *
     * @param title    标题
     * @param message  内容
     * @param button   按钮上的文字
     * @param listener 设置监听事件
     */
    protected AlertDialog showConfirmDialog(String title, String message,
                                            String button, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).setPositiveButton(button, listener).show();

    }

    /**
     * 弹出对话框
     *
     * @param title          标题
     * @param message        内容
     * @param positiveButton 确认按钮上的文字
     * @param negativeButton 取消按钮上的文字
     * @param positive       设置确认事件
     * @param negative       设置取消事件
     */
    protected AlertDialog showTwoButtonDialog(String title, String message,
                                              String positiveButton, DialogInterface.OnClickListener positive,
                                              String negativeButton, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveButton, positive)
                .setNegativeButton(negativeButton, negative).show();
    }

    /**
     * 带自定义图标的对话框
     *
     * @param title          标题
     * @param message        内容
     * @param icon           图标资源
     * @param positiveButton 确认按钮上的文字
     * @param positive       设置确认事件
     * @param negativeButton 取消按钮上的文字
     * @param negative       设置取消事件
     */
    protected AlertDialog showIconDialog(String title, String message,
                                         int icon, String positiveButton, DialogInterface.OnClickListener positive,
                                         String negativeButton, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setIcon(icon).setPositiveButton(positiveButton, positive)
                .setNegativeButton(negativeButton, negative).show();
    }

    /**
     * 自定义View的对话框
     */
    public void showCustomDialog(String msg, String positiveName, String negativeName, int icon,
                                 DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                 View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The message is set only when non-empty, so a dialog with just a custom view shows no
        // message text.
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setIcon(icon);

        builder.setPositiveButton(positiveName, positiveListener).setNegativeButton(negativeName, negativeListener).create();

        builder.show();
    }

    /**
     * 启动默认的加载框
     */
    protected void showDefaultLoading() {
        // The default loading text comes from R.string.loading.
        showLoading(getString(R.string.loading));
    }

    /**
     * 加载框
     *
     * @param iconId 加载框图标
     */
    protected void showLoadingById(int iconId) {
        // Unlike BaseFragment's method of the same name, the int here is a drawable id for the
        // icon, and the text is always R.string.loading.
        showLoadingWithIcon(getString(R.string.loading), iconId);
    }

    /**
     * 启动加载框
     *
     * @param message 提示内容
     */
    protected void showLoading(String message) {
        // Created once with the loading_dialog style and kept in loadingDialog; later calls only
        // replace its content view.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
        }
        // A new layout is inflated on each call, so text and icon from an earlier call do not
        // carry over.
        View view = View.inflate(this, R.layout.layout_loading, null);

        TextView tvLoading = view.findViewById(R.id.tv_loading);
        tvLoading.setText(message);

        loadingDialog.setContentView(view);
        // Touching outside dismisses the dialog, so it can close before hideLoading is called.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 启动加载框
     *
     * @param message 提示内容
     */
    protected void showLoadingWithIcon(String message, int iconId) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
        }
        View view = View.inflate(this, R.layout.layout_loading, null);

        TextView tvLoading = view.findViewById(R.id.tv_loading);
        tvLoading.setText(message);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);

        // Swaps the progress bar's indeterminate drawable for the one ResourceUtils.getDrawable
        // returns for iconId.
        progressBar.setIndeterminateDrawable(ResourceUtils.getDrawable(this, iconId));

        loadingDialog.setContentView(view);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }


    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        // Guarded by isShowing, so calling this with no dialog, or with one already hidden, does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public Animation createScaleInAnimation(long duration, float centerX,
                                            float centerY, float fromDegrees, float toDegrees) {
        // Grows from 0 to this.scale around the view's center (pivot 0.5 relative to itself); with
        // duration 250 the view reaches full size after 250 ms with accelerate-decelerate easing.
        Animation scale = new ScaleAnimation(0.0f, this.scale, 0.0f,
                this.scale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setInterpolator(this,
                android.R.anim.accelerate_decelerate_interpolator);
        // With fill-after off, the view returns to its normal transform once the animation ends.
        scale.setFillAfter(false);

        return scale;
    }

    public Animation createScaleOutAnimation(long duration, float centerX,
                                             float centerY, float fromDegrees, float toDegrees) {
        // Reverse of the scale-in animation: it shrinks from this.scale to 0 around the center.
        Animation scale = new ScaleAnimation(this.scale, 0f, this.scale, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setInterpolator(this,
                android.R.anim.accelerate_decelerate_interpolator);
        scale.setDuration(duration);
        scale.setFillAfter(false);

        return scale;
    }



    public void exitApp() {
        // Finishes every Activity on the manager's stack and then ends the process through
        // System.exit(0).
        myActivityManager.exitApp();
    }
}
