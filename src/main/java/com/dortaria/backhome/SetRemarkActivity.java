/*
 * Shows one text field for editing a single value and hands the result back to the screen that
 * opened it. Callers use either startForResult overload, which packs the title, initial text,
 * hint, save-button text, optional digits-only flag and an optional validator into intent extras.
 * onCreate reads them back, and the save button on the title bar then checks the input. Empty
 * input shows the hint as a toast, and a non-empty message from the validator also blocks saving.
 * Any other input is returned under EXTRA_CONTENT with RESULT_OK and the screen closes.
 */
package com.dortaria.backhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dpower.st.owner.R;

import java.io.Serializable;

/**
 * 设置备注名页面
 */

public class SetRemarkActivity extends BaseAppActivity {
    /**
     * Callers should read the result text under this key; the result intent below writes it too.
     */
    public static final String EXTRA_CONTENT = "content";

    private String content;
    private boolean onlyDigital;//是否只允许输入数字

    private OnClickFinishListener finishListener;
    private String title;
    private String hint;
    private String finishText;
    private View clearView;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "only_digital" extra reads as false, so the field accepts plain text unless a
        // caller asks for digits.
        onlyDigital = getIntent().getBooleanExtra("only_digital", false);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        title = getIntent().getStringExtra("title");
        hint = getIntent().getStringExtra("hint");
        finishText = getIntent().getStringExtra("finish_text");
        // Stays null when no listener was passed, which skips the validation step on save.
        finishListener = (OnClickFinishListener) getIntent().getSerializableExtra("listener");

        // A null or empty title falls back to the default remark title, so the title bar and the
        // hint fallback below always have text.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.set_remark_title);
        }
        super.onCreate(savedInstanceState);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, title, getString(R.string.common_str_save), new LayoutTitleViewHelper.SimpleCallbackAdapter() {
            @Override
            public void onClickRightView(View rightView) {
                // Reads the current text untrimmed; isEmpty rejects only a zero-length string, so
                // input of only spaces goes on to the validator.
                content = inputView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showShortToast(hint);
                    inputView.requestFocus();
                } else {
                    if (finishListener != null) {
                        String error = finishListener.onInputComplete(content);
                        // Any non-empty string from the validator is shown as a toast and keeps
                        // the screen open with focus back in the field.
                        if (!TextUtils.isEmpty(error)) {
                            showShortToast(error);
                            inputView.requestFocus();
                            return;
                        }
                    }
                    // The result is written under the same key that callers read.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CONTENT, content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        Button rightView = findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(finishText)) {
            rightView.setText(finishText);
        }
        // The colour is set whether or not the button text was replaced.
        rightView.setTextColor(getResources().getColor(R.color.c_FF0628));
        inputView = findViewById(R.id.et_input);
        if (onlyDigital) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Without a hint the field shows the title as its placeholder.
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        } else {
            inputView.setHint(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // Prefilled text is trimmed, so an initial " Home " appears as "Home".
            inputView.setText(content.trim());
        }
        clearView = findViewById(R.id.iv_clear);
    }

    private void bindClickListeners() {
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clear icon only empties the field; every other click goes to the base class.
        if (v == clearView) {
            inputView.setText("");
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_remark;
    }

    /**
     * Puts no "only_digital" extra, so the opened screen uses a normal text keyboard.
     */
    public static void startForResult(Activity activity, String title, String content, String hint, String finishText, OnClickFinishListener finishListener, int requestCode) {
        Intent intent = new Intent(activity, SetRemarkActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("finish_text", finishText);
        intent.putExtra("listener", finishListener);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, String title, String content, String hint, String finishText, boolean onlyDigital, OnClickFinishListener finishListener, int requestCode) {
        Intent intent = new Intent(activity, SetRemarkActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("finish_text", finishText);
        intent.putExtra("listener", finishListener);
        intent.putExtra("only_digital", onlyDigital);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The listener travels as a Serializable intent extra, so an implementation and everything it
     * holds must be serializable.
     */
    public interface OnClickFinishListener extends Serializable {
        /**
         * @return 返回错误提示，如果不为空则不给保存
         */
        String onInputComplete(String input);
    }
}
