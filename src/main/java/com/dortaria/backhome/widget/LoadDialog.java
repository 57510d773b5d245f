/*
 * Shows one shared loading dialog built around a circular progress widget, either spinning or
 * showing a percentage. Every field is static, so at most one dialog is tracked at a time: show
 * and showPercent dismiss the previous dialog, build a new AlertDialog, show it, and then set the
 * inflated content view. updatePercent, updateText and getProgress act on the widget of the most
 * recently built dialog. A statically stored dismiss listener is called when a dialog from show()
 * is dismissed. isTopActivity reports whether this app's process is in the foreground.
 */
package com.dortaria.backhome.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dpower.st.owner.R;

import java.lang.reflect.Field;
import java.util.List;

import timber.log.Timber;

public class LoadDialog {

    private static final String TAG = "LoadDialog";
    private static CirclePB circlePB;
    private static AlertDialog dialog;
    private static View dialogView;
    private static LoadDialogDismissListener dismissListener;

    public static void show(Context context) {
        // Any earlier dialog is dismissed first because the static fields below are overwritten,
        // and the old dialog would otherwise stay on screen with no way to reach it.
        dismiss();
        //判断context是否是activity
        if (context instanceof Activity) {
            // A finishing activity cannot host a new window. Returning here leaves the earlier
            // dialog dismissed and no new one shown.
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // it is first shown. That layout would replace a view set earlier.
        dialog.show();
        dialogView = View.inflate(context, R.layout.loading_dialog, null);
        circlePB = dialogView.findViewById(R.id.circlePB);
        // Rotate mode shows the spinning indicator with no numbers.
        circlePB.changeToRotateProgressAndStart();
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible. A
            // dimAmount of 0 leaves the screen behind undimmed.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            window.setAttributes(params);
        }

        // Only touches outside are ignored here; cancelable is left unchanged, so the back key can
        // still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The listener field is read when the dialog is dismissed, so a listener set after show()
        // still gets called. showPercent attaches no such listener.
        dialog.setOnDismissListener(dismissedDialog -> {
            if (dismissListener != null) {
                Timber.d("onDismiss: 调用接口关闭");
                dismissListener.onDismiss();
            }
            Timber.tag(TAG).d("onDismiss: 调用接口关闭");
        });
    }

    /**
     * This instance method writes a static field, so one listener is shared across all instances
     * and stays until clearDismissListener is called.
     */
    public void setDismissListener(LoadDialogDismissListener listener) {
        dismissListener = listener;
    }

    public void clearDismissListener() {
        dismissListener = null;
    }

    public void setDialogShowing(boolean showing) {
        if (showing) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为false，表示对话框已关闭
                field.set(dialog, false);
                dialog.dismiss();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true，表示对话框正在显示
                field.set(dialog, true);
                dialog.dismiss();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same construction as show(), but the widget is in percent mode. For example, max 200 and
     * current 50 starts the widget at 50 of 200.
     */
    public static void showPercent(Context context, int max, int current) {
        dismiss();
        //判断context是否是activity
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialogView = View.inflate(context, R.layout.loading_dialog, null);
        circlePB = dialogView.findViewById(R.id.circlePB);
        circlePB.changeToPercentProgress();
        circlePB.setProgressMaxValue(max);
        circlePB.setCurrentProgress(current);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            window.setAttributes(params);
        }

        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Changes the existing widget in place without building a new dialog. It does nothing if no
     * dialog was ever built, and it still reaches the last widget after that dialog is dismissed.
     */
    public static void updatePercent(Context context, int max, int current) {
        if (circlePB != null) {
            circlePB.changeToPercentProgress();
            circlePB.setProgressMaxValue(max);
            circlePB.setCurrentProgress(current);
        }
    }

    /**
     * Returns {current, max} from the last widget, for example {50, 200} after showPercent(ctx,
     * 200, 50). Both values are 0 when no widget exists yet.
     */
    public static float[] getProgress() {
        float[] progress = new float[2];
        if (circlePB != null) {
            progress[0] = circlePB.getCurrentProgress();
            progress[1] = circlePB.getProgressMaxValue();
        }
        return progress;
    }

    /**
     * Looks the widget up again from the last inflated view, and sets the text only while a dialog
     * is showing.
     */
    public static void updateText(String content) {
        if (dialogView != null) {
            circlePB = dialogView.findViewById(R.id.circlePB);
        }
        if (isShowing()) {
            circlePB.setTextString(content);
        }
    }

    public static boolean isShowing() {
        // False before any dialog is built and after the current one is dismissed.
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        // Does nothing when no dialog exists or it is already hidden, which is why show and
        // showPercent can call it unconditionally.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 判断本context是否为首页活动
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager activityManager;
        // The application context is used, so any Context, including a non-activity one, can be
        // passed.
        activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        assert activityManager != null;
        List<ActivityManager.RunningAppProcessInfo> runningProcess = activityManager.getRunningAppProcesses();//获取所有运行进程信息
        // With no running processes reported, the method answers false.
        if (runningProcess.size() == 0) {
            Timber.tag(TAG).d("isTopActivity: activity没有显示，不弹出dialog");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcess) {
            Timber.tag(TAG).d("isTopActivity: %s", Integer.toString(appProcess.importance));
            Timber.tag(TAG).d("isTopActivity: %s", appProcess.processName);
            // Returns true only when the foreground process is this app's own (named after its
            // package), so the given context's screen can be in front.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getPackageName())) {
                Timber.tag(TAG).d("isTopActivity: activity有显示，弹出dialog");
                return true;
            }
        }
        // No process matched both conditions, so the app is treated as not in front.
        Timber.tag(TAG).d("isTopActivity: 未知状态");
        return false;
    }

    public interface LoadDialogDismissListener{
        void onDismiss();
    }
}
