/*
 * Edits either a nickname or a signature on one screen, chosen by the type extra, and hands the
 * saved text back to the caller through setResult. start launches it for a result with the type
 * and current text; onCreate checks the type, builds the views for that type, then fills the
 * editors. The same TextWatcher and editor listener serve both editors, with contentType deciding
 * which views react.
 */
package com.dortaria.backhome.myself.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dpower.st.owner.R;

public class ChangeNickAndSignatureActivity extends BaseAppActivity implements TextWatcher, TextView.OnEditorActionListener {
	public static final int TYPE_NICK = 0;
	public static final int TYPE_SIGNATURE = 1;

	@IntDef({TYPE_NICK, TYPE_SIGNATURE})
	@interface ContentType {
	}

	/**
	 * 类型 {@link ChangeNickAndSignatureActivity#TYPE_NICK} 或 {@link ChangeNickAndSignatureActivity#TYPE_SIGNATURE}
	 */
	private static final String EXTRA_TYPE = "type";
	/**
	 * Key used both for the incoming text and for the text returned in the result Intent.
	 */
	private static final String EXTRA_CONTENT = "content";

	private Button saveButton;

	private EditText nickEdit;
	private ImageView clearImage;

	private EditText signEdit;
	private TextView countText;

	@ContentType private int contentType;
	private String initialContent;

	@Override protected void onCreate(Bundle savedInstanceState) {
		//noinspection WrongConstant
		contentType = getIntent().getIntExtra(EXTRA_TYPE, -1);
		if (contentType != TYPE_NICK && contentType != TYPE_SIGNATURE) {
			throw new IllegalArgumentException("type must be TYPE_NICK or TYPE_SIGNATURE");
		}
		initialContent = getIntent().getStringExtra(EXTRA_CONTENT);
		super.onCreate(savedInstanceState);

		initViews();
		bindListeners();
		// Both fields get the initial text, after the listeners, so the counter and the clear icon
		// show it. Only the visible one is read on save.
		nickEdit.setText(initialContent);
		signEdit.setText(initialContent);
	}

	@SuppressLint("SetTextI18n")
	private void initViews() {
		String titleString = "";
		if (contentType == TYPE_NICK) {
			titleString = getString(R.string.user_nick);
		} else if (contentType == TYPE_SIGNATURE) {
			titleString = getString(R.string.user_signature);
		}
		LayoutTitleViewHelper.handleSimpleTitleView(this, titleString);

		saveButton = findViewById(R.id.btn_right);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.common_str_save);
		saveButton.setTextColor(ContextCompat.getColor(this, R.color.c_FF0628));

		View nickLayout = findViewById(R.id.ll_nickname);
		nickEdit = findViewById(R.id.et_name);
		clearImage = findViewById(R.id.iv_clear);

		signEdit = findViewById(R.id.et_sign);
		countText = findViewById(R.id.tv_count);

		// Only the editor for the chosen type stays visible: the nickname row with its clear icon,
		// or the signature editor with its counter, which starts at 0/30.
		if (contentType == TYPE_NICK) {
			signEdit.setVisibility(View.GONE);
			countText.setVisibility(View.GONE);
		} else {
			nickLayout.setVisibility(View.GONE);
			countText.setText("0/30");
		}
	}

	private void bindListeners() {
		saveButton.setOnClickListener(this);
		clearImage.setOnClickListener(this);
		nickEdit.addTextChangedListener(this);
		signEdit.addTextChangedListener(this);
		nickEdit.setOnEditorActionListener(this);
		signEdit.setOnEditorActionListener(this);
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Saving reads only the visible editor; empty text shows that type's hint toast and keeps
		// the screen open, otherwise the text goes back with RESULT_OK and the screen closes.
		if (id == R.id.btn_right) {
			String content = null;
			if (contentType == TYPE_NICK) {
				content = nickEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showShortToast(R.string.user_nick_hint);
					return;
				}
			} else if (contentType == TYPE_SIGNATURE) {
				content = signEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showShortToast(R.string.user_signature_hint);
					return;
				}
			}
			if (!TextUtils.isEmpty(content)) {
				Intent data = new Intent();
				data.putExtra(EXTRA_CONTENT, content);
				setResult(Activity.RESULT_OK, data);
			}
			finish();
		} else if (id == R.id.iv_clear) {
			// Clearing sets empty text, which runs onTextChanged and hides the clear icon again.
			nickEdit.setText("");
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * For the nickname the clear icon shows only while there is text; for the signature the
	 * counter shows the length, e.g. 12 characters gives "12/30".
	 */
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (contentType == TYPE_NICK) {
			if (TextUtils.isEmpty(s)) {
				clearImage.setVisibility(View.GONE);
			} else {
				clearImage.setVisibility(View.VISIBLE);
			}
		} else if (contentType == TYPE_SIGNATURE) {
			int length = s.toString().length();
			countText.setText(TextUtils.concat(String.valueOf(length), "/30"));
		}
	}

	@Override public void afterTextChanged(Editable s) {
	}

	/**
	 * Returns true, consuming the action, only for Enter key events; actions from the soft
	 * keyboard with no KeyEvent return false and get the default handling.
	 */
	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_change_nick_and_signature;
	}

	/**
	 * The caller receives the edited text in onActivityResult under the given requestCode.
	 */
	public static void start(Activity context, @ContentType int type, String content, int requestCode) {
		Intent starter = new Intent(context, ChangeNickAndSignatureActivity.class);
		starter.putExtra(EXTRA_TYPE, type);
		starter.putExtra(EXTRA_CONTENT, content);
		context.startActivityForResult(starter, requestCode);
	}
}
