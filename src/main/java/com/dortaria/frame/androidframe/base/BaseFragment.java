/*
 * Base Fragment that gives subclasses shared UI helpers: toasts, progress and loading dialogs,
 * alert dialogs, Activity launching by class or by action, logging through DebugLog, and scale-in
 * and scale-out animations. Every helper takes its context from getActivity() or getContext(), so
 * the fragment must be attached when they run. The loading dialog and the custom toast are kept in
 * fields and reused across calls. The plain toasts and alert dialogs are built fresh on each call.
 * The click and ViewPager page-change interfaces are implemented with empty callbacks that
 * subclasses override.
 */
package com.dortaria.frame.androidframe.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaria.frame.androidframe.R;
import com.dortaria.frame.androidframe.util.ResourceUtils;
import com.dortaria.frame.androidframe.util.log.DebugLog;

/**
 * Fragment基类.
 */
public class BaseFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    //加载框
    public Dialog loadingDialog;
    //根视图
    public View rootView;

    //进度条
    protected ProgressDialog progressDialog;
    //PopupWindow
    protected PopupWindow popupWindow;

    /**
     * Created on the first showCustomToast call and reused afterwards, so later calls change and
     * re-show this same Toast instead of making new ones.
     */
    private Toast toast;

    /**
     * Upper end of both scale animations: scale-in grows from 0 to this factor and scale-out
     * shrinks from it to 0, so at 1.0 the view ends at its normal size.
     */
    private float scale = 1.0f;  //弹出效果的动画倍数

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Does nothing while progressDialog is null or already visible, so repeated calls never
        // show it twice.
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
        // The message and cancelable flag are applied only when the dialog goes from hidden to
        // shown; a call while it is visible leaves the old text in place.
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
        // getActivity() must be non-null here, because this method has no try block around its
        // use.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (toast == null) {
            // Made by makeText so that setText finds its message view (a custom layout names its
            // own text view android:id/message).
            toast = Toast.makeText(getActivity(), text, duration);
        }
        // Only positive ids replace the view, so passing 0 keeps whatever view the cached toast
        // already has, either from makeText or from an earlier call.
        if (layoutId > 0) {
            toast.setView(inflater.inflate(layoutId, null));
        }
        // Text, gravity and duration are reapplied on every call because the cached toast
        // otherwise keeps the previous call's values; for example, a LENGTH_LONG call followed by
        // a LENGTH_SHORT call shows the second toast short.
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
        // getString needs the fragment attached and makeText needs a non-null activity, so
        // exceptions from a detached fragment are caught and printed instead of reaching the
        // caller.
        try {
            Toast.makeText(getActivity(), getString(msg), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示短时间的Toast
     *
     * @param msg 显示文本
     */
    protected void showShortToastText(String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示长时间的Toast
     *
     * @param msg 显示文本的id
     */
    protected void showLongToast(int msg) {
        try {
            Toast.makeText(getActivity(), getString(msg), Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示长时间的Toast
     *
     * @param msg 显示文本
     */
    protected void showLongToastText(String msg) {
        // Unlike the other simple toast helpers, this one has no try block, so an exception from a
        // detached fragment reaches the caller.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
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
     * 开启新的Activity
     *
     * @param clazz activity的class类型
     */
    protected void openActivity(Class<?> clazz) {
        // Delegates with a null bundle, which leaves the intent without extras.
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
        // Explicit intent built from the host Activity and the target class, so the system starts
        // exactly that component.
        intent.setClass(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The Fragment's own startActivity is used, so the launch goes through the host Activity.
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
        // Implicit intent with only an action: the system picks the handler from intent filters,
        // and startActivity throws ActivityNotFoundException when nothing matches.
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
        // show() builds and displays the dialog in one step; the returned AlertDialog is the
        // handle a caller can later pass to dismissDialog.
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message).show();
    }

    /**
     * 移除对话框
     *
     * @param activity
     * @param dialog
     */
    protected void dismissDialog(Activity activity, AlertDialog dialog) {
        // Dismissal is skipped when the activity is null or finishing, or when there is no dialog.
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
        return new AlertDialog.Builder(getActivity()).setTitle(title)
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
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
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
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message).setIcon(icon)
                .setPositiveButton(positiveButton, positive)
                .setNegativeButton(negativeButton, negative).show();
    }

    /**
     * 自定义View的对话框
     */
    public void showCustomDialog(String msg, String positiveName,
                                 String negativeName, int icon,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener, View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null or empty message is not set, so a dialog given only a custom view shows just that
        // view.
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setIcon(icon);

        builder.setPositiveButton(positiveName, positiveListener).setNegativeButton(
                negativeName, negativeListener).create();

        builder.show();
    }

    private void init() {
    }

    /**
     * Empty so a subclass overrides only the click callback it needs.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * ViewPager page callbacks are empty by default; a subclass that uses this fragment as a pager
     * listener overrides the ones it needs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public Animation createScaleInAnimation(long duration, float centerX,
                                            float centerY, float fromDegrees, float toDegrees) {
        // Pivots at 0.5 of the view's own width and height, so the view grows from its center;
        // with duration 300 it goes from scale 0 to this.scale (1.0) over 300 ms.
        Animation scale = new ScaleAnimation(0.0f, this.scale, 0.0f, this.scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(duration);
        scale.setInterpolator(getActivity(),
                android.R.anim.accelerate_decelerate_interpolator);
        // With fill-after off, the view returns to its untransformed state once the animation
        // ends.
        scale.setFillAfter(false);

        return scale;
    }

    public Animation createScaleOutAnimation(long duration, float centerX,
                                             float centerY, float fromDegrees, float toDegrees) {
        // Mirror of the scale-in animation: it shrinks from this.scale to 0 around the view's
        // center.
        Animation scale = new ScaleAnimation(this.scale, 0f, this.scale, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setInterpolator(getActivity(),
                android.R.anim.accelerate_decelerate_interpolator);
        scale.setDuration(duration);
        scale.setFillAfter(false);

        return scale;
    }

    /**
     * 启动加载框
     *
     * @param message 提示内容
     */
    protected void showLoading(String message) {
        // The Dialog is created once with the loading_dialog style and kept; later calls reuse it
        // and only swap its content view.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
        }
        // A fresh layout is inflated on every call and set as the content, so text and icon from
        // an earlier call never carry over.
        View view = View.inflate(getActivity(), R.layout.layout_loading, null);

        TextView tvLoading = view.findViewById(R.id.tv_loading);
        tvLoading.setText(message);

        loadingDialog.setContentView(view);
        // Touching outside the dialog dismisses it, so it can close before hideLoading is called.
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
            loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
        }
        View view = View.inflate(getActivity(), R.layout.layout_loading, null);

        TextView tvLoading = view.findViewById(R.id.tv_loading);
        tvLoading.setText(message);

        ProgressBar progressBar = view
                .findViewById(R.id.progressbar);

        // Replaces the progress bar's indeterminate drawable with the one that
        // ResourceUtils.getDrawable returns for iconId.
        progressBar.setIndeterminateDrawable(ResourceUtils.getDrawable(getContext(), iconId));

        loadingDialog.setContentView(view);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 启动加载框
     *
     * @param message 提示内容
     */
    protected void showLoadingById(int message) {
        // Resolves the string resource id and shows the result through showLoading.
        showLoading(getString(message));
    }

    /**
     * 启动默认的加载框
     */
    protected void showDefaultLoading() {
        // The default message comes from R.string.loading.
        showLoading(getString(R.string.loading));
    }

    /**
     * 加载框
     *
     * @param iconId 加载框图标
     */
    protected void showLoadingIconById(int iconId) {
        showLoadingWithIcon(getString(R.string.loading), iconId);
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        // Guarded by isShowing, so calling this before any showLoading, or twice in a row, does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
