/*
 * Offers save and recognize actions for a QR image in a dialog sized to 65% of screen width. Its
 * views exist only after onCreate, which runs on the first show. Each click calls the matching
 * listener method and then dismisses the dialog. The recognize option starts hidden and is toggled
 * with setRecognizeVisible.
 */
package com.dortaria.backhome.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortaria.backhome.util.ScreenUtil;
import com.dpower.st.owner.R;

/**
 * 用于提供保存二维码图片和识别二维码的功能
 */
public class QRImageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDialogClickListener listener;
    private View recognizeView;

    public QRImageDialog(@NonNull Context context, @NonNull OnDialogClickListener listener) {
        super(context, R.style.commentDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_image);
        // 设置窗口
        setupWindow();
        bindViews();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();

            // 设置dialog宽度
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.65);

            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        TextView saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        recognizeView = findViewById(R.id.tv_recognize);
        // Recognize stays hidden until setRecognizeVisible(true) is called.
        recognizeView.setVisibility(View.GONE);
        recognizeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before dismiss, while the dialog is still showing.
        switch (v.getId()) {
            case R.id.tv_recognize:
                if (listener != null) {
                    listener.onRecognize();
                }
                dismiss();
                break;
            case R.id.tv_save:
                if (listener != null) {
                    listener.onSave();
                }
                dismiss();
                break;
        }
    }

    public interface OnDialogClickListener {
        /**
         * 二维码识别的接口
         */
        void onRecognize();

        /**
         * 二维码保存的接口
         */
        void onSave();
    }

    /**
     * 是否显示识别
     *
     * @param visible 是否可见
     */
    public void setRecognizeVisible(boolean visible) {
        // Before onCreate has run, recognizeView is null and the call is ignored, so it only has
        // an effect once the dialog has been shown.
        if (recognizeView != null) recognizeView.setVisibility(visible? View.VISIBLE : View.GONE);
    }
}
