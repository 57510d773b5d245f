/*
 * Shows the result of granting a user access in a dialog with a result icon, a title and text,
 * sized to three quarters of the screen width. Callers build it, may chain withCancelable and
 * withTenantId, and then call showDialog. A button click dismisses the dialog and passes the
 * stored tenant id to the listener. Every close, by button or not, also reaches onDismiss, which
 * reads the closedByButton flag set in onClick to tell the listener whether the user closed it
 * without choosing.
 */
package com.dortaria.backhome.household.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dpower.st.owner.R;

/**
 * 添加授权用户的结果弹框。type 1 为临时授权(带"立即开锁"按钮)，type 2 为长期授权
 */
public class GrantUserResultDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public static final int TYPE_TEMPORARY = 1;
    public static final int TYPE_PERMANENT = 2;

    private final Dialog dialog;
    private final OnClickDialogButtonListener listener;
    /**
     * Handed back unchanged in both button callbacks; it stays null unless withTenantId is called.
     */
    private String tenantId;
    // true 时弹框由按钮关闭，否则由用户(关闭图标、返回键)关闭
    private boolean closedByButton;

    public GrantUserResultDialog(Context context, int type, boolean success, String title, String content,
                                 OnClickDialogButtonListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_grant_user_result, null, false);
        ((ImageView) contentView.findViewById(R.id.iv_result)).setImageResource(success
                ? R.mipmap.icon_grant_success : R.mipmap.icon_grant_fail);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.tv_content)).setText(content);
        View unlockButton = contentView.findViewById(R.id.btn_unlock);
        // The unlock button shows only for a successful temporary grant; a failure or a permanent
        // grant leaves just the dismiss button and the close icon.
        unlockButton.setVisibility(type == TYPE_TEMPORARY && success ? View.VISIBLE : View.GONE);
        unlockButton.setOnClickListener(this);
        contentView.findViewById(R.id.btn_dismiss).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        // With no window, the transparent background and the width are skipped, and the dialog
        // keeps its default look.
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a screen 1080 pixels wide gives a dialog 810 pixels wide.
        params.width = (int) (0.75d * context.getResources().getDisplayMetrics().widthPixels);
        window.setAttributes(params);
    }

    public GrantUserResultDialog withCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // Turning cancelable off also stops an outside tap from closing the dialog, so only the
        // buttons and the close icon can close it.
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public GrantUserResultDialog withTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public void showDialog() {
        // Calling this again while the dialog is on screen does nothing.
        if (!dialog.isShowing()) dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unlock:
                // Set before dismissing, so that onDismiss reports this close as made by a button
                // and not by the user.
                closedByButton = true;
                dialog.dismiss();
                if (listener != null) listener.onUnlockClick(tenantId);
                break;
            case R.id.btn_dismiss:
                closedByButton = true;
                dialog.dismiss();
                if (listener != null) listener.onDismissClick(tenantId);
                break;
            case R.id.iv_close:
                // The close icon leaves closedByButton false, so the close counts as made by the
                // user, like the back key or an outside tap.
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every kind of close, including the two button paths, so the listener gets
        // onDialogClosed as well as either button callback.
        if (listener != null) listener.onDialogClosed(!closedByButton);
    }

    public interface OnClickDialogButtonListener {

        void onUnlockClick(String tenantId);

        void onDismissClick(String tenantId);

        /**
         * @param closedByUser true 表示用户未点按钮而直接关闭了弹框
         */
        void onDialogClosed(boolean closedByUser);
    }
}
