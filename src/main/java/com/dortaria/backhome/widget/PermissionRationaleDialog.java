/*
 * Shows a dialog explaining a permission, with a single confirm button. The constructor inflates
 * the layout, fills or hides the message, blocks both back-key and outside-touch cancellation, and
 * sizes the window to 80% of screen width, lifted by 46dp. Clicking confirm dismisses the dialog
 * and then calls the callback. showRationale builds and shows the dialog in one call.
 */
package com.dortaria.backhome.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortaria.backhome.util.DensityUtil;
import com.dpower.st.owner.R;

/**
 * 权限解释窗口
 */
public class PermissionRationaleDialog implements View.OnClickListener {

    private TextView messageView; //消息内容
    private Dialog dialog;
    private OnClickDialogButtonListener callback;

    public PermissionRationaleDialog(Context context, CharSequence message, OnClickDialogButtonListener callback) {
        this.callback = callback;
        dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_rationale, null, false);
        messageView = view.findViewById(R.id.tv_message);
        setMessage(message);
        View confirmBtn = view.findViewById(R.id.btn_i_know);
        confirmBtn.setOnClickListener(this);
        dialog.setContentView(view);
        // With cancel disabled, the confirm button is the only way the user can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // For example, a 1080px-wide screen gives a dialog 864px wide.
            layoutParams.width = (int) (0.8 * screenWidth);
            // A negative y offset moves the window upward by 46dp from its default position.
            layoutParams.y = -DensityUtil.dp2px(context, 46);
            window.setAttributes(layoutParams);
        }
    }

    public PermissionRationaleDialog setMessage(CharSequence message) {
        // A null or empty message hides the text view rather than showing a blank line. The method
        // returns this so calls can be chained.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        return this;
    }

    /**
     * The isShowing checks make dismiss, show and cancel no-ops when the dialog is already in the
     * requested state.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_i_know:
                // The dialog is dismissed before the callback runs, so the callback can go on to
                // request the permission or open another dialog.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按钮点击监听回调接口
     */
    public interface OnClickDialogButtonListener {
        /**
         * 点击“我知道了”按钮后回调
         */
        void onConfirm();
    }

    /**
     * 显示对话框
     */
    public static void showRationale(Context context, CharSequence message, OnClickDialogButtonListener callback) {
        new PermissionRationaleDialog(context, message, callback).show();
    }
}
