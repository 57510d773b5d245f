/*
 * Shows a dialog with four call rows; tapping a row opens a second confirmation dialog, and
 * confirming dials a number. The first three rows take their title and number text from string
 * resources. The last row shows and dials the phone number passed to the constructor. Callers
 * build the dialog once and then use showDialog, dismissDialog or cancelDialog. Each of these
 * checks isShowing first, so repeated calls do nothing.
 */
package com.dortaria.backhome.household.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;

/**
 * 110或119
 */
public class CallPoliceDialog implements View.OnClickListener {

    private Context context;
    private String phoneNumber;
    private Dialog dialog;

    public CallPoliceDialog(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContentView = inflater.inflate(R.layout.dialog_call_police, null, false);
        // All four rows share this object as click listener; onClick tells them apart by view id.
        dialogContentView.findViewById(R.id.rl_call_110).setOnClickListener(this);
        dialogContentView.findViewById(R.id.rl_call_119).setOnClickListener(this);
        dialogContentView.findViewById(R.id.rl_call_120).setOnClickListener(this);
        dialogContentView.findViewById(R.id.rl_call_educational_admin).setOnClickListener(this);
        //显示教育局电话
        TextView tvPhone = dialogContentView.findViewById(R.id.tv_educational_admin_phone);
        // The same number is shown here and later dialled from the last row, so both always match.
        tvPhone.setText(phoneNumber);

        dialog.setContentView(dialogContentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // Without a window the transparent background and the width are skipped, but the content
        // and cancel settings above still apply.
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 70% of the screen width, e.g. a 1080 px wide screen gives 756 px.
        params.width = (int) (0.7d * screenWidth);
        window.setAttributes(params);
    }

    public void dismissDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public void showDialog() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void cancelDialog() {
        if (dialog.isShowing()) dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_call_110: {
                String dialogTitle = context.getString(R.string.dialog_call_police);
                String dialogContent = context.getString(R.string.dialog_call_110);
                // The content string is also what the positive button dials, so this resource text
                // must be a dialable number.
                showCallConfirm(dialogTitle, dialogContent);
                break;
            }
            case R.id.rl_call_119: {
                String dialogTitle = context.getString(R.string.dialog_call_fire);
                String dialogContent = context.getString(R.string.dialog_call_119);
                showCallConfirm(dialogTitle, dialogContent);
                break;
            }
            case R.id.rl_call_120: {
                String dialogTitle = context.getString(R.string.dialog_call_ambulance);
                String dialogContent = context.getString(R.string.dialog_call_120);
                showCallConfirm(dialogTitle, dialogContent);
                break;
            }
            case R.id.rl_call_educational_admin: {
                String dialogTitle = context.getString(R.string.dialog_call_educational_admin);
                // The content shown to the user is the stored number itself.
                String dialogContent = phoneNumber;
                showCallConfirm(dialogTitle, dialogContent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds and shows the confirmation dialog. Both buttons close it and also close the picker;
     * only the positive button goes on to dial the content text.
     */
    private void showCallConfirm(String dialogTitle, final String dialogContent) {
        new CommonConfirmDialog.ConfirmDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setTitle("确认" + dialogTitle)
                .setTitleColor(context.getResources().getColor(R.color.c_333333))
                .setTitleSize(16.0F)
                .setContent(dialogContent)
                .setContentTextSize(14.0F)
                .setContentTextColor(context.getResources().getColor(R.color.c_FF0628))
                .setBackground(context.getResources().getDrawable(R.drawable.bg_white_rounded_corner_dialog))
                .setPositiveText("拨打").setPositiveBackgroundRes(R.color.white)
                .setPositiveTextColor(context.getResources().getColor(R.color.c_FF0628))
                .setPositiveTextSize(14.0F)
                .setNegativeText("取消")
                .setNegativeBackgroundRes(R.color.white)
                .setNegativeTextColor(context.getResources().getColor(R.color.c_666666))
                .setNegativeTextSize(14.0F)
                .setOnButtonClickListener((dialog, which) -> {
                    switch (which) {
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            // Closing the picker too leaves nothing open after the user chooses.
                            dismissDialog();
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            dismissDialog();
                            // Dialling starts only after both dialogs are dismissed.
                            IntentUtil.startDial(context, dialogContent);
                            break;
                    }
                })
                .setWidthRatio(0.7f)
                .build().show();
    }
}
